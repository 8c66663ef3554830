/*
 * Turns the data.banks and data.popularBanks arrays of a response into BankDetails lists on one
 * PaymentOptions. Plain banks keep name and id and go to setBanks; popular banks also keep their
 * image and go to setCards. An element that cannot be read as an object is logged and skipped, so
 * one bad entry does not drop the rest of the list.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.BankDetails;
import com.valvavo.android.model.response.PaymentOptions;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListParser extends BaseResponseParser {


    @Override
    protected Object parseResponse(JSONObject json , Object cls) {

        PaymentOptions bankListModel;
        // A null json yields an empty PaymentOptions with neither list set.
        if (json != null) {
            bankListModel = parseBanks(json);
        } else {
            bankListModel = new PaymentOptions();
        }
        return bankListModel;
    }


    private PaymentOptions parseBanks(JSONObject response) {

        PaymentOptions bankListModel = new PaymentOptions();

        JSONObject jsonObject = response.optJSONObject("data");
        if (jsonObject != null) {
            JSONArray banks = jsonObject.optJSONArray("banks");
            // The list is set only when the array exists, so a missing banks key leaves banks
            // unset rather than empty.
            if (banks != null) {

                ArrayList<BankDetails> bankDetailsList = new ArrayList<BankDetails>();
                for (int index = 0; index < banks.length(); index++) {
                    JSONObject object = null;
                    try {
                        BankDetails pBankDetails = new BankDetails();
                        // getJSONObject throws JSONException for a non-object element; the catch
                        // logs it and the loop moves on to the next index.
                        object = banks.getJSONObject(index);
                        pBankDetails.setBankName(object.optString("b_name"));
                        pBankDetails.setBankId(object.optString("b_id"));
                        bankDetailsList.add(pBankDetails);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // object is still null when getJSONObject itself threw, so the message
                        // names the method instead of printing the element.
                        AppHelper.logException(e.getMessage() + " " + (object == null ? "parseBanklist: object is null" : object.toString()), true);
                    }
                }
                bankListModel.setBanks(bankDetailsList);
            }

            JSONArray popularBanks = jsonObject.optJSONArray("popularBanks");
            if (popularBanks != null) {

                ArrayList<BankDetails> popularBankDetails = new ArrayList<BankDetails>();
                for (int index = 0; index < popularBanks.length(); index++) {
                    JSONObject object = null;
                    try {
                        BankDetails pBankDetails = new BankDetails();
                        object = popularBanks.getJSONObject(index);
                        pBankDetails.setBankImage(object.optString("b_image"));
                        pBankDetails.setBankId(object.optString("b_id"));
                        pBankDetails.setBankName(object.optString("b_name"));
                        popularBankDetails.add(pBankDetails);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppHelper.logException(e.getMessage() + " " + (object == null ? "parsePopularBanklist: object is null" : object.toString()), true);
                    }
                }
                // Popular banks are stored through setCards, not setBanks, and unlike the plain
                // list they carry b_image.
                bankListModel.setCards(popularBankDetails);
            }

        }

        return bankListModel;
    }
}
