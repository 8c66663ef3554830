/*
 * Binds a list of ProductItem records to shipping-address rows in a list view, reading name,
 * address, city, phone, type label and a default flag from ProductItem getters. setAddresses swaps
 * the list and refreshes the view. setSelectedPosition only stores the index and does not call
 * notifyDataSetChanged, so the highlight moves on the next redraw. getView inflates a row or
 * reuses a recycled one, and caches the child views in an AddressViewHolder kept as the row's tag.
 * Each edit button's tag carries its row position for the listener set by setEditClickListener.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.ProductItem;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

/**
 * Every row has the one view type; a recycled view has all its fields set again in getView.
 */
public class AddressAdapter2 extends BaseAdapter {

    /**
     * Null until setAddresses is called; getCount reports 0 while it is null.
     */
    private ArrayList<ProductItem> addresses;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * -1 matches no row, because positions start at 0, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Kept for string resources that format the address line.
     */
    private Activity activity;

    public AddressAdapter2(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setAddresses(ArrayList<ProductItem> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows before data arrives.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable when the list is replaced.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // One type for every row, whatever the list size.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AddressViewHolder holder = null;

        // The row is inflated against the parent for layout params but not attached, since the
        // list view attaches it itself.
        if (view == null) {
            view = inflater.inflate(R.layout.list_row_shipping_address, viewGroup, false);

            holder = new AddressViewHolder();
            holder.nameText = (CustomFontTextView) view.findViewById(R.id.txtv_name);
            holder.addressText = (CustomFontTextView) view.findViewById(R.id.txtv_address);
            holder.cityText = (CustomFontTextView) view.findViewById(R.id.txtv_city);
            holder.phoneText = (CustomFontTextView) view.findViewById(R.id.txtv_phone);
            holder.selectionIcon = (ImageView) view.findViewById(R.id.image_selection);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.row_parent_layout);
            holder.addressTypeText = (TextView) view.findViewById(R.id.txtv_address_type);
            holder.defaultText = (CustomFontTextView) view.findViewById(R.id.defaultaddress);
            holder.editButton = (CustomFontTextView) view.findViewById(R.id.edit_btn);
            holder.invalidLayout = (LinearLayout) view.findViewById(R.id.address_score_invalid_layout);

            // Storing the holder as the tag lets later binds skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }
        // The position tag is rewritten on every bind because a recycled row's button still
        // carries the position it had before.
        holder.editButton.setTag(position);
        holder.editButton.setOnClickListener(clickListener);
        holder.nameText.setText((addresses.get(position).getId()));

        // A non-blank getBrand shows getTitle alone; otherwise getTitle and getImageUrl are
        // combined through the order_summary_address1 format string.
        if (!StringHelper.isBlank(addresses.get(position).getBrand())) {
            holder.addressText.setText(addresses.get(position).getTitle());
        } else {
            holder.addressText.setText(activity.getString(R.string.order_summary_address1,
                    addresses.get(position).getTitle(), addresses.get(position).getImageUrl()));
        }

        // Only a getSku value of "1", in either case, shows the default label; any other value
        // hides it.
        if (addresses.get(position).getSku().equalsIgnoreCase("1")) {
            holder.defaultText.setVisibility(View.VISIBLE);
        } else {
            holder.defaultText.setVisibility(View.GONE);
        }
        // City and color are joined with " - ", so category "A" and color "B" display as "A - B".
        holder.cityText
                .setText(addresses.get(position).getCategory() + " - " + addresses.get(position).getColor());
        holder.phoneText.setText(addresses.get(position).getSize());

        //set selection
        if (position == selectedPosition) {
            // Even a selected row shows the close icon instead of the tick when address score is
            // enabled and the item is not visible.
            if (AppHelper.isAddressScoreEnabled() && !addresses.get(position).isVisible()) {
                holder.selectionIcon.setImageResource(R.drawable.circle_close);
            } else {
                holder.selectionIcon.setImageResource(R.drawable.circle_tick);
            }
            holder.rowLayout.setBackgroundResource(R.drawable.shipping_add_border);
        } else {
            // Unselected rows are reset to the plain icon and white background, undoing the
            // highlight a recycled row may carry.
            holder.selectionIcon.setImageResource(R.drawable.circle_border);
            holder.rowLayout.setBackgroundResource(R.color.white);
        }
        // The address-type label is shown only for a non-blank getRegion, and hidden otherwise so
        // recycled rows lose an old label.
        if (!StringHelper.isBlank(addresses.get(position).getRegion())) {
            holder.addressTypeText.setVisibility(View.VISIBLE);
            holder.addressTypeText.setText(addresses.get(position).getRegion());
        } else {
            holder.addressTypeText.setVisibility(View.GONE);
        }

        // The invalid banner uses the same test as the close icon but applies to every row,
        // selected or not.
        if (AppHelper.isAddressScoreEnabled() && !addresses.get(position).isVisible()) {
            holder.invalidLayout.setVisibility(View.VISIBLE);
        } else {
            holder.invalidLayout.setVisibility(View.GONE);
        }
        return view;
    }

    public void setEditClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Child views of one row, found once at inflation and reused through the row's tag.
     */
    public static class AddressViewHolder {

        public CustomFontTextView nameText, addressText, cityText, phoneText, defaultText, editButton;
        public ImageView selectionIcon;
        public TextView addressTypeText;
        public LinearLayout rowLayout;
        public LinearLayout invalidLayout;
    }
}
