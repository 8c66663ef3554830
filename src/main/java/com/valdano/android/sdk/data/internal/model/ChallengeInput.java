package com.valdano.android.sdk.data.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's getChallenge request: data is the rotation type (INITIAL or ROTATE).
 */
public class ChallengeInput {
    @SerializedName("data")
    public String data;

    @Override
    public String toString() {
        return "ChallengeInput{data='" + data + "'}";
    }
}
