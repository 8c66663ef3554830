/*
 * Stamps every outgoing OkHttp request with a JSON content type, a fixed channel value, device
 * identity and details from DeviceInfo, the app id from NetworkPreferences and two fixed version
 * strings, then passes it down the chain. The providers are queried again for each request, so a
 * changed value shows up on the next call.
 */
package com.valdano.android.sdk.data.rest;

import java.io.IOException;

import com.valdano.android.sdk.data.NetworkPreferences;
import com.valdano.android.sdk.device.DeviceInfo;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    /**
     * Used only for the app id header; all other per-device values come from deviceInfoProvider.
     */
    private NetworkPreferences appIdProvider;
    private DeviceInfo deviceInfoProvider;

    public HeaderInterceptor(NetworkPreferences appIdProvider,
                             DeviceInfo deviceInfoProvider) {
        this.appIdProvider = appIdProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request, for example from an @HeaderMap, is sent twice. OkHttp rejects a null header
        // value by throwing, so a null from any provider fails the call. The source and library
        // versions are fixed strings, not read from the build.
        request = request.newBuilder()
                         .addHeader(NetworkConstants.KEY_CONTENT_TYPE,
                                    NetworkConstants.KEY_CONTENT_TYPE_VALUE)
                         .addHeader(NetworkConstants.KEY_SOURCE_HEADER,
                                    NetworkConstants.KEY_SOURCE_HEADER_VALUE)
                         .addHeader(NetworkConstants.KEY_DEVICE_ID,
                                    deviceInfoProvider.getDeviceFingerprint())
                         .addHeader(NetworkConstants.KEY_DEVICE_UPI_ID,
                                    deviceInfoProvider.getShortDeviceId())
                         .addHeader(NetworkConstants.KEY_MERCHANT_APP_ID,
                                    deviceInfoProvider.getAppPackageName())
                         .addHeader(NetworkConstants.KEY_APP_ID,
                                    appIdProvider.getHeaderAppId())
                         .addHeader(NetworkConstants.KEY_DEVICE_MANUFACTURER,
                                    deviceInfoProvider.getManufacturer())
                         .addHeader(NetworkConstants.KEY_DEVICE_MODEL,
                                    deviceInfoProvider.getModel())
                         .addHeader(NetworkConstants.KEY_OS_VERSION,
                                    deviceInfoProvider.getSdkVersion())
                         .addHeader(NetworkConstants.KEY_APP_VERSION,
                                    deviceInfoProvider.getAppVersionName())
                         .addHeader(NetworkConstants.KEY_SOURCE_VERSION,
                                    "0.5.10")
                         .addHeader(NetworkConstants.KEY_NPCI_LIBRARY_VERSION,
                                    "1.5.0")
                         .build();
        // The rebuilt request replaces the original for the rest of the chain, and the response is
        // returned unchanged.
        return chain.proceed(request);
    }
}
