package com.valvavo.android.model.response.remoteconfig;

public class RemoteConfigResponse {
}
