package com.taltavia.rich_push;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A rich push as it arrived: its deep link, its data, and the campaign it belongs to if any.
 */
public class Message implements Serializable {

    private String deepLinkUrl;
    private HashMap<String, Object> data = new HashMap<>();
    private String bsftExperimentUuid;
    private String bsftUserUuid;
    private String messageUuid;

    /**
     * From the push payload's key/value data ("deep_link_url", "bsft_experiment_uuid",
     * "bsft_user_uuid", "bsft_message_uuid"; every entry stays in getData).
     */
    public Message(Map<String, String> payload) {
        data.putAll(payload);
        deepLinkUrl = payload.get("deep_link_url");
        bsftExperimentUuid = payload.get("bsft_experiment_uuid");
        bsftUserUuid = payload.get("bsft_user_uuid");
        messageUuid = payload.get("bsft_message_uuid");
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    /**
     * A push sent by a campaign carries the experiment it belongs to.
     */
    public boolean isCampaignPush() {
        return bsftExperimentUuid != null && !bsftExperimentUuid.isEmpty();
    }

    public String getBsftExperimentUuid() {
        return bsftExperimentUuid;
    }

    public String getBsftUserUuid() {
        return bsftUserUuid;
    }

    public String getMessageUuid() {
        return messageUuid;
    }
}
