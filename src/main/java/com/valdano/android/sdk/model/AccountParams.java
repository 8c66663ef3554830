package com.valdano.android.sdk.model;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * The credentials the bank allows for the account, passed to the UPI signer as the page sent them.
 */
public class AccountParams extends HashMap<String, JsonElement> {
}
