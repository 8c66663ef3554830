package com.valdano.android.sdk.data.internal.response;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the getChallenge reply: the signature made by the UPI signer.
 */
public class ChallengeResponse {
    @SerializedName("challenge")
    private String challenge;

    public ChallengeResponse(String challenge) {
        this.challenge = challenge;
    }
}
