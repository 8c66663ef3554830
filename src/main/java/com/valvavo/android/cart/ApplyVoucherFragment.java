/*
 * Shows a dialog where the user types a voucher code or picks one from a list, sends apply or
 * remove requests, and reacts to each response. Voucher data, cart value and the current code come
 * in through setVoucherData and are kept across recreation in the saved state. updateVoucherList
 * then marks the selected voucher before it binds the list adapter. The done button, the Enter key
 * and the keyboard done action all lead to applyEnteredCode. Results of both request kinds reach
 * handleCommandResult through either executeResult overload. That method updates the host cart
 * fragment found in onAttach and removes the dialog when it is done.
 */
package com.valvavo.android.cart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsEvents;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseDialogFragment;
import com.valvavo.android.fonts.CustomFontButton;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.voucher.CartData;
import com.valvavo.android.model.response.voucher.Voucher;
import com.valvavo.android.model.response.voucher.VoucherList;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.AppsFlyerEvents;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.callbacks.ItemActionListener;
import com.valvavo.android.view.activity.callbacks.LifecycleCallbacks;
import com.valvavo.android.view.adapter.VoucherAdapter;
import com.valvavo.android.view.fragment.CartListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyVoucherFragment extends BaseDialogFragment
        implements View.OnClickListener, RequestListener,
        ChainedRequest.ResultCallback2, LifecycleCallbacks {

    private ImageButton closeButton;
    private EditText voucherEditText;
    private CustomFontButton doneButton;
    private RecyclerView voucherRecyclerView;
    /**
     * Voucher list whose enabled flag and cursor hold the currently chosen code. The focus
     * listener, updateVoucherList and the apply paths all change it in place, and the same object
     * is handed to the adapter.
     */
    private VoucherList coupons;
    /**
     * Only saved and restored here; no other method reads it.
     */
    private String cartValue;
    private View rootView;
    /**
     * Code already applied to the cart when the dialog opens. Blank means none. It is sent as the
     * code to remove and is reset to "" after a failed apply.
     */
    private String couponCode;
    /**
     * Overlay shown while an apply or remove request is running.
     */
    private View interstitialView;
    /**
     * True when the pending apply came from the done button rather than list selection. It chooses
     * the analytics labels and is reset after every apply result.
     */
    private boolean applyClicked;
    /**
     * URL-encoded code most recently sent for apply, reported in failure tracking.
     */
    private String appliedCode;

    @Override
    public void executeResult(BaseRequest request) {
        // Expects a TrackedRequest; any other BaseRequest subtype makes this cast throw
        // ClassCastException.
        TrackedRequest pRequest = (TrackedRequest) request;
        onCommandResult(pRequest);
    }

    /**
     * Cart list fragment found at attach time. It may stay null, so every use is null-checked.
     */
    private ItemActionListener hostListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the first fragment that is both an ItemActionListener and a CartListFragment. If
        // none exists, hostListener remains null and host notifications are skipped.
        for (android.support.v4.app.Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof ItemActionListener && fragment instanceof CartListFragment) {
                hostListener = (ItemActionListener) fragment;
                break;
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match the ones read back in onCreate.
        outState.putString("cartValue", cartValue);
        outState.putString("couponCode", couponCode);
        outState.putParcelable("coupens", coupons);
    }

    /**
     * Must be called before the view is built on a fresh instance. After recreation, onCreate
     * restores the same three values from the bundle instead.
     */
    public void setVoucherData(String cart, VoucherList couponData, String couponCodeData) {
        cartValue = cart;
        coupons = couponData;
        couponCode = couponCodeData;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only on recreation, so values from setVoucherData are kept otherwise.
        if (savedInstanceState != null) {
            cartValue = savedInstanceState.getString("cartValue");
            couponCode = savedInstanceState.getString("couponCode");
            coupons = savedInstanceState.getParcelable("coupens");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.apply_voucher_layout, container, false);

        closeButton = (ImageButton) rootView.findViewById(R.id.cancel_icon_container);
        doneButton = (CustomFontButton) rootView.findViewById(R.id.done_btn);
        voucherEditText = (EditText) rootView.findViewById(R.id.enter_voucher);

        interstitialView = rootView.findViewById(R.id.interestial_view);
        voucherRecyclerView =
                (RecyclerView) rootView.findViewById(R.id.voucher_recyclerview);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        voucherEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Unknown and Enter key releases act like tapping the done button.
                // Returning false still lets the edit text handle the key.
                if (event.getAction() == event.ACTION_UP &&
                        (keyCode == event.KEYCODE_UNKNOWN ||
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doneButton.performClick();
                }
                return false;
            }
        });

        voucherEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action acts like tapping the done button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneButton.performClick();
                }
                return false;
            }
        });

        // Focusing the text field clears every voucher's used and valid flags and disables the
        // list selection, so a typed code and a picked voucher never both count. The adapter cast
        // relies on updateVoucherList having set a VoucherAdapter.
        voucherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && coupons != null) {
                    for (Voucher vouchers : coupons.getVouchers()) {
                        vouchers.setUsed(false);
                        vouchers.setValid(false);
                    }
                    coupons.setEnabled(false);
                    ((VoucherAdapter) voucherRecyclerView.getAdapter()).refreshSelection();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because updateVoucherList needs rootView and
        // voucherEditText already assigned; the host is then told via onEnd.
        updateVoucherList();
        if (hostListener != null) {
            hostListener.onEnd();
        }
    }

    /**
     * Chooses the selected voucher, then binds the adapter. With a blank couponCode it keeps the
     * first used voucher, otherwise the first active one. With a code it selects the voucher whose
     * brand matches. For example, code "SAVE10" with brands SAVE10 and FLAT5 marks SAVE10 used and
     * valid, sets it as cursor and clears FLAT5.
     */
    private void updateVoucherList() {
        if (coupons != null) {
            ArrayList<Voucher> vouchers = coupons.getVouchers();
            if (StringHelper.isBlank(couponCode)) {
                // Select the voucher already in use, otherwise the first active one
                boolean appliedExists = false;
                // Stops at the first used voucher; the flags of the other vouchers are left as
                // they were in this branch.
                for (Voucher coupon : vouchers) {
                    if (coupon.isUsed()) {
                        coupon.setValid(true);
                        coupons.setEnabled(true);
                        coupons.setCursor(coupon.getBrand());
                        appliedExists = true;
                        break;
                    }
                }
                if (!appliedExists) {
                    for (Voucher coupon : vouchers) {
                        // The appliedExists guard lets only the first active voucher be chosen;
                        // every other voucher, later active ones included, is reset.
                        if (coupon.isActive() && !appliedExists) {
                            coupon.setUsed(true);
                            coupon.setValid(true);
                            coupons.setEnabled(true);
                            coupons.setCursor(coupon.getBrand());
                            appliedExists = true;
                        } else {
                            coupon.setUsed(false);
                            coupon.setValid(false);
                        }
                    }
                }
            } else {
                boolean appliedExists = false;
                for (Voucher coupon : vouchers) {
                    // String.equals is case-sensitive, so "save10" does not match brand "SAVE10".
                    if (coupon.getBrand().equals(couponCode)) {
                        coupon.setUsed(true);
                        coupon.setValid(true);
                        coupons.setEnabled(true);
                        coupons.setCursor(coupon.getBrand());
                        appliedExists = true;
                    } else {
                        coupon.setUsed(false);
                        coupon.setValid(false);
                    }
                }
                if (!appliedExists) {
                    // A code not in the list is shown upper-cased in the text field. The cursor
                    // keeps the original case and the list selection is disabled.
                    voucherEditText.setText(couponCode.toUpperCase());
                    coupons.setCursor(couponCode);
                    coupons.setEnabled(false);
                }
            }
        }
        // The adapter is built even when coupons is null, so the recycler view always has one.
        VoucherAdapter adapter = new VoucherAdapter(getActivity(), this, coupons, couponCode);
        voucherRecyclerView.setAdapter(adapter);
        voucherRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (coupons != null && coupons.getVouchers() != null) {
            coupons.getVouchers().size();
        }
        View headerTextView;
        headerTextView = rootView.findViewById(R.id.list_header_text);
        // Hides the header when the voucher list is empty or missing.
        if (headerTextView != null) {
            if (coupons != null &&
                    coupons.getVouchers() != null &&
                    coupons.getVouchers().size() == 0) {
                headerTextView.setVisibility(View.GONE);
            }

            if (coupons == null || coupons.getVouchers() == null) {
                headerTextView.setVisibility(View.GONE);
            }
        }
        ((CartListFragment.HostCallback) getActivity()).setToolbarVisible(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_btn:
                // Sets applyClicked after sending so the result handler uses the "Apply Coupon
                // Code" labels.
                applyEnteredCode();
                applyClicked = true;
                break;
            case R.id.cancel_icon_container:
                // commitAllowingStateLoss lets the dialog close even after its state has been
                // saved. The host is then told via onBegin.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(this).commitAllowingStateLoss();
                if (hostListener != null) {
                    hostListener.onBegin();
                }
                break;
        }
    }

    @Override
    public void clearEnteredCode() {
        // Clears both the text and the focus of the code field.
        voucherEditText.getEditableText().clear();
        voucherEditText.clearFocus();
    }

    @Override
    public void onApplySelected() {
        applySelectedCoupon();
    }

    @Override
    public void onRemoveVoucher() {
        // Without a network connection nothing happens and no message is shown.
        if (AppHelper.isNetworkConnected(mActivity)) {
            if (hostListener != null) {
                hostListener.onPaused();
            }
            sendRemoveCommand(couponCode);
        }
    }

    /**
     * Does nothing while coupons is null. A blank trimmed entry shows an error and focuses the
     * field. Otherwise it applies the trimmed text, records it as cursor and disables the list
     * selection.
     */
    private void applyEnteredCode() {
        if (coupons != null) {
            if (voucherEditText != null &&
                    StringHelper.isBlank(voucherEditText.getText().toString().trim())) {
                showCommonErrorWithFocus(
                        getResources().getString(R.string.please_enter_or_select_voucher_code),
                        voucherEditText);
            } else if (voucherEditText != null && !StringHelper.isBlank(
                    voucherEditText.getText().toString().trim())) {
                applyCoupon(voucherEditText.getText().toString().trim());
                coupons.setCursor(voucherEditText.getText().toString().trim());
                coupons.setEnabled(false);
            }
        }
    }

    private void applySelectedCoupon() {
        // Applies only while the list selection is enabled and has a non-blank cursor. Clearing
        // applyClicked makes the result use the "Select And Apply Coupon" labels.
        if (coupons != null && coupons.isEnabled() && !StringHelper.isBlank(coupons.getCursor())) {
            AnalyticsTracker.trackEvent(null, "Voucher", "SelectVoucherAndApply",
                    coupons.getCursor(), null);
            applyClicked = false;
            applyCoupon(coupons.getCursor());
        }
    }

    private void applyCoupon(String couponCode) {
        // Removes all whitespace, not just the ends, then URL-encodes. For example " save 10 "
        // becomes "save10". This parameter shadows the couponCode field, which stays unchanged.
        couponCode = AppHelper.urlEncode(couponCode.replaceAll("\\s", ""));
        // The close button stays disabled until handleCommandResult re-enables it.
        closeButton.setClickable(false);
        sendApplyCommand(couponCode);
        // The request is sent before the network check; the overlay and the host loading state
        // follow connectivity.
        if (AppHelper.isNetworkConnected(mActivity)) {
            interstitialView.setVisibility(View.VISIBLE);
            if (hostListener != null) {
                hostListener.onLoadingChanged(true);
            }
        } else {
            interstitialView.setVisibility(View.GONE);
            if (hostListener != null) {
                hostListener.onLoadingChanged(false);
            }
        }
    }

    private void sendApplyCommand(String couponCode) {
        // Kept so a failed apply can report the code that was actually sent.
        appliedCode = couponCode;
        final HashMap<String, String> formData =
                AppHelper.buildCouponRequestMap("apply", couponCode);

        ChainedRequest applyVoucherCommand = CacheRouter.getInstance()
                .applyRemoveVoucher(getActivity().getBaseContext(), formData, getKeyForCommand())
                .setCallback(this)
                .setRequestId(23);

        if (applyVoucherCommand != null) {
            applyVoucherCommand.execute();
        } else {
            Logger.log(new String[] { "alex : ", "Apply Voucher command is null" });
        }
    }

    /**
     * Disables closing and shows the overlay unconditionally; request id 26 sends the result to
     * the remove branch.
     */
    private void sendRemoveCommand(String couponCode) {
        closeButton.setClickable(false);
        interstitialView.setVisibility(View.VISIBLE);
        final HashMap<String, String> params =
                AppHelper.buildCouponRequestMap("remove", couponCode);
        ChainedRequest removeVoucherCommand = CacheRouter.getInstance()
                .applyRemoveVoucher(getActivity().getBaseContext(), params, getKeyForCommand())
                .setRequestId(26)
                .setCallback(this);
        if (removeVoucherCommand != null) {
            removeVoucherCommand.execute();
        } else {
            Logger.log(new String[] { "alex : ", "Remove Voucher command is null" });
        }
    }

    // Request 23 applies a voucher, request 26 removes it
    private void handleCommandResult(ResponseHolder response) {
        switch (response.getPageIndex()) {
            case 23:
                closeButton.setClickable(true);
                if (interstitialView != null) {
                    interstitialView.setVisibility(View.GONE);
                }
                // Stays "" when the response has no raw data; otherwise it holds the session id
                // from CartData.
                String cartData = "";
                if (response.getRawData() != null) {
                    cartData = ((CartData) response.getRawData()).getSessionId();
                }
                if (hostListener != null) {
                    hostListener.onItemAdded(response, cartData);
                }
                // A value of 6 removes the dialog and logs success events. Any other value counts
                // as failure: the done button is shown, couponCode and the adapter's selected code
                // are cleared, and the host is told via onResumed.
                if (response.getMaxRetries() == 6) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(this).commitAllowingStateLoss();
                    if (applyClicked) {
                        AnalyticsTracker.trackEvent(null, "Voucher", "Apply Coupon Code",
                                "Success" + " | " + cartData, null);
                    } else {
                        AnalyticsTracker.trackEvent(null, "Voucher", "Select And Apply Coupon",
                                "Success" + " | " + cartData, null);
                    }
                    AppsFlyerEvents.trackCouponApplied(getActivity(), "apply_coupon", cartData,
                            "successful");
                    AnalyticsEvents.sendEvent("Voucher", "Apply Coupon Code",
                            "Success|" + cartData);
                } else {
                    doneButton.setVisibility(View.VISIBLE);
                    if (applyClicked) {
                        AnalyticsEvents.sendEvent("Voucher", "Apply Coupon Code",
                                "Failure|" + cartData);
                        AnalyticsTracker.trackEvent(null, "Voucher", "Apply Coupon Code",
                                "Failure" + " | " + cartData, null);
                    } else {
                        AnalyticsTracker.trackEvent(null, "Voucher", "Select And Apply Coupon",
                                "Failure" + " | " + cartData, null);
                    }
                    AppsFlyerEvents.trackCouponApplied(getActivity(), "apply_coupon", appliedCode,
                            "unsuccessful");
                    couponCode = "";

                    VoucherAdapter adapter =
                            (VoucherAdapter) voucherRecyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setSelectedCode("");
                    }
                    if (hostListener != null) {
                        hostListener.onResumed();
                    }
                }
                // Reset after both outcomes so the next apply starts from list-selection labels.
                applyClicked = false;
                break;
            case 26:
                closeButton.setClickable(true);
                interstitialView.setVisibility(View.GONE);
                if (hostListener != null) {
                    hostListener.onItemRemoved(response);
                }
                // A value of 6 shows the CartData region text, if any, as a toast and closes the
                // dialog. A value of 5 toasts response.getRequestId(). Anything else shows the
                // common error.
                if (response.getMaxRetries() == 6) {
                    if (((CartData) response.getRawData()).getRegion() != null) {
                        Toast.makeText(getActivity(),
                                ((CartData) response.getRawData()).getRegion(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(this).commitAllowingStateLoss();
                } else if (response.getMaxRetries() == 5) {
                    Toast.makeText(getActivity(), response.getRequestId(), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    showCommonError(null);
                }
                break;
        }
    }

    public void onCommandResult(TrackedRequest pRequest) {
        // Results arriving after the fragment starts finishing are dropped, so no views are
        // touched. Both executeResult overloads follow the same rule.
        if (isFinishingOrDestroying()) {
            return;
        }
        handleCommandResult(pRequest.getResponse());
    }

    @Override
    public void executeResult(ChainedRequest request) {
        if (isFinishingOrDestroying()) {
            return;
        }
        handleCommandResult(request.getResponse());
    }
}
