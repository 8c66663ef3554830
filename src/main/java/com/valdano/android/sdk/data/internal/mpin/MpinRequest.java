/*
 * Base request holding only the flow type, serialized under the JSON key type.
 */
package com.valdano.android.sdk.data.internal.mpin;

import com.google.gson.annotations.SerializedName;

public class MpinRequest {
    @SerializedName("type")
    public String type;

}
