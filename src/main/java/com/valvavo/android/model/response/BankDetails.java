/*
 * Bank entry filled from a JSON object and shown in choice lists by its name.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.view.activity.callbacks.ChoiceProvider;
import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;

public class BankDetails implements ChoiceProvider, SwitchStorage.ObjectConvertible {
    private String bankId;
    private String bankName;
    private String bankImage;
    private boolean popular;

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public String getBankImage() {
        return bankImage;
    }

    public void setBankImage(String bankImage) {
        this.bankImage = bankImage;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    @Override
    public String getChoice() {
        return getBankName();
    }

    @Override
    public void convertToObject(JSONObject obj) {
        // The id joins the JSON id and name with an underscore, so {"id":"12","name":"City"} gives
        // "12_City"; optString turns a missing key into an empty string, so an empty object yields
        // "_".
        setBankId(obj.optString("id") + "_" + obj.optString("name"));
        setBankName(obj.optString("name"));
        // A missing or non-boolean popular value reads as false.
        setPopular(obj.optBoolean("popular"));
    }
}
