/*
 * Callback pair for asynchronous token refresh: success carries the token result, error a message.
 */
package com.valvavo.android.auth;

public interface TokenListener {
    void onSuccess(TokenAuthenticator.TokenResult tokenResult);

    void onError(String message);
}
