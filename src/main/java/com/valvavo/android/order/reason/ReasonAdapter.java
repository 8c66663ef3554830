/*
 * Shows a two-level list of return reasons in one flat RecyclerView list, where an enabled
 * ChoiceOption is a primary reason and a disabled one is a secondary reason placed directly under
 * its parent. Each row carries a tag built in bindItem, and onClick uses it to find the item. A
 * click then toggles a leaf reason, collapses an expanded one, or asks the ReasonSelectionListener
 * to load sub reasons. Clicks stay locked during a load until insertSubReasons gets the list back.
 * The listener owns the current secondary list, and the adapter reads its size to know how many
 * rows to collapse.
 */
package com.valvavo.android.order.reason;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.response.ChoiceOption;

import java.util.ArrayList;

public class ReasonAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Implemented by the host that supplies sub reasons and collects choices; passing null to
     * either selected callback clears that level.
     */
    public interface ReasonSelectionListener {
        void loadSubReasons(ChoiceOption option, int position);

        void onPrimaryReasonSelected(ChoiceOption choice);

        ArrayList<ChoiceOption> getSecondaryReasons();

        void onSecondaryReasonSelected(ChoiceOption choice);
    }

    public static class ReasonViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public LinearLayout itemLayout;
        public CustomFontTextView reasonText;
        public ImageView tickIcon;
        public ImageView collapseIcon;

        public ReasonViewHolder(View v, View.OnClickListener listener) {
            super(v);
            divider = v.findViewById(R.id.divider);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
            reasonText = (CustomFontTextView) v.findViewById(R.id.reason_text);
            tickIcon = (ImageView) v.findViewById(R.id.tick_icon);
            collapseIcon = (ImageView) v.findViewById(R.id.collpase_icon);
            itemLayout.setOnClickListener(listener);
        }
    }

    private ArrayList<ChoiceOption> items = new ArrayList<ChoiceOption>();

    private Context context;

    private ReasonSelectionListener listener;

    /**
     * Set while sub reasons are loading so a second tap cannot start another load; only
     * insertSubReasons clears it.
     */
    private boolean clickLocked;

    public ReasonAdapter(Context context) {
        this.context = context;

    }

    public void setListener(ReasonSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Expands the primary reason at posn with the given sub reasons, after first dropping every
     * secondary row already shown. Example: with items A, B, b1, b2, C and posn 4 for C, b1 and b2
     * are both removed at index 2. Each removal moves pos down, so pos ends at 2, where C now
     * sits, and the new list goes in from index 3.
     */
    public void insertSubReasons(ArrayList<ChoiceOption> subReasons, int posn) {
        clickLocked = false;
        int itr = 0,firstIdx = -1,count = 0,selectedPos = -1;
        int pos = posn;
        // Secondary reasons are removed in place, so the index only moves past kept items
        for(itr=0;itr<items.size();) {
            ChoiceOption choice = items.get(itr);
            if (!choice.isEnabled()) {
                count++;
                if(firstIdx == -1)
                    firstIdx = itr;
                items.remove(choice);
                if(itr<pos)
                    pos--;
            } else {
                if(choice.isSelected()) {
                    choice.setSelected(false);
                    // itr counts only kept items, so this index is already valid for the list with
                    // removals applied.
                    selectedPos = itr;
                }
                ++itr;
            }
        }

        if(listener != null) {
            // At this point the item is not selected, since the loop cleared every primary
            // selection.
            listener.onPrimaryReasonSelected(items.get(pos));
        }

        // The removal is announced before the insertion below so that RecyclerView positions match
        // the list at each step.
        notifyItemRangeRemoved(firstIdx,count);

        items.get(pos).setSelected(true);
        // Clearing visible swaps the loading indicator for the up arrow in bindPrimaryItem.
        items.get(pos).setVisible(false);
        items.addAll(pos + 1,subReasons);

        if(selectedPos != -1)
            notifyItemChanged(selectedPos);

        notifyItemChanged(pos);

        notifyItemRangeInserted(pos+1,subReasons.size());
    }

    /**
     * Builds the initial list from a copy of reasons. For the first selected reason without text,
     * it restores the expansion by placing subReasons right after that reason and reporting it. No
     * change is notified; the fragment calls this before setAdapter.
     */
    public void setReasons(ArrayList<ChoiceOption> reasons,ArrayList<ChoiceOption> subReasons) {
        int itr;
        items = new ArrayList<ChoiceOption>(reasons);
        for(itr=0;itr<reasons.size();++itr) {
            ChoiceOption choice = reasons.get(itr);
            if(choice.isSelected() && !choice.hasText()) {
                if(listener != null) {
                    listener.onPrimaryReasonSelected(choice);
                }
                // itr indexes both lists alike because only one insertion happens, followed by the
                // break.
                items.addAll(itr+1,subReasons);
                break;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ReasonViewHolder) holder, position);
    }

    public ReasonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonViewHolder(LayoutInflater.from(context).inflate(R.layout.select_reason_item, parent, false), this);
    }

    private void bindPrimaryItem(ReasonViewHolder reasonHolder,ChoiceOption option, int position) {

        reasonHolder.collapseIcon.setVisibility(View.VISIBLE);
        reasonHolder.reasonText.setText(option.getLabel());
        reasonHolder.tickIcon.setVisibility(View.GONE);
        reasonHolder.reasonText.setTypeface(FontLoader.instance.getTypeface(0));

        // Reasons with text are leaves and get no expand arrow.
        if(option.hasText()) {
            reasonHolder.collapseIcon.setVisibility(View.GONE);
        } else {
            reasonHolder.collapseIcon.setVisibility(View.VISIBLE);
        }

        if(option.isSelected()) {
            // A selected leaf shows a green tick on white. A selected expandable reason turns grey
            // with no divider, like the secondary rows under it.
            if (option.hasText()) {
                reasonHolder.tickIcon.setBackgroundResource(R.drawable.tick_green);
                reasonHolder.tickIcon.setVisibility(View.VISIBLE);
                reasonHolder.divider.setVisibility(View.VISIBLE);
                reasonHolder.itemLayout.setBackgroundColor(Color.WHITE);
            } else {
                reasonHolder.tickIcon.setVisibility(View.GONE);
                reasonHolder.divider.setVisibility(View.GONE);
                reasonHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));
            }
        } else {
            reasonHolder.itemLayout.setBackgroundColor(Color.WHITE);
            reasonHolder.divider.setVisibility(View.VISIBLE);
        }

        // visible marks a load in progress; onClick sets it and insertSubReasons clears it.
        if(option.isVisible()) {
            reasonHolder.collapseIcon.setBackgroundResource(R.drawable.progress_bar_select_reason_item);
        } else {
            if(option.isSelected()) {
                reasonHolder.collapseIcon.setBackgroundResource(R.drawable.arrow_up);
            } else {
                reasonHolder.collapseIcon.setBackgroundResource(R.drawable.arrow_down);
            }
        }

    }

    /**
     * Secondary rows always show a tick on the grey background: green with typeface 0 when
     * selected, light with typeface 3 otherwise.
     */
    private void bindSecondaryItem(ReasonViewHolder reasonHolder,ChoiceOption option, int position) {

        reasonHolder.collapseIcon.setVisibility(View.GONE);
        reasonHolder.tickIcon.setVisibility(View.VISIBLE);
        reasonHolder.reasonText.setText(option.getLabel());
        reasonHolder.divider.setVisibility(View.VISIBLE);
        reasonHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));
        reasonHolder.reasonText.setTypeface(FontLoader.instance.getTypeface(3));

        if(option.isSelected()) {
            reasonHolder.reasonText.setTypeface(FontLoader.instance.getTypeface(0));
            reasonHolder.tickIcon.setBackgroundResource(R.drawable.tick_green);
        } else {
            reasonHolder.reasonText.setTypeface(FontLoader.instance.getTypeface(3));
            reasonHolder.tickIcon.setBackgroundResource(R.drawable.tick_light);
        }

    }

    public void bindItem(ReasonViewHolder reasonHolder, int position) {

        // Tag is the key followed by /P for a primary or /S for a secondary reason
        String tag = items.get(position).getKey();

        if(items.get(position).isEnabled())
            tag += "/P";
        else
            tag += "/S";

        // onClick finds the item by the key in this tag, not by adapter position.
        reasonHolder.itemLayout.setTag(tag);

        ChoiceOption choiceOption = items.get(position);

        if(choiceOption.isEnabled())
            bindPrimaryItem(reasonHolder,choiceOption,position);
        else
            bindSecondaryItem(reasonHolder,choiceOption,position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored while a sub reason load is pending.
        if ((listener == null) || (clickLocked)) {
            return;
        }

        int pos = 0, itr = 0, subReasonSize = 0;
        String s = (String) v.getTag();
        String splits[] = s.split("/");
        String key = splits[0];
        ChoiceOption option = null;
        String enable = splits[1];

        // Takes the first item with the tag's key and resets its enabled flag from the suffix; if
        // nothing matches, or the list is empty, option ends null.
        for (itr = 0; itr < items.size(); ++itr) {
            option = items.get(itr);
            if (option.getKey().equals(key)) {
                if (enable.equals("P"))
                    option.setEnabled(true);
                else
                    option.setEnabled(false);
                pos = itr;
                break;
            }
            if (itr == items.size() - 1) {
                option = null;
            }
        }

        if (option == null) {
            return;
        }

        if (option.isEnabled()) {
            // Any tap on a primary reason first clears the secondary choice.
            listener.onSecondaryReasonSelected(null);
            if (option.isSelected() && !option.hasText()) {
                // Collapse the expanded reason by dropping its sub reasons
                int size = subReasonSize = listener.getSecondaryReasons().size();
                // Removes from the end backwards so that earlier indexes stay put: with pos 2 and
                // three sub reasons it removes 5, 4, then 3. This relies on the listener's list
                // matching the rows shown under pos.
                while (size > 0) {
                    items.remove(pos + size);
                    --size;
                }
                notifyItemChanged(pos);
                notifyItemRangeRemoved(pos + 1, subReasonSize);
                option.setSelected(false);
                listener.onPrimaryReasonSelected(null);
            } else if (option.hasText()) {
                // Clears every other item, secondary rows included, so only this leaf can stay
                // selected; the host finishes once it is reported selected.
                for(itr=0;itr<items.size();++itr) {
                    ChoiceOption optionVal = items.get(itr);
                    if(!(optionVal == option))
                        optionVal.setSelected(false);
                }
                option.setSelected(!option.isSelected());
                notifyItemChanged(pos);
                listener.onPrimaryReasonSelected(option);
            } else {
                // Loading path: visible turns on the progress drawable, and the lock holds until
                // the host calls insertSubReasons.
                option.setVisible(true);
                notifyItemChanged(pos);
                clickLocked = true;
                listener.loadSubReasons(option,pos);
            }
        } else {
            // Only one sub reason may be selected, so any other selected one is cleared and
            // redrawn if it is in the list.
            for(itr=0;itr<listener.getSecondaryReasons().size();++itr) {
                ChoiceOption optionVal = listener.getSecondaryReasons().get(itr);
                if(!(optionVal == option) && optionVal.isSelected()) {
                    optionVal.setSelected(false);
                    int idx = items.indexOf(optionVal);
                    if(idx >= 0)
                        notifyItemChanged(idx);
                }
            }
            option.setSelected(!option.isSelected());
            // A deselecting tap reports null.
            listener.onSecondaryReasonSelected(option.isSelected() ? option : null);
            notifyItemChanged(pos);
        }


    }
}
