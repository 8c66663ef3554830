package com.valdano.android.sdk.upi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each cred block carries its payload as an encrypted Base64 string
 * e.g. { "credBlock" : [
 {
 "data" : {
 "encryptedBase64String" : "===JSON===",
 },
 "subType" : "RANDOM_STRING",
 "type" : "RANDOM_TYPE",
 },
 {
 "data" : {
 "encryptedBase64String" : "===JSON===",
 },
 "subType" : "CREDBLOCK_2",
 "type" : "CREDBLOCK_2",
 }
 ]
 * }
 */

//Account credential model identifier
//formatter:off
public class CredBlocks {
    /**
     * Starts empty so lookups and adds work even when the JSON holds no credBlock array.
     */
    @SerializedName("credBlock")
    ArrayList<CredBlock> credBlocks = new ArrayList<>();

    /**
     * Find out credBlock Data by Type
     *
     * @param type    cred block type
     * @param subType cred block sub type
     * @return encrypted payload
     */
    public String findDataByType(String type, String subType) {
        for (CredBlock block : credBlocks) {
            if (type.equals(block.type)) {
                if (subType == null || subType.equals(block.subType)) {
                    // Throws if the matching block has no data object.
                    return block.data.encryptedData;
                }
            }
        }
        return null;
    }

    public ArrayList<CredBlock> getCredBlocks() {
        return credBlocks;
    }

    public static class CredBlock {
        @SerializedName("type")
        @Expose
        public String       type;
        @SerializedName("subType")
        @Expose
        public String       subType;
        @SerializedName("data")
        @Expose
        public CredBlockData data;

        public static class CredBlockData {
            @SerializedName("encryptedBase64String")
            @Expose
            public String encryptedData;
        }
    }

    /**
     * Keeps insertion order, which decides which duplicate findDataByType returns.
     */
    public void addCredBlock(CredBlock credBlock) {
        this.credBlocks.add(credBlock);
    }
}
//formatter:on
