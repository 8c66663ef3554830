/*
 * Base list adapter that puts one header row above the data items, so adapter position 0 is the
 * header and position n shows item n-1. getItemViewType marks position 0 with type -1.
 * onCreateViewHolder then inflates the header layout for that type and the order item layout for
 * all others. onBindViewHolder skips header rows and passes each other row, with its data item, to
 * the subclass's bindItem. The list held in items is replaced through updateItems, which redraws
 * every row.
 */
package com.valvavo.android.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;

import java.util.ArrayList;

public abstract class BaseOrderAdapter<DATA_MODAL> extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports no rows at all, not even the header.
     */
    private ArrayList<DATA_MODAL> items;
    private Context context;

    public BaseOrderAdapter(Context context, ArrayList<DATA_MODAL> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the given list reference and redraws all rows, so the header count follows the new
     * list.
     */
    public void updateItems(ArrayList<DATA_MODAL> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Type -1 comes only from getItemViewType for position 0; every other type gets an order item
     * row.
     */
    public SectionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return new HeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.static_message_header_order, parent, false));
        }
        return new SectionViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.order_list_item, parent, false));
    }

    /**
     * Header rows are never bound. For another row the data index is one less than the position:
     * position 3 binds items.get(2), but bindItem still receives the adapter position 3.
     */
    public void bindItemViewHolder(SectionViewHolder holder, int position) {
        if (!(holder instanceof HeaderViewHolder)) {
            bindItem(holder, items.get(toDataPosition(position)), position);
        }
    }

    // One extra row for the header at position 0.
    @Override
    public int getItemCount() {
        // Example: 4 items give 5 rows, an empty list gives 1 row (header only), and a null list
        // gives 0 rows.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return -1;
        }

        // The base adapter returns 0 here, so every data row shares one type.
        return super.getItemViewType(position);
    }

    private int toDataPosition(int position) {
        // Reverses the one-row header offset.
        return position - 1;
    }

    /**
     * position is the adapter position, one more than the item's index in the list.
     */
    protected abstract void bindItem(SectionViewHolder holder, DATA_MODAL item, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns SectionViewHolder or its
        // subclass.
        bindItemViewHolder((SectionViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Looks up every view of the order item layout once per holder. findViewById returns null for
     * ids the inflated layout lacks, so fields of a header holder may be null.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout headerLayout;
        public CustomFontTextView headerLeftFirstText;
        public CustomFontTextView headerLeftSecondText;
        public CustomFontTextView headerRightClickToAction;

        public ImageView sectionLeftImage;
        public CustomFontTextView sectionMiddleFirstText;
        public CustomFontTextView sectionMiddleThirdText;
        public CustomFontTextView sectionMiddleForthText;
        public CustomFontTextView sectionRightClickToAction;

        public View headerTopSeparator;
        public View headerBottomSeparator;
        public View sectionTopSeparator;

        public RelativeLayout sectionLayout;
        public CustomFontTextView sectionMiddleFifthText;
        public CustomFontTextView sectionMiddleSixthText;
        public CustomFontTextView sectionMiddleForthTextRight;
        public CustomFontTextView sectionMiddleFifthTextRight;
        public CustomFontTextView sectionMiddleSixthTextRight;

        public SectionViewHolder(final View itemView) {
            super(itemView);

            headerLayout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
            headerLeftFirstText = (CustomFontTextView) itemView.findViewById(R.id.header_left_first_text);
            headerLeftSecondText = (CustomFontTextView) itemView.findViewById(R.id.header_left_second_text);
            headerRightClickToAction = (CustomFontTextView) itemView.findViewById(R.id.header_right_click_to_action);

            sectionLeftImage = (ImageView) itemView.findViewById(R.id.section_left_image);
            sectionMiddleFirstText = (CustomFontTextView) itemView.findViewById(R.id.section_middle_first_text);
            sectionMiddleThirdText = (CustomFontTextView) itemView.findViewById(R.id.section_middle_third_text);
            sectionMiddleForthText = (CustomFontTextView) itemView.findViewById(R.id.section_middle_forth_text);
            sectionRightClickToAction = (CustomFontTextView) itemView.findViewById(R.id.section_right_click_to_action);

            headerTopSeparator = itemView.findViewById(R.id.header_top_seperater);
            headerBottomSeparator = itemView.findViewById(R.id.header_bottom_seperater);
            sectionTopSeparator = itemView.findViewById(R.id.section_top_seperater);

            sectionLayout = (RelativeLayout) itemView.findViewById(R.id.section_layout);
            sectionMiddleFifthText = (CustomFontTextView) itemView.findViewById(R.id.section_middle_fifth_text);
            sectionMiddleSixthText = (CustomFontTextView) itemView.findViewById(R.id.section_middle_sixth_text);
            sectionMiddleForthTextRight = (CustomFontTextView) itemView.findViewById(R.id.section_middle_forth_text_right);
            sectionMiddleFifthTextRight = (CustomFontTextView) itemView.findViewById(R.id.section_middle_fifth_text_right);
            sectionMiddleSixthTextRight = (CustomFontTextView) itemView.findViewById(R.id.section_middle_sixth_text_right);
        }
    }


    /**
     * Exists so bindItemViewHolder can recognise header rows by type and skip binding them.
     */
    public static class HeaderViewHolder extends SectionViewHolder {
        public HeaderViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
