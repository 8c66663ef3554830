/*
 * Hosts the address step of a pickup flow, either for an order or, when the screen extra is
 * "return", for a return. On first launch onCreate reads the screen, platform and items from the
 * intent; after recreation restoreState supplies them. It then shows either the saved-address list
 * or the add-address form, depending on currentFragmentTag. The form is stacked over the list with
 * a back-stack entry, and onBackPressed undoes the flags and header change that onDone made. The
 * cancel and done buttons do not act themselves; each broadcasts a local action that carries
 * whether the form is showing. Shipping details arrive through onBlock and are passed into both
 * fragments.
 */
package com.valvavo.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.model.response.CartItemDetails;
import com.valvavo.android.model.response.OrderItem2;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.ShippingDetails2;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.view.fragment.AddAddressFragment;
import com.valvavo.android.view.fragment.BaseFragment;
import com.valvavo.android.view.fragment.CheckoutAddAddressFragment;
import com.valvavo.android.view.fragment.ShippingAddressFragment;

import java.util.ArrayList;

/**
 * Activity for pickup for delivery and return
 */
public class PickupAddressActivity extends BaseActivity
        implements View.OnClickListener, CheckoutAddAddressFragment.ShowErrorLayoutListener, ShippingAddressFragment.AddressListListener, AddAddressFragment.ShowErrorLayoutListener {

    /**
     * Tag of the add-address fragment. Because it is a compile-time constant, it can serve as a
     * case label in the switch in onCreate.
     */
    private final String addAddressFragmentTag = "address_add_fragment";
    /**
     * Only one of returnItems and orderItems is filled, chosen by whether screen equals "return"
     * with case ignored. Every other screen value is treated as an order.
     */
    private CartItemDetails returnItems;
    private OrderItem2 orderItems;
    private int currentTabIndex;
    private String screen = "";
    private String platform = "";
    /**
     * True while the add form is showing; both toolbar broadcasts carry this value.
     */
    private boolean isAddAddressSelected = false;
    private FrameLayout contentRootView;
    private ShippingDetails2 shippingDetails;
    /**
     * Names the fragment on screen. saveState stores it so a recreated activity reopens the same
     * fragment; on first launch it is empty and the switch falls through to the list.
     */
    private String currentFragmentTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickup_address_activity);

        // With saved state the fields come from restoreState instead, so the intent is read only
        // on first launch.
        if (savedInstanceState == null) {
            currentTabIndex = getIntent().getIntExtra("current_tab_index", 0);
            screen = getIntent().getStringExtra("screen");
            platform = getIntent().getStringExtra("platform");
            if (screen.equalsIgnoreCase("return")) {
                returnItems = getIntent().getParcelableExtra("items");
            } else {
                orderItems = getIntent().getParcelableExtra("items");
            }
        }

        contentRootView = (FrameLayout) findViewById(R.id.content_root_view);
        findViewById(R.id.cancel_icon_container).setOnClickListener(this);
        findViewById(R.id.done_linear_layout).setOnClickListener(this);

        // After recreation with the form showing, onDone runs again. Its tag check stops a second
        // form from being added, but it still hides the header and sets the flags.
        switch (currentFragmentTag){
            case addAddressFragmentTag :
                onDone();
                break;

            case "saved_address_list":
                showSavedAddressList();
                break;
            default:
                showSavedAddressList();
        }
    }

    private void showSavedAddressList() {
        currentFragmentTag = "saved_address_list";
        Bundle args = new Bundle();
        args.putParcelable("shipping_details", shippingDetails);
        args.putString("screen_name", screen);
        if (screen.equalsIgnoreCase("return")) {
            args.putParcelable("items", returnItems);
        } else {
            args.putParcelable("items", orderItems);
        }
        args.putString("screen", screen);
        args.putString("platform", platform);
        // The fragment manager re-adds its own fragments after recreation, so if a list fragment
        // already exists, nothing more is added.
        if (getSupportFragmentManager().findFragmentByTag("saved_address_list") != null) {
            return;
        }
        ShippingAddressFragment shippingAddressFragment = ShippingAddressFragment.newInstance(args);
        // The list is added without a back-stack entry, so pressing back from the list leaves the
        // activity.
        getSupportFragmentManager().beginTransaction().add(R.id.content_root_view, shippingAddressFragment, "saved_address_list").commit();
    }

    public void onDone() {
        currentFragmentTag = this.addAddressFragmentTag;
        isAddAddressSelected = true;
        // The header stays hidden while the form shows; onBackPressed makes it visible again.
        findViewById(R.id.giftwrap_header_text).setVisibility(View.INVISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("platform", platform);
        bundle.putString("screen_name", screen);
        if (screen.equalsIgnoreCase("return")) {
            bundle.putParcelable("items", returnItems);
        } else {
            bundle.putParcelable("items", orderItems);
        }
        if (getSupportFragmentManager().findFragmentByTag(this.addAddressFragmentTag) != null) {
            return;
        }
        // Besides the bundle, the form also receives the shipping details and screen name through
        // setters.
        AddAddressFragment addAddressFragment = AddAddressFragment.newInstance(bundle);
        addAddressFragment.setShippingDetails(shippingDetails);
        addAddressFragment.setScreenName(screen);
        // addToBackStack lets back remove the form and reveal the list beneath it.
        getSupportFragmentManager().beginTransaction().add(R.id.content_root_view, addAddressFragment, this.addAddressFragmentTag).addToBackStack(null).commit();
    }

    /**
     * Leaving the add form clears the selected flag, marks the list as shown again and restores the
     * header hidden in onDone.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        isAddAddressSelected = false;
        currentFragmentTag = "saved_address_list";
        findViewById(R.id.giftwrap_header_text).setVisibility(View.VISIBLE);
    }

    @Override
    protected void restoreState(Object savedInstance) {
        // Reads the list in the exact order saveState writes it: shipping details, screen, items,
        // platform, tag. The item type at index 2 is chosen by screen, the same way it was stored.
        ArrayList data = (ArrayList) savedInstance;
        shippingDetails = (ShippingDetails2) data.get(0);
        screen = (String) data.get(1);
        if (screen.equalsIgnoreCase("return")) {
            returnItems = (CartItemDetails) data.get(2);
        } else {
            orderItems = (OrderItem2) data.get(2);
        }
        platform = (String) data.get(3);
        currentFragmentTag = (String)data.get(4);
    }

    @Override
    protected Object saveState() {
        // The index order here must stay in step with restoreState, or its casts fail.
        ArrayList list = new ArrayList();
        list.add(shippingDetails);
        list.add(screen);
        if (screen.equalsIgnoreCase("return")) {
            list.add(returnItems);
        } else {
            list.add(orderItems);
        }
        list.add(platform);
        list.add(currentFragmentTag);
        return list;
    }

    @Override
    public void onBlock(ResponseHolder responseHolder) {
        super.onBlock(responseHolder);
        // Only a response with page index 34 replaces the shipping details that are handed to
        // later fragments. Every response is still forwarded below.
        if (responseHolder.getPageIndex() == 34) {
            shippingDetails = (ShippingDetails2) responseHolder.getRawData();
        }
        // Passes the response to each attached fragment that extends BaseFragment; fragments of
        // other types are skipped.
        for (int index = 0; index < getSupportFragmentManager().getFragments().size(); index++) {
            if (getSupportFragmentManager().getFragments().get(index)
                    instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(index);
                if (fragment != null) {
                    fragment.onBlock(responseHolder);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Listeners registered with LocalBroadcastManager for these actions receive the add-form
        // flag and decide what to discard or save.
        switch (view.getId()) {
            case R.id.cancel_icon_container:
                Intent discardIntent = new Intent("com.valvavo.android.ACTION_DISCARD_BUTTON_CLICKED");
                discardIntent.putExtra("_INTENT_EXTRA_IS_ADD_ADRESS_ACTIVITY_SELECTED", isAddAddressSelected);
                LocalBroadcastManager.getInstance(this).sendBroadcast(discardIntent);
                break;
            case R.id.done_linear_layout:
                Intent intent = new Intent("com.valvavo.android.ACTION_SAVE_BUTTON_CLICKED");
                intent.putExtra("_INTENT_EXTRA_IS_ADD_ADRESS_ACTIVITY_SELECTED", isAddAddressSelected);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
        }
    }

    @Override public void refresh() {
        // Marks invalid fields inside the root layout through FormValidator.
        FormValidator.showFormError(this, (LinearLayout) findViewById(R.id.root_layout));
    }

    /**
     * AddressListListener callback for when there are no saved addresses, so the user goes
     * straight to the add form.
     */
    @Override public void onNoAddresses() {
        onDone();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }
}
