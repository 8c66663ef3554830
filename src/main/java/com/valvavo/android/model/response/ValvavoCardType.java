/*
 * Card type built from a JSON entry: the name, icon URL, validation regex and status are copied as
 * strings, and a local drawable is chosen from the name. The regex is stored as text and is not
 * compiled here.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.R;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;

public class ValvavoCardType implements SwitchStorage.ObjectConvertible {

    private String cardName;
    private String cardImageUrl;
    private String status;
    private String regex;
    private int iconId;

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public void convertToObject(JSONObject json) {
        // optString gives an empty string for a missing key, so an entry without a name gets the
        // transparent icon.
        String name = json.optString("name");
        setCardName(name);
        setCardImageUrl(json.optString("icon"));
        setRegex(json.optString("regex"));
        setStatus(json.optString("status"));
        setIconId(resolveIcon(name));
    }

    /**
     * Matches the whole name without regard to letter case, so "VISA" and "Visa" both give the
     * visa drawable, while "Visa Electron" or an empty name falls through to the transparent
     * background.
     */
    private int resolveIcon(String t) {
        if (t != null) {
            if (t.equalsIgnoreCase("visa")) {
                return R.drawable.visa;
            }
            if (t.equalsIgnoreCase("mastercard")) {
                return R.drawable.master;
            }
            if (t.equalsIgnoreCase("americanexpress")) {
                return R.drawable.amex;
            }
            if (t.equalsIgnoreCase("maestro")) {
                return R.drawable.maestro;
            }
            if (t.equalsIgnoreCase("rupay")) {
                return R.drawable.rupay;
            }
            if (t.equalsIgnoreCase("dinersclub")) {
                return R.drawable.diners;
            }
        }
        return R.drawable.bg_transparent;
    }
}
