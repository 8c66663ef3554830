/*
 * Empty base type that response models such as RedirectResponse extend.
 */
package com.valdano.android.sdk.base.model.networking.response;

public class BaseResponse {
}
