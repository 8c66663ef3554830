/*
 * Hosts the checkout address form in a single fragment, and passes it the order id, release id,
 * update flag and address bundle taken from the launching intent. The title, ids and flag are read
 * from the intent on first creation and from saved state after recreation, and onSaveInstanceState
 * writes them back under the same keys. The fragment is looked up by tag, so a retained instance
 * is reused rather than added twice, and the fragment calls refresh to scroll the form to its
 * first invalid field.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.valvavo.android.R;
import com.valvavo.android.util.FormValidator;
import com.valvavo.android.view.fragment.CheckoutAddAddressFragment;

public class AddAddressActivity extends BaseActivity implements CheckoutAddAddressFragment.ShowErrorLayoutListener {
    public static final String ACTIVITY_TAG =
            AddAddressActivity.class.getName();

    private CheckoutAddAddressFragment addressFragment;
    private String orderId;
    private String orderReleaseId;
    private String title;
    private Toolbar toolbar;
    private boolean isFromChangeAddress;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra("title");
            // The key strings include a trailing space, and the intent extras, restore and
            // onSaveInstanceState must all use these exact strings or the values come back null.
            orderId = getIntent().getStringExtra("Order ID ");
            orderReleaseId = getIntent().getStringExtra("Order Release ID ");
            isFromChangeAddress = getIntent().getBooleanExtra("is_from_change_address", false);
        } else {
            title = savedInstanceState.getString("title");
            orderId = savedInstanceState.getString("Order ID ");
            orderReleaseId = savedInstanceState.getString("Order Release ID ");
            isFromChangeAddress = savedInstanceState.getBoolean("is_from_change_address");
        }

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Because the fragment is retained, it may already exist after a configuration change, and
        // it is only configured when it is first created here.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(ACTIVITY_TAG);
        if (null == fragment) {
            addressFragment = new CheckoutAddAddressFragment();
            addressFragment.setRetainInstance(true);
            // The fragment arguments are the intent's "addressdata" bundle as-is, which may be
            // null if the caller sent none.
            addressFragment.setArguments(getIntent().getBundleExtra("addressdata"));
            addressFragment.setUpdateMode(isFromChangeAddress);
            addressFragment.setSourcePage(orderId);
            addressFragment.setReleaseId(orderReleaseId);
            if (getSupportFragmentManager().beginTransaction() != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.add_address, addressFragment, ACTIVITY_TAG).commit();
            }
        } else {
            // A reused fragment keeps the update mode, source page and release id it was given
            // when it was first created.
            if (fragment instanceof CheckoutAddAddressFragment) {
                addressFragment = (CheckoutAddAddressFragment) fragment;
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Back handling runs first, and then the item still goes to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked through the fragment's error-layout listener, and it scrolls within root_layout to
     * the field the validator marks invalid.
     */
    @Override public void refresh() {
        FormValidator.scrollToInvalidField(this,
                (LinearLayout) findViewById(R.id.root_layout));
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("title", title);
        savedInstanceState.putString("Order ID ", orderId);
        savedInstanceState.putString("Order Release ID ", orderReleaseId);
        savedInstanceState.putBoolean("is_from_change_address", isFromChangeAddress);
    }
}
