/*
 * Feeds a sticky-header ListView with filter options from an insertion-ordered map, grouped under
 * headers that are either a "TOP BRANDS" section or the first letter of each option's key. A
 * position is an index into the map's iteration order: getView, getHeaderView and getHeaderId each
 * turn the map into an array and index it. Row taps flip the checkbox and report the option key
 * and new state to OnOptionCheckedListener unless the adapter is locked; updateOptions replaces
 * the data and redraws.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyMultiselectAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * The map keys are what topBrands is matched against in the header methods, while the row tag
     * and the header letter use each value's getKey().
     */
    public LinkedHashMap<String, FilterOption> options;
    private boolean showTopBrands;
    private LayoutInflater inflater;
    private Context context;
    private OnOptionCheckedListener listener;
    private boolean locked;
    private List<ListRow> rows;
    /**
     * Map keys that are placed under the top-brands header; when null, no row gets that header.
     */
    public ArrayList<String> topBrands;

    public void setRows(List<ListRow> rows) {
        this.rows = rows;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Constructor
     *
     * @param listener to handle tick state of options
     * @param context  to create inflater object
     * @param options  LinkedHashMap where Name of filter is key
     *                 and FilterOption the value object.
     */
    public StickyMultiselectAdapter(OnOptionCheckedListener listener, Context context,
            boolean showTopBrands, LinkedHashMap<String, FilterOption> options,
            ArrayList<String> topBrands) {
        this.listener = listener;
        this.options = options;
        this.showTopBrands = showTopBrands;
        this.context = context;
        this.topBrands = topBrands;
        inflater = LayoutInflater.from(context);
    }

    public void updateOptions(boolean showTopBrands,
            LinkedHashMap<String, FilterOption> options, ArrayList<String> topBrands) {
        this.showTopBrands = showTopBrands;
        this.options = options;
        this.topBrands = topBrands;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.keySet().size();
    }

    /**
     * Returns null and a zero id for every row, so the option key stored as the row tag is the
     * only identifier passed to the listener.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up on every bind rather than cached in a holder, because the row
        // tag carries the option key instead.
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_multiselect_option, parent, false);
        }

        final CustomFontTextView nameText = (CustomFontTextView) rowView
                .findViewById(R.id.txt_row_item);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chkbox_row_item);
        final CustomFontTextView countText = (CustomFontTextView) rowView
                .findViewById(R.id.filter_txt_count);

        // The values array is rebuilt on each call, so each bind is linear in the number of
        // options; position 0 is the first entry inserted into the map.
        final FilterOption option = (FilterOption) options.values().toArray()[position];

        // Direct taps on the checkbox are disabled, so the row listener alone toggles it.
        checkBox.setClickable(false);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.chkbox_row_item);
                if (!locked) {
                    // Toggle state
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                    // The reported key comes from the row tag set at the end of this bind, and the
                    // state is the flipped checkbox value; the option object itself is not updated
                    // here.
                    listener.onOptionChecked((String) v.getTag(), checkBox.isChecked());
                }
            }
        });

        // Show Text information
        nameText.setVisibility(View.VISIBLE);
        if (!StringHelper.isBlank(option.getKey()) && !StringHelper.isBlank(option.getLabel())) {
            // A label of "0" is not shown as a count; the count text is cleared instead.
            if (!option.getLabel().equalsIgnoreCase("0")) {
                countText.setText(option.getLabel());
            } else {
                countText.setText("");
            }
            SpannableString spannableName = new SpannableString(option.getKey());
            spannableName.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_color_22)), 0,
                    option.getKey().length(), 0
            );
            spannableName.setSpan(new CustomTypefaceSpan(3), 0, option.getKey().length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nameText.setText(spannableName);
        } else if (!StringHelper.isBlank(option.getKey())) {
            nameText.setText(option.getKey());
        } else {
            // Hidden here; visibility is restored at the start of every bind.
            nameText.setVisibility(View.GONE);
        }
        // Restores the checkbox from the option's flag so that a recycled row does not keep the
        // state of its previous option.
        checkBox.setChecked(option.isEnabled());

        // Sets the count's right margin from AppHelper.dpToPixels(0) on each bind, keeping the
        // other three margins as they are.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) countText.getLayoutParams();
        param.setMargins(param.leftMargin, param.topMargin, AppHelper.dpToPixels(0),
                param.bottomMargin);
        countText.setLayoutParams(param);

        // Store the name so we can pass it up when clicked.
        rowView.setTag(option.getKey());
        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled like rows; a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_brand, null);
        }
        TextView headerView = (TextView) convertView.findViewById(R.id.txtv_header);
        String headerText = "";
        // An option whose map key is in topBrands gets "TOP BRANDS"; any other gets the first
        // character of its key, uppercased, so "nike" gives "N".
        if (topBrands != null && topBrands
                .contains(options.keySet().toArray()[position])) {
            headerText += "Top Brands".toUpperCase();
        } else {
            headerText += (((FilterOption) options.values().toArray()[position]).getKey()
                    .subSequence(0,
                            1)).charAt(0);

            headerText = headerText.toUpperCase();
        }
        if (!StringHelper.isBlank(headerText)) {
            headerView.setText(headerText);
        }
        return convertView;
    }

    /**
     * Rows whose ids match share one header, so the ids must agree with the texts from
     * getHeaderView: top brands share 1000, and the others use the character code of their
     * uppercased first letter, for example "nike" gives 'N' = 78.
     */
    @Override
    public long getHeaderId(int position) {
        if (topBrands != null && topBrands
                .contains(options.keySet().toArray()[position])) {
            return 1000;
        }
        return ((FilterOption) options.values().toArray()[position]).getKey()
                .toUpperCase().subSequence(0, 1).charAt(0);
    }

    /**
     * Public interface for informing about check observers.
     */
    public interface OnOptionCheckedListener {
        void onOptionChecked(String type, boolean checked);
    }

    /**
     * Row model types accepted by setRows; HeaderRow carries a section title.
     */
    public static abstract class ListRow {
    }

    public static final class HeaderRow extends ListRow {

        public final String title;

        public HeaderRow(String title) {
            this.title = title;
        }
    }

}
