/*
 * Adds the old and new PIN values to the base type field, under the JSON keys oldMpin and
 * recentMpin.
 */
package com.valdano.android.sdk.data.internal.mpin;

import com.google.gson.annotations.SerializedName;

public class ChangeMpinRequest extends MpinRequest {
    @SerializedName("oldMpin")
    public String oldMpin;

    @SerializedName("recentMpin")
    public String recentMpin;
}
