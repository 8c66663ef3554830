/*
 * Mutable holder for the settings read by the beacon and installation code, with no validation:
 * string and array fields default to null and both flags to false. InstallationManager stores it
 * with Gson, which serializes the fields themselves, so a field without a getter is stored too.
 */
package com.valvavo.beacon;

import org.json.JSONArray;

public class BeaconConfig {
    private String userId;
    private String clientVersion;
    private String mobileNumber;
    private String gcmSenderId;
    /**
     * Set here but read by no getter; it still reaches storage through Gson's field serialization.
     */
    private String pushToken;
    private JSONArray loggedInAccounts;
    private JSONArray deviceAccounts;
    /**
     * Sent as the x-magasin-key header on installation requests.
     */
    private String magasinKey;
    /**
     * Gates installation requests in InstallationManager; while false they send nothing.
     */
    private boolean enabled;
    /**
     * Last path segment of the installation URL and part of the x-meta-app header.
     */
    private String installationId;
    /**
     * Sent as the "at" header of the beacon request.
     */
    private String accessToken;
    /**
     * Gates the beacon schedule fetch in UpdateDataJobService.sendBeacon, independently of
     * enabled.
     */
    private boolean active;

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getGcmSenderId() {
        return this.gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public JSONArray getLoggedInAccounts() {
        return this.loggedInAccounts;
    }

    public void setLoggedInAccounts(JSONArray loggedInAccounts) {
        this.loggedInAccounts = loggedInAccounts;
    }

    public void setDeviceAccounts(JSONArray deviceAccounts) {
        this.deviceAccounts = deviceAccounts;
    }

    public String getMagasinKey() {
        return magasinKey;
    }

    public void setMagasinKey(String magasinKey) {
        this.magasinKey = magasinKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
