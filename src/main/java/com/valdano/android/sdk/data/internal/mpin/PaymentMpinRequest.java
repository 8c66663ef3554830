/*
 * Adds a single PIN value under the JSON key mpin.
 */
package com.valdano.android.sdk.data.internal.mpin;

import com.google.gson.annotations.SerializedName;

public class PaymentMpinRequest extends MpinRequest {
    @SerializedName("mpin")
    public String mpin;
}
