/*
 * Joins transaction fields into a pipe-separated message and turns it into an HMAC string with
 * CryptoUtils.encryptMessage and the given key. Any failure yields null. computeHmac takes hmacKey
 * before the date, while buildMessage takes the date last.
 */
package com.valdano.android.sdk.upi;

import android.util.Log;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.device.CryptoUtils;

public class UpiUtil {


    /**
     * pspid|txnId|paymentId|txnAmount|tr|subTxnId|subTxnDate
     * <p>
     * The first four parts are left out when null.
     */
    public static String buildMessage(
            String pspId,
            String txnId,
            String payId,
            String amount,
            String tr,
            String subTxnId,
            String subTxnDateFormatted) {
        final StringBuilder sb = new StringBuilder();
        if (pspId != null) {
            sb.append(pspId).append("|");
        }
        if (txnId != null) {
            sb.append(txnId).append("|");
        }
        if (payId != null) {
            sb.append(payId).append("|");
        }
        if (amount != null) {
            sb.append(amount).append("|");
        }
        // These three are always appended, and a null one appears as the text "null". For example,
        // null pspId and payId with txnId "T1", amount "10", tr "R", subTxnId "S" and date "D"
        // give "T1|10|R|S|D".
        sb.append(tr).append("|").append(subTxnId).append("|")
        .append(subTxnDateFormatted);
        return sb.toString();
    }

    /**
     * Compute hmac of the message built by {@link #buildMessage}.
     *
     * @param hmacKey   hmac key
     * @return the hmac, or null if it could not be computed
     */
    public static String computeHmac(
            String pspId,
            String txnId,
            String payId,
            String amount,
            String tr,
            String subTxndId,
            String hmacKey,
            String subTxnDt) {
        String finalString = null;
        try {
            finalString = buildMessage(pspId, txnId, payId, amount, tr, subTxndId, subTxnDt);
            if (PhonePe.isDebuggable()) {
                Log.v("UPIUtil", "PSP HMAC Message:" + finalString);
            }
            finalString = CryptoUtils.encryptMessage(finalString, hmacKey);
        } catch (final Exception e) {
            e.printStackTrace();
            finalString = null;
        }
        return finalString;
    }
}
