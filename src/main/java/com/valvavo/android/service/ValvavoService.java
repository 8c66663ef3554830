/*
 * Runs background account, cart, shortlist and wallet syncs selected by a bit-valued request id
 * and applies their results. In handleIntent, id 2 needs a logged-in user and an available
 * shortlist store, while 4, 8, 16, 32 and 64 go straight to startIfNotPending. That call marks the
 * id pending and calls dispatchIntent, which issues the matching CacheRouter request with this
 * service as listener. Responses come back through handleResult or handleEvent into
 * handleResponse, which picks a handler by request id and then by the response's getPageIndex()
 * value.
 */
package com.valvavo.android.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valvavo.android.api.CacheRouter;
import com.valvavo.android.api.ChainedRequest;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.OptionList;
import com.valvavo.android.model.response.ProductOption;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.response.menu.MenuSection;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.model.storage.ShortListStore;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Handles {@link Intent} service requests one at a time.
 * </p>
 */

public class ValvavoService extends BaseService {

    @Override
    protected void handleIntent(Intent intent, int id) {
        // Ids are single bits so the base class can keep pending state as bits of one int; any
        // other id is ignored.
        switch (id) {

            case 2:
                runIfOnline(intent, id);
                break;

            case 4:

            case 8:

            case 16:

            case 32:

            case 64:
                startIfNotPending(intent, id);
                break;

            default:
                break;
        }
    }

    @Override
    protected void dispatchIntent(Intent intent, int requestId) {
        switch (requestId) {

            case 4:
            case 16:
                // Ids 4 and 16 run the same account detail fetch and share handleDetailResponse;
                // only the id passed with the request differs.
                fetchUserDetails(requestId);
                break;
            case 64:
                fetchWalletBalances(requestId);
                break;

            case 2:
                requestSummaries(requestId, intent.getBooleanExtra("cm", false));
                break;

            case 8:
                fetchMetaData(requestId);
                break;

            case 32:
                fetchPdpAttributes(requestId);
                break;

            default:
                break;
        }
    }


    private void fetchPdpAttributes(int id) {
        CacheRouter.getInstance()
                .fetchPdpAttributes(this, id, "pdp_attributes",
                        backgroundParams())
                .setListener(this)
                .setRetryCount(228)
                .execute();
    }


    private void fetchMetaData(int id) {
        CacheRouter.getInstance().fetchUserSlots(this, id, null, backgroundParams())
                .setListener(this)
                .setRetryCount(146)
                .execute();
    }

    @Override
    protected void handleResult(TrackedRequest request, int requestId) {
        handleResponse(request.getResponse(), requestId);
    }

    @Override
    protected void handleEvent(ChainedRequest request, int requestId) {
        handleResponse(request.getResponse(), requestId);
    }

