/*
 * Supplies ListView rows for a list of customer addresses, inflating one row layout per recycled
 * view and caching its child views in a holder kept as the view's tag. getView fills the name, the
 * joined address lines, city and state, the contact texts, the address type and the badges from
 * the CustomerAddress at the position. It also gives the row's overflow menu the shared click
 * listener, with that address as its tag, so the listener can tell which address was tapped.
 * getCount and getAddress treat a null list as empty.
 */
package com.valvavo.android.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.model.response.address.CustomerAddress;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * May be null: getCount then reports zero rows, so getView is never asked to read from it.
     */
    private ArrayList<CustomerAddress> addresses;
    private View.OnClickListener clickListener;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it show the next
     * time rows are drawn.
     */
    public AddressAdapter(Activity activity, ArrayList<CustomerAddress> addresss, View.OnClickListener clickListener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.clickListener = clickListener;
        this.addresses = addresss;
    }

    @Override
    public int getCount() {
        return null == addresses ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return getAddress(i);
    }

    /**
     * Returns null only when the list is null; an index outside the list makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public CustomerAddress getAddress(int i) {
        return null == addresses ? null : addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not follow an address when the list is reordered
        // or replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AddressHolder holder;
        // A row is inflated only when the ListView has no recycled view to offer; attachToRoot is
        // false because the ListView adds the row itself.
        if (convertView == null) {
            holder = new AddressHolder();
            convertView = inflater.inflate(R.layout.row_profile_addaddress_layout, parent, false);

            holder.nameView = (CustomFontTextView) convertView.findViewById(R.id.txtv_name);
            holder.addressView = (CustomFontTextView) convertView.findViewById(R.id.txtv_address);
            holder.cityView = (CustomFontTextView) convertView.findViewById(R.id.txtv_city);
            holder.phoneView = (CustomFontTextView) convertView.findViewById(R.id.txtv_phone);
            holder.altPhoneView = (CustomFontTextView) convertView.findViewById(R.id.txtv_alt_phone);
            holder.rowParentLayout = (RelativeLayout) convertView.findViewById(R.id.row_parent_layout);
            holder.addressTypeView = (TextView) convertView.findViewById(R.id.txtv_address_type);
            holder.overflowMenu = (CustomFontTextView) convertView.findViewById(R.id.overflow_menu);
            holder.defaultBadgeView = (CustomFontTextView) convertView.findViewById(R.id.default_badge);
            holder.itemContainer = convertView.findViewById(R.id.item_container);
            holder.addressScoreInvalidLayout = (LinearLayout)convertView.findViewById(R.id.address_score_invalid_layout);

            // Storing the holder as the tag lets recycled rows skip the findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (AddressHolder) convertView.getTag();
        }
        // Forced visible on every bind so a recycled row never keeps a hidden container.
        holder.itemContainer.setVisibility(View.VISIBLE);

        // The tag is reset on every bind; otherwise a recycled row's overflow menu would still
        // carry the address it showed before.
        holder.overflowMenu.setTag(getAddress(position));
        holder.overflowMenu.setOnClickListener(clickListener);

        holder.nameView.setText(addresses.get(position).getFullName());
        // An empty second line leaves only the first; otherwise both are joined with " , ", e.g.
        // "12 Main St" and "Flat 4" give "12 Main St , Flat 4".
        if (addresses.get(position).getAddressLine2().equalsIgnoreCase("")) {
            holder.addressView.setText(addresses.get(position).getAddressLine1());
        } else
            holder.addressView.setText(
                    addresses.get(position).getAddressLine1() + " , " + addresses.get(position).getAddressLine2());
        // Both branches set visibility, so a recycled row that showed the badge for a primary
        // address loses it for a non-primary one.
        if (addresses.get(position).isPrimary()) {
            holder.defaultBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.defaultBadgeView.setVisibility(View.GONE);
        }
        // City and state are joined with " - ", e.g. "Pune" and "Maharashtra" give "Pune -
        // Maharashtra".
        holder.cityView.setText(
                addresses.get(position).getCity() + " - " + addresses.get(position).getState());
        holder.phoneView.setText("Contact: ".concat(addresses.get(position).getPostcode()));



        // The alt-contact view is hidden when blank and made visible again when the address has a
        // value, so a recycled row shows the current address's state.
        if (!StringHelper.isBlank(addresses.get(position).getCountry())) {
            holder.altPhoneView.setVisibility(View.VISIBLE);
            holder.altPhoneView.setText("Alt Contact:".concat(addresses.get(position).getCountry()));
        } else {
            holder.altPhoneView.setVisibility(View.GONE);
        }
        //set address type and checks for null or empty strings
        if (!StringHelper.isBlank(addresses.get(position).getAddressType())) {
            holder.addressTypeView.setVisibility(View.VISIBLE);
            holder.addressTypeView.setText(addresses.get(position).getAddressType());

        } else {
            holder.addressTypeView.setVisibility(View.GONE);
        }

        // The score-invalid layout appears only when both hold: the address is not the default one
        // and the app-wide address-score check is on.
        if (!addresses.get(position).isDefaultAddress() && AppHelper.isAddressScoreEnabled()) {
            holder.addressScoreInvalidLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addressScoreInvalidLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only swaps the list reference; the adapter sends no change notice itself.
     */
    public void setAddresses(ArrayList<CustomerAddress> address) {
        this.addresses = address;
    }

    private static class AddressHolder {

        CustomFontTextView nameView;
        CustomFontTextView addressView;
        CustomFontTextView cityView;
        CustomFontTextView phoneView;
        CustomFontTextView altPhoneView;
        RelativeLayout rowParentLayout;
        View itemContainer;
        TextView addressTypeView;
        CustomFontTextView overflowMenu;
        CustomFontTextView defaultBadgeView;
        LinearLayout addressScoreInvalidLayout;
    }
}
