/*
 * Holds referral screen content read from a JSON object: share and welcome messages, banner,
 * referral screen and login texts, history texts, a sharing subject and a terms-and-conditions
 * block. convertToObject fills everything except userReferralCode and inviteFriendsShareURL, which
 * change only through their setters. The terms block supplies a link title, a URL and a list of
 * its non-blank lines, which is stored in referralMessageArrayList.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;

import com.valvavo.android.util.StringHelper;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValvavoRefferalModel implements SwitchStorage.ObjectConvertible {

    private String userReferralCode;

    /**
     * Filled from tnc_content inside the tnc object, not from a top-level key; it stays null until
     * a non-empty tnc_content array is seen.
     */
    private ArrayList<String> referralMessageArrayList;

    private String shareMessage;

    private String welcomeMessage;

    private String banner;

    private String referScreenText;

    private String referLoginText;

    private String referLoginBoldText;

    private String tncLinkTitle;

    private String tncLinkUrl;

    private String bannerText;

    private String bannerTitle;

    private String historyTitle;

    private String historyText;

    private String inviteFriendsShareURL;

    private String refferalSharingSubject;

    public String getRefferalSharingSubject() {
        return refferalSharingSubject;
    }

    public void setRefferalSharingSubject(String refferalSharingSubject) {
        this.refferalSharingSubject = refferalSharingSubject;
    }

    public String getInviteFriendsShareURL() {
        return inviteFriendsShareURL;
    }

    public void setInviteFriendsShareURL(String inviteFriendsShareURL) {
        this.inviteFriendsShareURL = inviteFriendsShareURL;
    }

    public String getHistoryTitle() {
        return historyTitle;
    }

    public void setHistoryTitle(String historyTitle) {
        this.historyTitle = historyTitle;
    }

    public String getHistoryText() {
        return historyText;
    }

    public void setHistoryText(String historyText) {
        this.historyText = historyText;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public String getBannerText() {
        return bannerText;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public String getReferLoginText() {
        return referLoginText;
    }

    public String getReferLoginBoldText() {
        return referLoginBoldText;
    }

    public void setReferLoginBoldText(String referLoginBoldText) {
        this.referLoginBoldText = referLoginBoldText;
    }

    public void setReferLoginText(String referLoginText) {
        this.referLoginText = referLoginText;
    }

    public String getReferScreenText() {
        return referScreenText;
    }

    public void setReferScreenText(String referScreenText) {
        this.referScreenText = referScreenText;
    }

    public String getUserReferralCode() {
        return userReferralCode;
    }

    public void setUserReferralCode(String userReferralCode) {
        this.userReferralCode = userReferralCode;
    }

    public ArrayList<String> getReferralMessageArrayList() {
        return referralMessageArrayList;
    }

    public void setReferralMessageArrayList(ArrayList<String> referralMessageArrayList) {
        this.referralMessageArrayList = referralMessageArrayList;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getTncLinkTitle() {
        return tncLinkTitle;
    }

    public void setTncLinkTitle(String tncLinkTitle) {
        this.tncLinkTitle = tncLinkTitle;
    }

    public String getTncLinkUrl() {
        return tncLinkUrl;
    }

    public void setTncLinkUrl(String tncLinkUrl) {
        this.tncLinkUrl = tncLinkUrl;
    }

    @Override
    public void convertToObject(JSONObject json) {
        // A null object leaves every field as it was.
        if (json != null) {
            // optString returns "" for a missing key, so each top-level field is overwritten with
            // an empty string when its key is absent. Keys and fields differ in places: friend_msg
            // sets the share message and subject sets the sharing subject.
            setShareMessage(json.optString("friend_msg"));
            setWelcomeMessage(json.optString("welcome_msg"));
            setBanner(json.optString("banner"));
            setBannerText(json.optString("banner_text"));
            setReferScreenText(json.optString("refer_screen_text"));
            setReferLoginText(json.optString("refer_login_text"));
            setReferLoginBoldText(json.optString("refer_login_bold"));
            setBannerTitle(json.optString("banner_title"));
            setHistoryText(json.optString("history_text"));
            setHistoryTitle(json.optString("history_title"));
            setRefferalSharingSubject(json.optString("subject"));
            JSONObject tnc = json.optJSONObject("tnc");
            // Without a tnc object, the link title, URL and message list keep their previous
            // values.
            if (tnc != null) {
                // The title falls back to "Terms & Conditions" only when its key is missing; the
                // URL falls back to an empty string.
                setTncLinkTitle(tnc.optString("title", "Terms & Conditions"));
                setTncLinkUrl(tnc.optString("url"));

                JSONArray them = tnc.optJSONArray("tnc_content");
                if (them != null) {
                    // An empty array leaves the previous list in place, while an array holding
                    // only blank entries replaces it with an empty list.
                    if (them.length() > 0) {
                        ArrayList<String> thems = new ArrayList<String>();
                        for (int i = 0; i < them.length(); i++) {
                            // optString converts entries that are not strings into text.
                            String tc = them.optString(i);
                            // Blank lines are dropped, so ["Line one", "", "Line two"] becomes a
                            // two-item list.
                            if (StringHelper.isBlank(tc))
                                continue;
                            thems.add(tc);
                        }
                        setReferralMessageArrayList(thems);
                    }
                }
            }
        }
    }
}
