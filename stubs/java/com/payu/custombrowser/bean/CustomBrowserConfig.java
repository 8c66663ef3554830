/*
 * Each new config becomes CustomBrowserData's current one, from which CBActivity loads the post
 * URL; the switch values are stored, but nothing in this stub reads them.
 */
package com.payu.custombrowser.bean;

/**
 * Stand-in for PayU's browser config (the library is not served): the merchant key, transaction
 * and post URL, and the switches the app sets.
 */
public class CustomBrowserConfig {

    private final String merchantKey;
    private final String transactionId;
    private String postURL;
    private boolean viewPortWide;
    private boolean autoApprove;
    private boolean autoSelectOTP;
    private boolean disableBackButtonDialog;
    private int storeOneClickHash;
    private boolean merchantSMSPermission;
    private boolean magicRetry;

    public CustomBrowserConfig(String merchantKey, String transactionId) {
        this.merchantKey = merchantKey;
        this.transactionId = transactionId;
        CustomBrowserData.SINGLETON.setConfig(this);
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }

    public String getPostURL() {
        return postURL;
    }

    public void setViewPortWideEnable(boolean viewPortWide) {
        this.viewPortWide = viewPortWide;
    }

    public void setAutoApprove(boolean autoApprove) {
        this.autoApprove = autoApprove;
    }

    public void setAutoSelectOTP(boolean autoSelectOTP) {
        this.autoSelectOTP = autoSelectOTP;
    }

    public void setDisableBackButtonDialog(boolean disableBackButtonDialog) {
        this.disableBackButtonDialog = disableBackButtonDialog;
    }

    public void setStoreOneClickHash(int storeOneClickHash) {
        this.storeOneClickHash = storeOneClickHash;
    }

    public void setMerchantSMSPermission(boolean merchantSMSPermission) {
        this.merchantSMSPermission = merchantSMSPermission;
    }

    public void setmagicRetry(boolean magicRetry) {
        this.magicRetry = magicRetry;
    }
}
