/*
 * Reports the device's active SIM subscriptions through the platform SubscriptionManager, either
 * as a coarse count status or as a list of SimInfo records ready for JSON serialization. Both
 * public entry points first check that the API level is at least 22 (LOLLIPOP_MR1) and that
 * READ_PHONE_STATE is granted. Only then do they call a private helper that reads the active
 * subscription list. That list is accepted only when it has one or two entries. Carrier names are
 * title-cased when each SimInfo is built.
 */
package com.valdano.android.sdk.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SimInfoUtils {

    /**
     * Returns UNKNOWN without touching the subscription service unless both the permission is
     * granted and the API level is 22 or higher.
     */
    public static SimCountStatus getSimCountStatus(Context context) {
        SimCountStatus simCountStatus = SimCountStatus.UNKNOWN;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            simCountStatus = getVersionSimCountStatus(context);
        }

        return simCountStatus;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static SimCountStatus getVersionSimCountStatus(Context context) {
        SimCountStatus simCountStatus = SimCountStatus.UNKNOWN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            // A null list, zero subscriptions, or three or more all count as UNKNOWN;
            // SIM_COUNT_KNOWN means exactly one or two active SIMs.
            if (activeSubscriptionInfoList == null || !(activeSubscriptionInfoList.size() == 1 || activeSubscriptionInfoList.size() == 2)) {
                simCountStatus = SimCountStatus.UNKNOWN;
            } else {
                simCountStatus = SimCountStatus.SIM_COUNT_KNOWN;
            }
        }
        return simCountStatus;
    }

    /**
     * Splits on single spaces, uppercases the first character of each word and lowercases the
     * rest. A space is added after each word until the builder reaches the input's length, which
     * keeps runs of spaces and drops the final one. For example, "AIRTEL IN" becomes "Airtel "
     * (length 7 of 9), and then "Airtel In", where length 9 stops any further space.
     */
    public static String toTitleCase(String str) {

        if (str == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(str.length());
        String[] words = str.split(" ");
        for (String word : words) {
            if (!word.isEmpty()) {
                builder.append(word.substring(0, 1).toUpperCase());
                builder.append(word.substring(1).toLowerCase());
            }
            if (!(builder.length() == str.length())) {
                builder.append(" ");
            }
        }

        return builder.toString();
    }

    /**
     * Returns null rather than an empty list when the API level is below 22, when the permission
     * is denied, or when the helper finds no usable subscriptions, so callers must null-check.
     */
    public static ArrayList<SimInfo> getSimInfos(Context context) {
        ArrayList<SimInfo> simInfos = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                simInfos = null;
            } else {
                simInfos = getVersionSimInfos(context);
            }

        } else {
            simInfos = null;
        }

        return simInfos;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static ArrayList<SimInfo> getVersionSimInfos(Context context) {
        ArrayList<SimInfo> simInfos = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

            if (activeSubscriptionInfoList == null) {
                return null;
            }
            simInfos = new ArrayList<>();

            // Mirrors the one-or-two rule in getVersionSimCountStatus: an empty list or more than
            // two subscriptions yields null, discarding the ArrayList created above.
            switch (activeSubscriptionInfoList.size()) {
                case 0:
                    simInfos = null;
                    break;
                case 1:
                case 2:
                    for (SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
                        // A null carrier name becomes an empty string, which toTitleCase in the
                        // SimInfo constructor returns as an empty string.
                        String carrierName = subscriptionInfo.getCarrierName() == null ? "" : subscriptionInfo.getCarrierName().toString();
                        SimInfo simInfo = new SimInfo(
                                subscriptionInfo.getSubscriptionId(),
                                carrierName,
                                subscriptionInfo.getNumber(),
                                subscriptionInfo.getSimSlotIndex(),
                                subscriptionInfo.getMcc(),
                                subscriptionInfo.getMnc()
                        );
                        simInfos.add(simInfo);
                    }
                    break;
                default:
                    simInfos = null;
                    break;
            }
        }
        return simInfos;
    }

    /**
     * Gson field names come from the SerializedName values, so the JSON uses "carrier", "mCC" and
     * "mNC" regardless of how the Java fields are named.
     */
    public static class SimInfo {

        @SerializedName("subscriptionId")
        public int subscriptionId;
        @SerializedName("carrier")
        public String carrier;
        @SerializedName("number")
        public String number;
        @SerializedName("slotIndex")
        private int slotIndex;

        @SerializedName("mCC")
        private final int mcc;
        @SerializedName("mNC")
        private final int mnc;

        public SimInfo(int subscriptionId, String carrier, String number,int slotIndex, int mcc, int mnc) {
            this.subscriptionId = subscriptionId;
            this.carrier = SimInfoUtils.toTitleCase(carrier);
            this.number = number;
            this.slotIndex=slotIndex;
            this.mcc = mcc;
            this.mnc = mnc;
        }

        /**
         * Only subscriptionId, carrier and number are printed; slotIndex, mcc and mnc are left
         * out.
         */
        @Override
        public String toString() {
            return "SimInfo{" +
                    "subscriptionId='" + subscriptionId + '\'' +
                    ", carrier='" + carrier + '\'' +
                    ", number='" + number + '\'' +
                    '}';
        }
    }

    public enum SimCountStatus {
        SIM_COUNT_KNOWN,
        UNKNOWN
    }

    public enum SimSelectionMode {
        SIM_CHOOSEN,
        DEFAULT,
        CHOOSER
    }
}
