/*
 * Reads data.bankOffers into FilterOption items and stores them in the RemoteConfig messages as a
 * static cart offers group titled Offers, instead of returning them. Each offer's title,
 * description and action go into the url, code and icon fields. The return value is always Boolean
 * true, whatever the response holds.
 */
package com.valvavo.android.parser2;

import android.content.Context;

import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.model.CategoryGroup;
import com.valvavo.android.model.response.FilterOption;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankOffersParser extends BaseResponseParser {

    private Context context;

    public BankOffersParser(Context _context) {
        context = _context;
    }

    @Override
    protected Object parseResponse(JSONObject response, Object responseHolder) {
        // Without a data object nothing in RemoteConfig changes.
        if (response != null && response.optJSONObject("data") != null) {

            ArrayList<FilterOption> filterOptions = new ArrayList<>();
            JSONObject JSONdata = response.optJSONObject("data");
            if (JSONdata != null) {
                JSONArray bankArray = JSONdata.optJSONArray("bankOffers");
                if (bankArray != null && bankArray.length() > 0)
                    for (int i = 0; i < bankArray.length(); i++) {
                        FilterOption filterOption = new FilterOption();
                        filterOption.setUrl(bankArray.optJSONObject(i).optString("title"));
                        filterOption.setCode(bankArray.optJSONObject(i).optString("description"));
                        filterOption.setIcon(bankArray.optJSONObject(i).optString("action"));
                        filterOptions.add(filterOption);
                    }
            }

            // The group is replaced whole on every call that has data, so an absent or empty
            // bankOffers array still installs an empty Offers group.
            RemoteConfig remoteConfig = RemoteConfig.getInstance(context);
            MessagesModel messagesModel = remoteConfig.getMessages();
            messagesModel.setStaticCartOffers(new CategoryGroup());
            messagesModel.getStaticCartOffers().setTitle("Offers");
            messagesModel.getStaticCartOffers().setItems(filterOptions);
        }
        return true;
    }
}
