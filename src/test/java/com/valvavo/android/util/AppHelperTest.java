/*
 * Checks the static helpers in AppHelper under Robolectric: price and number formatting, URL
 * assembly, link sorting, form checks and the stored login state. Each test calls the helpers
 * directly and compares their results with literal expected values, so the assertions double as
 * worked examples of each helper's rules. The login test works through shared state, the
 * AppPreferences and TokenStore singletons, and its steps must run in order: save, check, log out,
 * check again.
 */
package com.valvavo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valvavo.android.auth.TokenStore;
import com.valvavo.android.model.response.address.CheckoutDetails;
import com.valvavo.android.model.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application Context that the login test reads and writes preferences
 * through.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /** The bag totals and prices as the cart summary and the product lists show them. */
    @Test
    public void pricesAreFormattedForTheBagAndLists() {
        // A whole number gains two decimals ("899" to "899.00") and a single decimal is padded
        // ("1299.5" to "1299.50"). Empty and non-numeric input such as "NA" gives an empty string
        // rather than an exception.
        assertEquals("899.00", AppHelper.formatTwoDecimals("899"));
        assertEquals("1299.50", AppHelper.formatTwoDecimals("1299.5"));
        assertEquals("", AppHelper.formatTwoDecimals(""));
        assertEquals("", AppHelper.formatTwoDecimals("NA"));
        // formatPaise takes an integer in hundredths: 129900 / 100 gives 1299, printed with two
        // decimals.
        assertEquals("1299.00", AppHelper.formatPaise(129900));
        // formatPrice groups digits the Indian way, three and then pairs, so 129999 becomes
        // 1,29,999. A zero fraction is dropped, a non-zero one keeps its significant digits
        // ("1234567.50" to "12,34,567.5"), and numbers under 1000 get no comma.
        assertEquals("1,29,999", AppHelper.formatPrice("129999.0"));
        assertEquals("999", AppHelper.formatPrice("999"));
        assertEquals("12,34,567.5", AppHelper.formatPrice("1234567.50"));
        // getPrefixBeforeDot keeps the part before the dot. parseIntSafe returns 0 for non-numbers
        // and truncates "12.7" to 12 rather than rounding it. parseDoubleOrDefault returns its
        // default for null.
        assertEquals("199", AppHelper.getPrefixBeforeDot("199.00"));
        assertEquals(0, AppHelper.parseIntSafe("abc"));
        assertEquals(12, AppHelper.parseIntSafe("12.7"));
        assertEquals(0.0, AppHelper.parseDoubleOrDefault(null, 0), 0);
    }

    /** Request URLs built by the order service and the image loaders. */
    @Test
    public void urlsGetTheirQueryAndPathParts() {
        // A pair whose value is null ("serviceability") is left out, so only the pincode pair
        // follows the "?".
        assertEquals("http://h/v1/cart/default?pincode=560001",
                AppHelper.appendQueryParams("http://h/v1/cart/default", "pincode", "560001", "serviceability", null));
        // Values are appended as given, so "red+shoes" is not encoded again, and the pairs are
        // joined with "&".
        assertEquals("http://h/s?q=red+shoes&page=2",
                AppHelper.appendQueryParams("http://h/s", "q", "red+shoes", "page", "2"));
        // A URL that already has a query gets "&" instead of a second "?".
        assertEquals("http://h/a?x=1&b=2", AppHelper.appendQueryParams("http://h/a?x=1", "b", "2"));
        // Segments are joined with exactly one slash between them, whatever slashes the base and
        // the segments carry. For example, "/coupon/" between "default" and "apply" adds no
        // doubled slashes.
        assertEquals("http://h/v1/address/delete/42", AppHelper.appendPathSegments("http://h/v1/address/delete/", "42"));
        assertEquals("http://h/coupon/default/coupon/apply", AppHelper.appendPathSegments("http://h/coupon", "default", "/coupon/", "apply"));
        // The ($height) and ($width) placeholders take the given numbers, and ($qualityPercentage)
        // becomes 90.
        assertEquals("https://img/h_300,q_90,w_200/v1/a.jpg",
                AppHelper.buildImageUrl("https://img/h_($height),q_($qualityPercentage),w_($width)/v1/a.jpg", 300, 200));
        // With height and width 0, the whole "h_" and "w_" parts and the commas beside them are
        // removed, leaving only "q_90".
        assertEquals("https://img/q_90/v1/a.jpg",
                AppHelper.buildImageUrl("https://img/h_($height),q_($qualityPercentage),w_($width)/v1/a.jpg", 0, 0));
        // Only pairs whose names start with "utm_" are kept, in their original order, and they are
        // rejoined with "&".
        assertEquals("utm_source=push&utm_campaign=sale", AppHelper.extractUtmParams("a=1&utm_source=push&b=2&utm_campaign=sale"));
    }

    /** How a link from a banner or the drawer is routed: app deep link, other app, or in-app web page. */
    @Test
    public void linksAreToldApart() {
        // A link with the app's own scheme is a deep link, and the external-link check does not
        // flag it.
        assertTrue(AppHelper.isValvavoDeepLink("valvavo://in/segment/women"));
        assertFalse(AppHelper.isMyntraExternalUrl("valvavo://in/segment/women"));
        assertTrue(AppHelper.isMyntraExternalUrl("market://details?id=com.example"));
        assertTrue(AppHelper.isMyntraExternalUrl("https://www.shop.example/page?external=true"));
        assertFalse(AppHelper.isMyntraExternalUrl("https://www.shop.example/faq"));
        assertTrue(AppHelper.isExternalHttpUrl("https://www.shop.example/faq"));
        assertFalse(AppHelper.isExternalHttpUrl("men-tshirts"));
    }

    /** The checks the login, address and card forms rest on. */
    @Test
    public void formValuesAreValidated() {
        // matchesRegex applies a caller-given pattern. This one needs a domain after "@", so
        // "ana@" fails.
        String email = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        assertTrue(AppHelper.matchesRegex("ana@shop.example", email));
        assertFalse(AppHelper.matchesRegex("ana@", email));
        // A PIN code must be six digits and may not start with 0, so "056001" and the five-digit
        // "56001" both fail.
        assertTrue(AppHelper.isValidPinCode("560001"));
        assertFalse(AppHelper.isValidPinCode("056001"));
        assertFalse(AppHelper.isValidPinCode("56001"));
        // Spaces in the card number are accepted. Changing only the last digit makes a valid
        // number invalid, so the check reads the digits themselves and not only the length and
        // prefix.
        assertTrue(AppHelper.isValidCardNumber("4111 1111 1111 1111"));
        assertFalse(AppHelper.isValidCardNumber("4111 1111 1111 1112"));
        // AMEX with a four-digit CVV passes, while "amex" with three digits fails.
        assertTrue(AppHelper.isValidCvv("AMEX", "1234"));
        assertFalse(AppHelper.isValidCvv("amex", "123"));
        // The {0} placeholder is replaced by the given value.
        assertEquals("Password should be at least 6 characters",
                AppHelper.replaceCategoryPlaceholder("Password should be at least {0} characters", "6"));
        // Only the last four digits survive; the digits before them are shown as two "XXXX"
        // groups.
        assertEquals("XXXX XXXX 1234", AppHelper.maskCardNumber("987654321234"));
    }

    /** A login stores the profile and makes the user logged in; logging out forgets them and their wallets. */
    @Test
    public void loginStateFollowsTheStoredProfile() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        // The user must start logged out for the checks after the save to show its effect.
        assertFalse(AppHelper.isLoggedIn(context));
        // as UserProfileParser fills it from a login response
        CheckoutDetails profile = new CheckoutDetails();
        // The profile's generic fields carry the user: title holds the user id, description the
        // first name and subtitle the email, and the two flags back the phone-verified and
        // new-user answers read below.
        profile.setTitle("uidx-1");
        profile.setDescription("Ana");
        profile.setSubtitle("ana@shop.example");
        profile.setPrice("9876543210");
        profile.setAvailable(true);
        profile.setSale(true);
        // saveLoginDetails writes the profile into AppPreferences. The wallet flag and the refresh
        // token are set afterwards so that logout has state of every kind to clear.
        AppHelper.saveLoginDetails(profile, 4, "", context, false);
        prefs.putBoolean("paytm_wallet_link", true);
        TokenStore.getInstance().setRefreshToken("rt-1");
        assertTrue(AppHelper.isLoggedIn(context));
        assertEquals("uidx-1", AppHelper.getUserId(context));
        assertEquals("Ana", AppHelper.getUserFirstName(context));
        assertTrue(AppHelper.isUserPhoneVerified(context));
        assertTrue(AppHelper.isNewUser(context));
        assertTrue(AppHelper.isWalletLinked("Paytm", context));

        // logout clears the email, the phone-verified state, the linked-wallet flag and the
        // refresh token, but it keeps the email as the previous customer's.
        AppHelper.logout(context);
        assertFalse(AppHelper.isLoggedIn(context));
        assertEquals("", AppHelper.getUserEmail(context));
        assertEquals("ana@shop.example", AppHelper.getPreviousCustomerEmail(context));
        assertFalse(AppHelper.isUserPhoneVerified(context));
        assertFalse(AppHelper.isWalletLinked("Paytm", context));
        assertEquals("", TokenStore.getInstance().getRefreshToken());
    }
}
