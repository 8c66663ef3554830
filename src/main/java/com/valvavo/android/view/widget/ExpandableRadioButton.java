/*
 * Renders one selectable delivery row: a radio button with a title and summary, plus a section
 * that expands to show an AddressView while the row is checked. bind must run first: it reads the
 * row's own index from the view tag and stores the listener. setAddress then fills the expanded
 * section and must precede setAlternatePhoneNo and setHomeOfficeAddress. Touches, row clicks and
 * select all update selectedIndex. The checked-change listener uses selectedIndex to decide
 * whether to report a selection. For row index 1, tapping after a different row was selected opens
 * the address editor instead.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.config.AddressLabel;
import com.valvavo.android.config.AddressType;
import com.valvavo.android.model.response.DeliveryOption;

public class ExpandableRadioButton extends RelativeLayout {
    /**
     * This row's own position, parsed from the view tag in bind; it stays 0 until bind runs.
     */
    private int index = 0;
    private OnAddressSelectedListener callback;
    private View rootView;
    private AddressView addressView;
    /**
     * Set only by setAddress; while null, checking the row does not expand anything.
     */
    private DeliveryOption selectedAddress;
    private RadioButton radioButton;
    /**
     * Index of the row that was last touched or clicked; -1 means no touch, click or select has
     * happened yet.
     */
    private int selectedIndex = -1;

    public interface OnAddressSelectedListener {
        void onAddressSelected(int selectedButtonIndex, boolean isNewAddressSelected, DeliveryOption deliveryOption);
    }

    public ExpandableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the layout of the expandable radio button.
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        // Inflated without a parent and then added as the only child; every later view lookup goes
        // through rootView.
        rootView = li.inflate(R.layout.view_expandable_radio_button, null);
        addView(rootView);
        //Initialize the views.
        initViews();
    }

    /**
     * setChecked runs checkedChangeListener only when the checked state changes. That listener
     * also reports if index equals the new selectedIndex, so select reports itself only when the
     * checked state does not change.
     */
    public void select(boolean status, int childIndex) {
        this.selectedIndex = childIndex;
        boolean wasChecked = radioButton.isChecked();
        radioButton.setChecked(status);
        setViewsVisibility(status);
        // callback is not null-checked here, so bind or setCallback must run before select is
        // given this row's index.
        if (index == childIndex && wasChecked == status) {
            callback.onAddressSelected(index, true, selectedAddress);
        }
    }

    public void setAlternatePhoneNo(String alt_contact) {
        addressView.setAltContact(alt_contact);
    }

    private void setViewsVisibility(boolean status) {
        if (status) {
            // Without an address, checking the row changes nothing visible. Unchecking always
            // collapses the section and hides the second radio placeholder.
            if (selectedAddress != null) {
                rootView.findViewById(R.id.expanded_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.invisible_radio_2).setVisibility(View.INVISIBLE);
                ((TextView) rootView.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.offers_row_first_text_color));
            }
        } else {
            rootView.findViewById(R.id.invisible_radio_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.expanded_layout).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.offers_row_first_text_color));
        }
    }

    private void initViews() {
        radioButton = (RadioButton) rootView.findViewById(R.id.radio_button);
        radioButton.setOnCheckedChangeListener(checkedChangeListener);
        radioButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Touching row 1 after another row was picked (selectedIndex not -1 and
                        // not 1) triggers the editor's click handler with a null view.
                        if (index == 1 && selectedIndex != -1 && selectedIndex != index
                                && (addressView != null && addressView.editClickListener != null)) {
                            addressView.editClickListener.onClick(null);
                        }
                        selectedIndex = index;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        //ignore
                        break;
                    default:
                        break;
                }
                // Returning false lets the RadioButton still handle the touch and check itself.
                return false;
            }
        });

        final OnClickListener rowClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the touch handler, but here it returns before select, so row 1
                // stays unchecked while the editor opens.
                if (index == 1 && selectedIndex != -1 && selectedIndex != index
                        && (addressView != null && addressView.editClickListener != null)) {
                    selectedIndex = index;
                    addressView.editClickListener.onClick(null);
                    return;
                } else {
                    selectedIndex = index;
                    select(true, selectedIndex);
                }
            }
        };

        rootView.findViewById(R.id.rl_address_option_row).setClickable(true);
        rootView.findViewById(R.id.rl_address_option_row).setOnClickListener(rowClickListener);
        rootView.findViewById(R.id.expanded_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.pick_not_available_view).setVisibility(View.GONE);
    }

    public void bind(String title, String summaryText, OnAddressSelectedListener callback) {
        this.callback = callback;
        // The tag must be a String holding an integer. A non-String tag throws ClassCastException,
        // and a non-numeric one throws NumberFormatException.
        index = Integer.parseInt((String) getTag());
        ((TextView) rootView.findViewById(R.id.tv_status)).setText(title);
        if (!TextUtils.isEmpty(summaryText)) {
            ((TextView) rootView.findViewById(R.id.tv_msg)).setText(summaryText);
        } else {
            // Once hidden, tv_msg is never made visible again by a later bind.
            rootView.findViewById(R.id.tv_msg).setVisibility(View.GONE);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reports only when this row is the one most recently touched or clicked, so
            // programmatic checks of other rows stay silent.
            setViewsVisibility(isChecked);
            if (index == selectedIndex) {
                if (callback != null) {
                    callback.onAddressSelected(index, true, selectedAddress);
                }
            }
        }
    };

    public void setAddress(AddressView addressView, AddressType addressType) {
        // The address object from the view is mutated in place to carry the delivery type.
        selectedAddress = addressView.getAssociatedAddress();
        selectedAddress.setDeliveryType(addressType);

        addressView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout) rootView.findViewById(R.id.expanded_layout)).removeAllViews();
        ((LinearLayout) rootView.findViewById(R.id.expanded_layout)).addView(addressView);

        this.addressView = addressView;

        // showing not available message
        if (addressType == AddressType.SELFSHIP) {
            // SELFSHIP always hides the not-available notice. Other types show it only when the
            // address is not express.
            findViewById(R.id.pick_not_available_view).setVisibility(View.GONE);
            findViewById(R.id.tv_error).setVisibility(View.GONE);
        } else if (!selectedAddress.isExpress()) {
            findViewById(R.id.pick_not_available_view).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pick_not_available_view).setVisibility(View.GONE);
            findViewById(R.id.tv_error).setVisibility(View.GONE);
        }

        // Must follow the assignment of this.addressView above, since setHomeOfficeAddress
        // dereferences it.
        setHomeOfficeAddress(selectedAddress.getLocationType());
    }

    public int getIndex() {
        return index;
    }

    public void setCallback(OnAddressSelectedListener callback) {
        this.callback = callback;
    }

    /**
     * Returns the DeliveryOption from setAddress, or null before setAddress is called.
     */
    public DeliveryOption getSelectedAddress() {
        return selectedAddress;
    }

    @Override
    public boolean performClick() {
        rootView.findViewById(R.id.rl_address_option_row).performClick();
        // Forwards to the row's click handler, then always reports false.
        return false;
    }

    public void setHomeOfficeAddress(AddressLabel addressLabel) {
        addressView.setHomeOfficeAddress(addressLabel);
    }
}
