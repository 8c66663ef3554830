/*
 * Binds a list of delivery options to selectable address rows in an Android list view. Each row is
 * inflated once, and its child views are cached in an AddressViewHolder stored as the row's tag.
 * getView fills in the name, the joined address lines, city and postcode, a phone number with a
 * fallback, an optional error line and a selection marker. The marker's look depends on
 * selectedPosition and on the address-score check. setAddresses replaces the data and redraws the
 * list, but setSelectedPosition only records the index.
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
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class ShippingAddressAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;

    private ArrayList<DeliveryOption> addresses;
    /**
     * -1 matches no real position, so no row is drawn as selected until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    /**
     * Swaps the backing list and rebinds every row; null is accepted and shows as an empty list
     * through getCount.
     */
    public void setAddresses(ArrayList<DeliveryOption> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    public ShippingAddressAdapter(Activity activity, ArrayList<DeliveryOption> addresses) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses == null ? null : addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position rather than the address entry, so an id refers to a
        // different address once the list is replaced.
        return position;
    }

    /**
     * All rows share one view type; every row is fully rebound in getView, so a recycled row
     * shows only its own position's data.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the single type above, which lets any recycled row serve any position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AddressViewHolder holder = null;

        // Only a freshly inflated row runs the findViewById lookups; recycled rows reuse the
        // holder saved with setTag below.
        if (view == null) {
            view = inflater.inflate(R.layout.list_row_shipping_address, parent, false);
            holder = new AddressViewHolder();
            holder.nameText = (CustomFontTextView) view.findViewById(R.id.txtv_name);
            holder.addressText = (CustomFontTextView) view.findViewById(R.id.txtv_address);
            holder.cityText = (CustomFontTextView) view.findViewById(R.id.txtv_city);
            holder.phoneText = (CustomFontTextView) view.findViewById(R.id.txtv_phone);
            holder.selectionImage = (ImageView) view.findViewById(R.id.image_selection);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.row_parent_layout);
            holder.addressTypeText = (TextView) view.findViewById(R.id.txtv_address_type);
            holder.addressErrorText = (CustomFontTextView) view.findViewById(R.id.txtv_address_error);
            holder.defaultAddressText = (CustomFontTextView) view.findViewById(R.id.defaultaddress);
            holder.editButton = (CustomFontTextView) view.findViewById(R.id.edit_btn);
            holder.scoreInvalidLayout = (LinearLayout) view.findViewById(R.id.address_score_invalid_layout);
            view.setTag(holder);
        } else {
            // recycle existing view
            holder = (AddressViewHolder) view.getTag();
        }

        // Both views are hidden on every bind, so no row shows the default label or edit button,
        // whatever the layout's own visibility.
        holder.defaultAddressText.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.GONE);

        holder.nameText.setText(addresses.get(position).getFullName());
        if (addresses.get(position).getAddressLine2().equalsIgnoreCase("")) {
            holder.addressText.setText(
                    addresses.get(position).getAddressLine1());
        } else {
            holder.addressText.setText(
                    addresses.get(position).getAddressLine1() + " , "
                    + addresses.get(position).getAddressLine2());
        }

        holder.cityText
        .setText(addresses.get(position).getCity() + " - "
                 + addresses.get(position).getPostcode());
        // Falls back to the alternate phone when the main one is blank; the alternate value is
        // shown as is, even if it is blank too.
        String contact = addresses.get(position).getPhone();
        if (StringHelper.isBlank(contact)) {
            contact = addresses.get(position).getAlternatePhone();
        }
        holder.phoneText.setText(contact);
        // Reset before the check, so a recycled row that showed an error does not keep it for an
        // address without one.
        holder.addressErrorText.setVisibility(View.GONE);
        String error = addresses.get(position).getDescription();

        // The description is shown as an error only for options that are not express.
        if (!StringHelper.isBlank(error) && !addresses.get(position).isExpress()) {
            holder.addressErrorText.setText(error);
            holder.addressErrorText.setVisibility(View.VISIBLE);
        }

        // A selected row gets a cross instead of a tick when address scoring is on and this
        // address fails it. Unselected rows always get the empty circle and white background,
        // which also clears any state left by recycling.
        if (position == selectedPosition) {
            if (AppHelper.isAddressScoreEnabled() && !addresses.get(position).isAddressScoreValid()) {
                holder.selectionImage.setImageResource(R.drawable.circle_close);
            } else {
                holder.selectionImage.setImageResource(R.drawable.circle_tick);
            }

            holder.rowLayout.setBackgroundResource(R.drawable.shipping_add_border);
        } else {
            holder.selectionImage.setImageResource(R.drawable.circle_border);
            holder.rowLayout.setBackgroundResource(R.color.white);
        }

        holder.addressTypeText.setVisibility(View.GONE);

        // Set on every row, selected or not, using the same condition as the cross marker above.
        if (AppHelper.isAddressScoreEnabled() && !addresses.get(position).isAddressScoreValid()) {
            holder.scoreInvalidLayout.setVisibility(View.VISIBLE);
        } else {
            holder.scoreInvalidLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Only stores the index and triggers no redraw, so the caller must refresh the list for the
     * new selection to show.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Holds one row's child views so rebinding avoids repeated lookups; every field is filled
     * once, when the row is inflated.
     */
    public static class AddressViewHolder {
        public CustomFontTextView nameText;
        public CustomFontTextView addressText;
        public CustomFontTextView cityText;
        public CustomFontTextView phoneText;
        public TextView addressTypeText;
        public CustomFontTextView addressErrorText;
        public CustomFontTextView defaultAddressText;
        public CustomFontTextView editButton;
        public ImageView selectionImage;
        public LinearLayout rowLayout;
        public LinearLayout scoreInvalidLayout;
    }
}
