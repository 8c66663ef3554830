package com.valvavo.android.auth;

import android.content.Context;

import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.beacon.InstallationManager;

/**
 * Singleton store for access and refresh tokens.
 * Reads will always be accessing the latest values stored.
 * Initialises from the stored preferences or the defaults
 */

public class TokenStore {

    private static volatile TokenStore instance;
    private String accessToken;
    private String refreshToken;
    private final String accessTokenKey = "access_token";
    private final String refreshTokenKey = "refresh_token";

    /**
     * Access to the class always through the singleton
     */
    private TokenStore() {
        //Strictly singleton - to be locked to the class
        Valvavo valvavo = Valvavo.getInstance();

        // Tokens are read once here; later changes go through the setters, which keep field and
        // preferences in step.
        accessToken = AppPreferences.getInstance(valvavo).getStringOrDefault(accessTokenKey, "");
        refreshToken = AppPreferences.getInstance(valvavo).getStringOrDefault(refreshTokenKey, "");
    }

    /**
     * Double-checked creation; the field is volatile, so only a fully constructed store is
     * published.
     */
    public static TokenStore getInstance() {
        if (instance == null)
            synchronized (TokenStore.class) {
                if (instance == null)
                    instance = new TokenStore();
            }

        return instance;
    }

    /**
     * A blank stored token is reported as the placeholder "my-access-token", never as blank.
     */
    public String getAccessToken() {
        if (StringHelper.isBlank(accessToken))
            return "my-access-token";
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        // Blank input is ignored, so this setter cannot clear the token; use clearTokens for that.
        if (StringHelper.isBlank(accessToken)) return;
        Valvavo valvavo = Valvavo.getInstance();
        Context applicationContext = valvavo.getApplicationContext();
        // Comparison is case-sensitive, so a token differing only in case is saved and triggers
        // the beacon config update.
        if (StringHelper.isBlank(this.accessToken) || !this.accessToken.equals(accessToken)) {
            this.accessToken = accessToken;
            AppPreferences.getInstance(applicationContext).putString(accessTokenKey, accessToken);
            InstallationManager.saveConfig(AppHelper.buildBeaconConfig(Valvavo.getInstance().getApplicationContext()), Valvavo.getInstance().getApplicationContext());
        }
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        if (StringHelper.isBlank(refreshToken))
            return;

        Valvavo valvavo = Valvavo.getInstance();

        // Same case-sensitive change check as the access token, but no beacon config is saved
        // here.
        if (StringHelper.isBlank(this.refreshToken) || !this.refreshToken.equals(refreshToken)) {
            this.refreshToken = refreshToken;
            AppPreferences.getInstance(valvavo).putString(refreshTokenKey, refreshToken);
        }
    }

    /**
     * Writes empty strings rather than removing keys, so the next construction reads blank values.
     */
    public void clearTokens(Context context) {

        //Clear internally
        accessToken = "";
        refreshToken = "";

        //Clear in store
        AppPreferences.getInstance(context).putString(accessTokenKey, accessToken);
        AppPreferences.getInstance(context).putString(refreshTokenKey, refreshToken);
    }
}
