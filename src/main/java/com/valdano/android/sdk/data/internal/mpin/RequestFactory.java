/*
 * Turns a flow type and a JSON list of cred blocks into the matching MpinRequest subclass.
 * createRequest picks the subclass, then parseRequest parses the JSON with Gson and fills the type
 * and PIN fields for that flow.
 */
package com.valdano.android.sdk.data.internal.mpin;

import com.google.gson.Gson;
import com.valdano.android.sdk.upi.CredBlocks;

import java.util.ArrayList;

public class RequestFactory {

    /**
     * Builds the request for the given flow type from the JSON cred blocks, or returns null for an unknown flow.
     */
    public static MpinRequest parseRequest(Gson gson, String jsonData, String flowType) {
        // The casts below rely on createRequest mapping each flow string to this same subclass; if
        // the two switches differ, a ClassCastException follows.
        MpinRequest request = createRequest(flowType);
        CredBlocks credBlocks = gson.fromJson(jsonData, CredBlocks.class);
        ArrayList<CredBlocks.CredBlock> blocks = credBlocks.getCredBlocks();

        switch (flowType) {
            case "PAY_DEBIT":
            case "BALANCE_ENQUIRY":
                // Payment flows take the encryptedData of the first cred block, so the JSON must
                // hold at least one block.
                request.type = flowType;
                ((PaymentMpinRequest) request).mpin = blocks.get(0).data.encryptedData;
                break;

            case "CHANGE_MPIN":
                // The old PIN comes from findDataByType("PIN", "MPIN") and the new one from
                // findDataByType("PIN", "NMPIN").
                request.type = flowType;
                ((ChangeMpinRequest) request).oldMpin = credBlocks.findDataByType("PIN", "MPIN");
                ((ChangeMpinRequest) request).recentMpin = credBlocks.findDataByType("PIN", "NMPIN");
                break;

            case "SET_RESET_MPIN":
                request.type = flowType;
                ((OtpMpinRequest) request).mpin = credBlocks.findDataByType("PIN", "MPIN");
                ((OtpMpinRequest) request).otp = credBlocks.findDataByType("OTP", "SMS");
                break;

            default:
                return null;
        }

        return request;
    }

    public static MpinRequest createRequest(String flowType) {
        MpinRequest request;
        // A null flowType throws NullPointerException at this string switch; unknown strings
        // return null.
        switch (flowType) {
            case "PAY_DEBIT":
            case "BALANCE_ENQUIRY":
                request = new PaymentMpinRequest();
                break;

            case "CHANGE_MPIN":
                request = new ChangeMpinRequest();
                break;

            case "SET_RESET_MPIN":
                request = new OtpMpinRequest();
                break;

            default:
                return null;
        }
        return request;
    }
}
