package com.valdano.android.sdk.base.networking.response;

/**
 * Response of user info api. This include anything additional
 * detail about user.
 */
public class UserInfoResponse extends BaseResponse {
}