    private void handleResponse(ResponseHolder response, int requestId) {
        switch (requestId) {
            case 2:
                // Cart and shortlist results share id 2 and are told apart by getPageIndex(). That
                // value matches the number each request was built with through setRetryCount: 209
                // for the cart and 29 for the shortlist. Both are handled only when
                // getMaxRetries() is 6.
                if (response.getMaxRetries() == 6) {
                    if (response.getPageIndex() == 209) {
                        saveCartCount(response);
                    } else if (response.getPageIndex() == 29) {
                        persistShortlistState(response);
                    }
                }
                break;

            case 4:
            case 16:
                handleDetailResponse(response, requestId);
                break;

            case 64:
                // Wallet results are read only for page index 202, the number fetchWalletBalances
                // builds with. Each option is saved by a case-insensitive name match, so "PHONEPE"
                // and "phonepe" both reach savePhonePeMigrated, and unmatched names are skipped.
                if (response.getPageIndex() == 202) {
                    OptionList optionList = (OptionList) response.getRawData();

                    if (optionList != null && optionList.getOptions() != null)
                        for (ProductOption option : optionList.getOptions()) {
                            if (option != null) {
                                if (option.getName().equalsIgnoreCase("PhonePe")) {
                                    AppHelper.savePhonePeMigrated(this, option);

                                } else if (option.getName().equalsIgnoreCase("Paytm")) {
                                    AppHelper.savePaytmWalletMigrated(this, option);

                                } else if (option.getName().equalsIgnoreCase("Mobikwik")) {
                                    AppHelper.saveMobikwikWalletMigrated(this, option);
                                }
                            }
                        }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Fetch user details; the response is handled in {@code handleDetailResponse}.
     */
    private void fetchUserDetails(int id) {
        CacheRouter.getInstance().fetchUserAccountDetail(this, id, backgroundParams(), null)
                .setListener(this)
                .setRetryCount(35)
                .execute();
    }

    private void handleDetailResponse(ResponseHolder response, int requestId) {

        CheckoutDetails addressObject = null;

        if (response != null) {
            // Only page index 35 responses are acted on. When getMaxRetries() is 6 and account
            // data is present, the data goes to AppHelper.onLoginSuccess; any other outcome for
            // that page, including missing data, calls AppHelper.logout. Other page indexes and a
            // null response change nothing.
            if (response.getPageIndex() == 35) {

                if (response.getMaxRetries() == 6) {
                    addressObject = (CheckoutDetails) response.getRawData();
                    if (addressObject != null) {
                        AppHelper.onLoginSuccess(addressObject,
                                response.getPageIndex(), "", this, false);

                        return;
                    }
                }

                AppHelper.logout(this);
            }
        }
    }

    /**
     * Fetch cart and shortlist summary
     */
    private void requestSummaries(int id, boolean ciao) {
        HashMap<String, Object> cartParams = new HashMap<>();
        cartParams.put("id", id);
        // The cm intent extra, false when absent, is sent with the cart request only.
        cartParams.put("cm", ciao);

        CacheRouter.getInstance().fetchCartSummary(this, cartParams, "cart_summary", backgroundParams())
                .setListener(this)
                .setRetryCount(209)
                .execute();

        HashMap<String, Integer> wishListParams = new HashMap<>();
        wishListParams.put("id", id);
        CacheRouter.getInstance().fetchShortlistSummary(this, wishListParams, "shortlist_summary", backgroundParams())
                .setListener(this)
                .setRetryCount(29)
                .execute();
    }

    private void fetchWalletBalances(int id) {
        ArrayList<String> integratedList = new ArrayList<String>() {
            {
                // Only PhonePe is sent, lowercased, as the integrated wallet, although the
                // response handler also recognises the Paytm and Mobikwik names.
                add("PhonePe".toLowerCase());
            }
        };

        CacheRouter.getInstance().fetchWalletBalances(this, integratedList, id, null, backgroundParams())
                .setListener(this)
                .setRetryCount(202)
                .execute();
    }

    protected void runIfOnline(Intent intent, int id) {
        PreferenceManager.getDefaultSharedPreferences(this);

        // Logged-out users are skipped without any result. processIntent repeats the login check
        // and also requires the shortlist store.
        if (AppHelper.isLoggedIn(this)) processIntent(intent, id);
    }

    private void persistShortlistState(ResponseHolder response) {

        ArrayList arrayList = (ArrayList) response.getRawData();

        // An empty or missing list writes nothing and sends no broadcast. Otherwise the
        // update_shortlist receivers are notified first, and then the sync flag is written with
        // commit, which persists synchronously on this worker thread.
        if (!AppHelper.isListEmpty(arrayList)) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();

            broadcastShortlistUpdate();

            if (response.getMaxRetries() == 6) {
                editor.putBoolean(AppConstants.isSyncShortlistSuccessKey, true);
            } else {
                editor.putBoolean(AppConstants.isSyncShortlistSuccessKey, false);
            }

            editor.commit();
        }
    }

    public void broadcastShortlistUpdate() {
        Intent intent = new Intent("update_shortlist");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * @return parameters marking the request as a background hit
     */
    private HashMap<String, String> backgroundParams() {
        // A new map is built on each call, so no two requests share one mutable parameter map.
        HashMap<String, String> params = new HashMap<>(1);
        params.put("background_hit", "true");
        return params;
    }

    public boolean processIntent(Intent intent, int id) {
        ShortListStore shortListStore = ShortListStore.getInstance(getApplicationContext());

        // The shortlist store is closed on every path where it was obtained. true means
        // startIfNotPending ran without throwing, not that the request succeeded.
        if (shortListStore != null && AppHelper.isLoggedIn(this)) {
            try {
                startIfNotPending(intent, id);
                shortListStore.closeDatabase();
                return true;
            } catch (Exception e) {
                shortListStore.closeDatabase();
                return false;
            }
        } else {
            if (shortListStore != null) {
                shortListStore.closeDatabase();
            }
            return false;
        }
    }

    private void saveCartCount(ResponseHolder response) {
        // A missing body leaves the stored cart count as it was.
        if (response.getRawData() != null) {
            AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
            // The bag summary is the listing ProductListParser reads; its count is the bag's total.
            preferences.putInt(AppConstants.cartCountKey,
                    ((MenuSection) response.getRawData()).getCount());
        }
    }
}
