package com.valdano.android.sdk.base.networking.response;

/**
 * Base class for response models.
 */
public class BaseResponse {

}
