package com.valvavo.android.model.response.remoteconfig;

/**
 * A fresh remote-config answer handed to RemoteConfig.update; null asks for a plain refresh.
 */
public class RemoteConfigResponse {
}
