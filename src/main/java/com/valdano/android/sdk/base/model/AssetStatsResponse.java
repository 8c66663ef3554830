/*
 * Gson-mapped response holding a list of asset URLs and a hash that comes with them; it is
 * read-only after deserialization, and its toString prints both values.
 */
package com.valdano.android.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * AssetStatsResponse : list of asset URLs together with its hash.
 */
public class AssetStatsResponse implements Serializable {

    @SerializedName("hash")
    private String hash;

    @SerializedName("assetUrlList")
    private List<String> assetUrlList;

    public List<String> getAssetUrlList() {
        return assetUrlList;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public String toString() {
        return "AssetStatsResponse{" +
                "hash=" + hash +
                " assetUrlList=" + assetUrlList +
                '}';
    }
}
