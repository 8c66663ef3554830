/*
 * Holds merchant branding for the UI (name, logo and five colour strings) plus a
 * confirmation-screen duration, with JSON keys fixed by @SerializedName so Gson can fill it.
 * Instances come from the no-argument constructor, which Gson uses when one is present, or from
 * the seven-argument one. The getters and setters each read or write a single field. Because the
 * class is Serializable, every field type must stay serialisable.
 */
package com.valdano.android.sdk.base.app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UIConfig implements Serializable {
    @SerializedName("merchantName")
    private String merchantName;
    @SerializedName("logo")
    private String logo;
    @SerializedName("primaryColor")
    private String primaryColor;
    @SerializedName("textColor")
    private String textColor;
    @SerializedName("primaryColorDark")
    private String primaryColorDark;
    @SerializedName("accentColor")
    private String accentColor;
    @SerializedName("textColorAccent")
    private String textColorAccent;

    /**
     * Neither constructor assigns this, so both leave it at 800. It has no getter or setter and is
     * left out of toString, so within this class it changes only through the
     * confirmationScreenDuration key during deserialisation.
     */
    @SerializedName("confirmationScreenDuration")
    private Long confirmationScreenDuration = 800L;

    public UIConfig() {
    }


    /**
     * All seven parameters are Strings, so passing two colours in swapped positions still compiles
     * and silently stores them in the wrong fields.
     */
    public UIConfig(String merchantName, String logo, String primaryColor,
            String textColor, String primaryColorDark, String accentColor, String textColorAccent) {
        this.merchantName = merchantName;
        this.logo = logo;
        this.primaryColor = primaryColor;
        this.textColor = textColor;
        this.primaryColorDark = primaryColorDark;
        this.accentColor = accentColor;
        this.textColorAccent = textColorAccent;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getLogo() {
        return logo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryColorDark() {
        return primaryColorDark;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTextColorAccent() {
        return textColorAccent;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setPrimaryColorDark(String primaryColorDark) {
        this.primaryColorDark = primaryColorDark;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextColorAccent(String textColorAccent) {
        this.textColorAccent = textColorAccent;
    }

    @Override
    public String toString() {
        // Prints the seven string fields but not confirmationScreenDuration.
        return "UIConfig{" +
                "merchantName='" + merchantName + '\'' +
                ", logo='" + logo + '\'' +
                ", primaryColor='" + primaryColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", primaryColorDark='" + primaryColorDark + '\'' +
                ", accentColor='" + accentColor + '\'' +
                ", textColorAccent='" + textColorAccent + '\'' +
                '}';
    }
}
