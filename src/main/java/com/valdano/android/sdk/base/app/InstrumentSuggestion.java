/*
 * Builds a fixed, Gson-serialisable suggestion payload: a map from instrument keys to
 * per-instrument settings, wrapped in an InstrumentSuggestion. The static factory fills the map
 * with two entries and hands it to the setter. The nested PaymentInstrumentSuggest holds the three
 * values that each entry carries.
 */
package com.valdano.android.sdk.base.app;

import com.google.gson.annotations.SerializedName;
import com.valdano.android.sdk.base.models.PayInstrumentOption;

import java.util.HashMap;
import java.util.Map;

public class InstrumentSuggestion {
    /**
     * Package-private with no getter, so outside this package the map is reached only through
     * serialisation or toString.
     */
    @SerializedName("paymentInstrumentSuggest")
    Map<String, PaymentInstrumentSuggest> paymentInstrumentSuggest;


    /**
     * Always yields the same two entries, keyed by the getValue strings of ACCOUNT_ONLY and
     * WALLET_ONLY. Each is its own object with currency "INR", deductibleAmount -1 and enabled
     * true.
     */
    public static InstrumentSuggestion getInstrumentSuggestion(PayInstrumentOption payInstrumentOption) {
        InstrumentSuggestion instrumentSuggestion = new InstrumentSuggestion();
        Map<String, PaymentInstrumentSuggest> suggestMap = new HashMap<>();

        suggestMap.put(PayInstrumentOption.ACCOUNT_ONLY.getValue(), new PaymentInstrumentSuggest("INR", -1, true));
        suggestMap.put(PayInstrumentOption.WALLET_ONLY.getValue(), new PaymentInstrumentSuggest("INR", -1, true));
        instrumentSuggestion.setPaymentInstrumentSuggest(suggestMap);
        return instrumentSuggestion;
    }

    public void setPaymentInstrumentSuggest(Map<String, PaymentInstrumentSuggest> paymentInstrumentSuggest) {
        this.paymentInstrumentSuggest = paymentInstrumentSuggest;
    }

    @Override
    public String toString() {
        // HashMap order is unspecified, so the two entries may print in either order.
        return "InstrumentSuggestion{" +
                "paymentInstrumentSuggest=" + paymentInstrumentSuggest +
                '}';
    }

    public static class PaymentInstrumentSuggest {
        @SerializedName("currencyCode")
        public String currencyCode;
        @SerializedName("deductibleAmount")
        public long deductibleAmount;
        @SerializedName("enabled")
        public boolean enabled;

        public PaymentInstrumentSuggest(String currencyCode, long deductibleAmount, boolean enabled) {
            this.currencyCode = currencyCode;
            this.deductibleAmount = deductibleAmount;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "PaymentInstrumentSuggest{" +
                    "currencyCode='" + currencyCode + '\'' +
                    ", deductibleAmount=" + deductibleAmount +
                    ", enabled=" + enabled +
                    '}';
        }
    }
}
