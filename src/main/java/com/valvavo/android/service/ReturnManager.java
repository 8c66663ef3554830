/*
 * Checks whether a logged-in user qualifies for the migration flow and reports the outcome through
 * a ReturnCallback. It also exposes static accessors for the migration links kept in remote config
 * messages. checkAndLoad stores the request id and callback, and onResponse later reports against
 * them. onResponse saves migration data from a successful response and then chooses between
 * onUserMigrated and onError.
 */
package com.valvavo.android.service;

import android.content.Context;

import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.model.response.StockStatus;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.WebHelper;

import java.lang.ref.WeakReference;

public class ReturnManager implements RequestListener {
    /**
     * Held weakly so the manager does not keep the context alive; each use re-reads it and treats
     * a cleared reference as an error.
     */
    private WeakReference<Context> contextRef;
    private ReturnCallback         callback;
    private int                    requestId;
    private boolean                inProgress;
    private String link;

    @Override
    public void executeResult(BaseRequest baseRequest) {
        onResponse((TrackedRequest) baseRequest);
    }


    public static interface ReturnCallback {
        public void onLoadingFinished();

        public void onUserMigrated(int requestId);

        public void onError(int requestId);
    }

    public ReturnManager(Context context) {
        inProgress = false;
        contextRef = new WeakReference<>(context);
        link = fetchLink(context);
    }

    public void checkAndLoad(int requestId, ReturnCallback callback) {
        this.requestId = requestId;
        this.callback = callback;

        // Checks run in order: a lost context, then a blank link, a logged-out user or a disabled
        // banner, each reporting onError. After those comes an already-migrated user, which
        // reports onUserMigrated.
        if (contextRef.get() == null) {
            if (this.callback != null) this.callback.onError(this.requestId);
            return;
        }

        Context context = contextRef.get();
        if (StringHelper.isBlank(link) || !AppHelper.isLoggedIn(context) || !RemoteConfig.getInstance(context).isBannerEnabled()) {
            if (this.callback != null) this.callback.onError(this.requestId);
            return;
        }

        if (WebHelper.isUserMigrated(context)) {
            if (this.callback != null) this.callback.onUserMigrated(this.requestId);
            return;
        }
    }

    public void onResponse(TrackedRequest request) {
        // onLoadingFinished is sent first when a callback is set, and then exactly one of
        // onUserMigrated or onError follows. A successful response for a user who is still not
        // migrated turns the banner off before onError is reported.
        if (callback != null) this.callback.onLoadingFinished();
        inProgress = false;

        if (contextRef.get() != null && request.isSuccess() && request.getResponseData() != null) {

            Context context = contextRef.get();

            WebHelper.saveMigrationData((StockStatus) request.getResponseData(), context);
            if (WebHelper.isUserMigrated(context)) {
                if (callback != null) callback.onUserMigrated(requestId);
                return;
            } else {
                RemoteConfig.getInstance(context).setBannerEnabled(false);
            }
        }
        if (callback != null) callback.onError(requestId);
    }

    public static String getOrderLink(Context context){
        // Each link getter reads one common data value from the remote config messages by its key.
        return RemoteConfig.getInstance(context).getMessages().getCommonDataValue("mgrtn_ord_link");

    }
    public static String getReturnLink(Context context){
        return  RemoteConfig.getInstance(context).getMessages().getCommonDataValue("mgrtn_rtrn_link");
    }
    public static String getExchangeLink(Context context){
        return RemoteConfig.getInstance(context).getMessages().getCommonDataValue("mgrtn_exchng_link");
    }
    public static String getAddToCartLink(Context context){
        return RemoteConfig.getInstance(context).getMessages().getCommonDataValue("mgrtn_add_to_cart_link");
    }
    public static String getAddressLink(Context context){
        return  RemoteConfig.getInstance(context).getMessages().getCommonDataValue("mgrtn_address_link");
    }
    private String fetchLink(Context context){
       return null;
    }

}
