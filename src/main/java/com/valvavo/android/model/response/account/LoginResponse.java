/*
 * Empty class with no fields or methods, so it holds no login result.
 */
package com.valvavo.android.model.response.account;

public class LoginResponse {
}
