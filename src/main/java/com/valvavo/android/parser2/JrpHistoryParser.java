/*
 * Builds a JrpHistoryResponse from the status message and the four section objects. Each section
 * goes through parseSection, which turns its headline, caption, footnote and entries array into a
 * JrpHistoryData holding a list of JrpHistory.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.JrpHistory;
import com.valvavo.android.model.JrpHistoryData;
import com.valvavo.android.model.JrpHistoryResponse;
import com.valvavo.android.parser.BaseResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The referral program's credits history (get_referral_history) for JrpHistoryActivity: a status
 * message and up to four sections (giftCards, vouchers, signups, transactions), each a titled list
 * of entries. A section the answer leaves out stays null.
 */
public class JrpHistoryParser extends BaseResponseParser {

    @Override
    protected Object parseResponse(JSONObject json, Object data) {
        JrpHistoryResponse history = new JrpHistoryResponse();
        // optString gives an empty string, not null, when statusMessage is missing.
        history.setStatusMessage(json.optString("statusMessage"));
        history.setGiftCards(parseSection(json.optJSONObject("giftCards")));
        history.setVouchers(parseSection(json.optJSONObject("vouchers")));
        history.setSignups(parseSection(json.optJSONObject("signups")));
        history.setTransactions(parseSection(json.optJSONObject("transactions")));
        return history;
    }

    private JrpHistoryData parseSection(JSONObject json) {
        if (json == null) {
            return null;
        }
        JrpHistoryData section = new JrpHistoryData();
        section.setHeadline(json.optString("headline"));
        section.setCaption(json.optString("caption"));
        section.setFootnote(json.optString("footnote"));
        ArrayList<JrpHistory> entries = new ArrayList<>();
        JSONArray list = json.optJSONArray("entries");
        // A missing entries array leaves the list empty but the section non-null, so {headline:
        // Credits} gives a section with zero entries.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // Skips non-object items in entries.
            if (item == null) {
                continue;
            }
            JrpHistory entry = new JrpHistory();
            entry.setDate(item.optString("date"));
            entry.setType(item.optString("type"));
            entry.setAmount(item.optString("amount"));
            entry.setStatus(item.optString("status"));
            entry.setDescription(item.optString("description"));
            // points falls back to 0 when missing or not numeric; the text fields fall back to
            // empty strings.
            entry.setPoints(item.optInt("points"));
            entry.setReference(item.optString("reference"));
            entry.setNote(item.optString("note"));
            entries.add(entry);
        }
        section.setEntries(entries);
        return section;
    }
}
