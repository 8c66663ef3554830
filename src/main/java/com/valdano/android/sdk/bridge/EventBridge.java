/*
 * Wraps a raw response string in the default event payload and sends it to a BridgeCallback under
 * the command "eventBridge".
 */
package com.valdano.android.sdk.bridge;

import com.google.gson.Gson;
import com.valdano.android.sdk.data.internal.model.EventPayload;

public class EventBridge {
    private Gson gson;
    private BridgeCallback callback;

    public EventBridge(Gson gson, BridgeCallback callback) {
        this.gson = gson;
        this.callback = callback;
    }

    public void sendEvent(String res) {
        String resultJson = gson.toJson(EventPayload.DEFAULT, EventPayload.class);
        // res travels as the requestJson argument; options and callback id are null.
        sendRequest("eventBridge", null, resultJson, null, res);
    }


    public void sendRequest(String commandType, String optionsJson, String eventPayloadJson, String callbackId, String requestJson) {

        callback.onBridgeCallBack(commandType, optionsJson, eventPayloadJson, callbackId, requestJson);
    }

}
