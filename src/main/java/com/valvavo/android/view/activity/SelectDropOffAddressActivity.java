/*
 * Lets the user pick a drop-off address by typing a six-character pin code, which starts a
 * serviceability request; the returned list is shown in an AddressListView and the chosen address
 * is handed back to the caller on save. Selection state comes from the saved bundle or the
 * launching intent, and the last cached response and pin code in AppPreferences can fill the list
 * without a new request. Responses flow through executeResult and onRequestResult into
 * onAddressResponse, which stores the list, caches the raw JSON and rebuilds the view in
 * onRestoreReady. Whether addresses and addressListView are set decides between showing the list,
 * the error view, or a prompt toast on save.
 */
package com.valvavo.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.network.ApiRequest;
import com.valvavo.android.network.ApiResult;
import com.valvavo.android.config.ApiEndpoints;
import com.valvavo.android.parser.JsonAddressParser;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.model.response.ReturnAddress;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.activity.listener.FloatLabelTextWatcher;
import com.valvavo.android.view.widget.AddressListView;
import com.valvavo.android.view.widget.FloatLabelEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDropOffAddressActivity extends BaseActivity {

    /**
     * Address list from the last response or the cache; null means nothing has been loaded yet,
     * which hasAddresses uses to skip the first render.
     */
    private ArrayList<ReturnAddress> addresses;

    /**
     * Index to re-select after a restore; defaults to 0 and is set only from a bundle key in
     * restoreState.
     */
    private int selectedIndex = 0;

    private AddressListView addressListView;

    /**
     * Address carried across state saves, taken from a bundle or, failing that, from addresses at
     * selectedIndex.
     */
    private ReturnAddress selectedAddress;

    /**
     * Every result is cast to ApiRequest, so anything delivered here that is not an ApiRequest
     * throws ClassCastException.
     */
    @Override
    public void executeResult(ApiResult result) {
        onRequestResult((ApiRequest) result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_drop_off_address_activity);

        // A fresh launch reads the intent extras and a recreation reads the saved bundle;
        // restoreState looks for the same keys in either source.
        restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // loadSavedAddresses may fill addresses from the cache, and hasAddresses checks that
        // below.
        initViews();
        if (hasAddresses()) {
            onRestoreReady();
            // Simulates a tap on the address at selectedIndex so the restored choice shows as
            // selected; the click is skipped when no view is returned for that index.
            if (addressListView.getAddressView(selectedIndex) != null) addressListView.getAddressView(selectedIndex).performClick();
        }

    }

    @Override
    public void showError(View v, String errorMessage, boolean isOnline) {
        // An empty message keeps whatever text the empty view already shows.
        if (!StringUtils.isEmpty(errorMessage))
            ((TextView) findViewById(R.id.empty_view)).setText(errorMessage);
        // isOnline decides both whether the error panel shows and whether the spinner is hidden
        // and content switched off; with false the panel is hidden and nothing else changes.
        findViewById(R.id.ll_error_view).setVisibility((isOnline ? View.VISIBLE : View.GONE));
        if (isOnline) {
            findViewById(R.id.pinCodeProgressBar).setVisibility(View.GONE);
            super.showContent(v, false);
        }
    }

    @Override
    protected boolean hasAddresses() {
        return addresses != null;
    }

    @Override
    protected void onRestoreReady() {
        // The spinner shown when a pin code request starts is hidden whether the outcome is a list
        // or an error.
        findViewById(R.id.pinCodeProgressBar).setVisibility(View.GONE);
        // Both null and empty lists end here, so any previous list view is removed and
        // addressListView is cleared.
        if (AppUtils.isEmpty(addresses)) {
            ((LinearLayout) findViewById(R.id.ll_addresses)).removeAllViews();
            addressListView = null;
            showError(null, "No Addresses Found", true);
            return;
        }
        super.showContent(null, true);
        // A new list view is built on each call, so a selection in an older view is not carried
        // over.
        addressListView = new AddressListView(this, addresses);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addressListView.setLayoutParams(layoutParams);
        ((LinearLayout) findViewById(R.id.ll_addresses)).removeAllViews();
        ((LinearLayout) findViewById(R.id.ll_addresses)).addView(addressListView);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("_INTENT_EXTRA_ADDRESS_LIST", addresses);
        // The index is saved only while a list view exists; otherwise restoreState falls back to
        // 0.
        if (addressListView != null)
            outState.putInt("_INTENT_EXTRA_CURRENT_SELECTED_INDEX", addressListView.getCurrentSelectedIndex());
        if (selectedAddress != null) outState.putParcelable("_INTENT_EXTRA_SELECTED_ADDRESS", selectedAddress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button cancels just like the discard action, and the item is then also
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onClickTopBarDiscard(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddressResponse(ApiResponse response) {
        super.onAddressResponse(response);
        // A null response or one without a status is ignored, leaving the spinner and the current
        // list as they are.
        if (response != null && response.getStatus() != null) {
            if (response.getStatus().isSuccess()) {
                switch (response.getRequestType()) {
                    // drop-off pin code serviceability request
                    case 91:
                        // The data is cast without a check; a wrong element type would only fail
                        // later, when an element is read.
                        addresses = (ArrayList<ReturnAddress>) response.getData();
                        // The raw JSON is cached so loadSavedAddresses can rebuild this list on
                        // the next launch together with the saved pin code.
                        AppPreferences.getInstance(this).putString("PREF_LAST_DROP_OFF_RESPONSE", response.getJsonResponse().toString());
                        onRestoreReady();
                        break;
                }
            } else {
                // Any failed status shows the same error, whatever its request type.
                showError(null, "No Addresses Found", true);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity; the exit animation
        // override follows it.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
        finish();
    }

    /**
     * A null bundle leaves the defaults. The index resets to 0 when its key is missing; the
     * address comes from the bundle if it was saved, otherwise from addresses at that index when a
     * list is already loaded.
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            if (savedState.containsKey("_INTENT_EXTRA_CURRENT_SELECTED_INDEX"))
                selectedIndex = savedState.getInt("_INTENT_EXTRA_CURRENT_SELECTED_INDEX");
            else selectedIndex = 0;
            if (savedState.containsKey("_INTENT_EXTRA_SELECTED_ADDRESS"))
                selectedAddress = savedState.getParcelable("_INTENT_EXTRA_SELECTED_ADDRESS");
            else if (!AppUtils.isEmpty(addresses))
                selectedAddress = addresses.get(selectedIndex);
        }
    }


    private void initViews() {
        loadSavedAddresses();
    }

    private void fetchServiceability(String pincode) {
        // The pin code is appended as a query parameter to the configured endpoint, and the
        // response comes back to this activity as the listener.
        String url = ApiEndpoints.getDropOffPincodeServiceabilityUrl.getUrl(SelectDropOffAddressActivity.this) + "?pincode=" + pincode;
        // 91 identifies the drop-off pin code serviceability request
        new ApiRequest(SelectDropOffAddressActivity.this).setUrl(url, getRequestHeaders()).setParser(new JsonAddressParser()).setRequestType(91).setListener(SelectDropOffAddressActivity.this).execute();
    }

    @Override
    public void onRequestResult(ApiRequest apiRequest) {
        super.onRequestResult(apiRequest);
        // A response arriving after the activity is destroyed is dropped so that no views are
        // touched.
        if (isActivityDestroyed()) return;
        onAddressResponse(apiRequest.getResponse());
    }

    public void onClickTopBarSave(View view) {
        // A non-null list view means a non-empty list is on screen, and its current selection is
        // returned under the result key.
        if (addressListView != null) {
            Intent intent = new Intent();
            intent.putExtra("_INTENT_EXTRA_SELECTED_DROPOFF_ADDRESS", addressListView.getSelectedAddress());
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
        } else {
            // With no list shown, the toast tells the user whether the pin code field is still
            // empty or an address still has to be chosen.
            String pinCode = ((FloatLabelEditText) findViewById(R.id.edt_pincode)).getText().trim();
            if (StringUtils.isEmpty(pinCode))
                AppUtils.showToast(SelectDropOffAddressActivity.this, "Please Enter PinCode");
            else
                AppUtils.showToast(SelectDropOffAddressActivity.this, "Please Select drop off address");
        }


    }

    public void onClickTopBarDiscard(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.stay_as_is, R.anim.exit_out_bottom);
    }

    /**
     * Sets up the pin code field so that six trimmed characters start a request, then restores the
     * last cached response and pin code.
     */
    void loadSavedAddresses() {

        AppPreferences prefs = AppPreferences.getInstance(SelectDropOffAddressActivity.this);
        final FloatLabelEditText pinCodeEdt = (FloatLabelEditText) findViewById(R.id.edt_pincode);
        final ProgressBar pinCodeProgress = (ProgressBar) findViewById(R.id.pinCodeProgressBar);
        if (pinCodeEdt != null) {
            pinCodeEdt.setFloatLabelEditTextWatcherListener(new FloatLabelTextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only a trimmed length of exactly 6 fires; for example, " 123456 " trims to
                    // six characters and starts a request, while five or seven characters do
                    // nothing.
                    if (s.toString().trim().length() == 6) {
                        AppUtils.hideKeyboard(SelectDropOffAddressActivity.this);
                        fetchServiceability(s.toString().trim());
                        // The spinner is hidden again by onRestoreReady or showError when the
                        // response arrives.
                        pinCodeProgress.setVisibility(View.VISIBLE);
                        // The pin is saved when the request starts, not when it succeeds.
                        AppPreferences.getInstance(SelectDropOffAddressActivity.this).putString("PREF_LAST_ENTERED_DROP_OFF_PIN", s.toString().trim());
                    }
                }
            });
            ArrayList<ReturnAddress> returnAddresses = null;
            try {
                // The cached response is parsed only when it is non-empty; malformed JSON throws
                // JSONException, which is logged and leaves addresses unchanged.
                if (!TextUtils.isEmpty(prefs.getString("PREF_LAST_DROP_OFF_RESPONSE", ""))) {
                    returnAddresses = new JsonAddressParser().parseAddresses(new JSONObject(prefs.getString("PREF_LAST_DROP_OFF_RESPONSE")));
                }
                String lastEnteredPinCode = prefs.getString("PREF_LAST_ENTERED_DROP_OFF_PIN", "");
                // Both a saved pin and a non-empty parsed list are needed before the cache is
                // used.
                if (!StringUtils.isEmpty(lastEnteredPinCode) && !AppUtils.isEmpty(returnAddresses)) {
                    pinCodeEdt.setText(lastEnteredPinCode);
                    // addresses is set here so that hasAddresses in onCreate sees the cached list.
                    addresses = returnAddresses;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
