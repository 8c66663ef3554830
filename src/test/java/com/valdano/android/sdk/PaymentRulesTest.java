/*
 * Checks payment rules on their own, with no gateway: the checksum CheckSumUtils builds, the value
 * UpiUtil.computeHmac returns, ResponseCode parsing, the pay-page URL built from a redirect reply,
 * and how the Retrofit service reports an HTTP 304. Each expected value is worked out again here
 * with the JDK's MessageDigest and Cipher or read back through Android's Uri, so no test depends
 * on another. Robolectric supplies android.util.Base64, Uri and the main looper the callback test
 * idles.
 */
package com.valdano.android.sdk;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.valdano.android.sdk.base.model.UserDetails;
import com.valdano.android.sdk.base.model.networking.response.RedirectResponse;
import com.valdano.android.sdk.base.types.ErrorCode;
import com.valdano.android.sdk.data.api.ResponseCallback;
import com.valdano.android.sdk.data.internal.ErrorInfoInternal;
import com.valdano.android.sdk.data.rest.ServiceFactory;
import com.valdano.android.sdk.data.rest.service.ApiService;
import com.valdano.android.sdk.upi.UpiUtil;
import com.valdano.android.sdk.utils.CheckSumUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the payment job rests on: the checksum the gateway verifies and the UPI HMAC.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    /**
     * SHA-256 of the string's UTF-8 bytes, the reference both hashing tests compare against.
     */
    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void checksumIsSha256OfSaltPayloadAndPathWithTheSaltIndex() throws Exception {
        String checksum = CheckSumUtils.getCheckSumForNonTransaction("salt", "ZGF0YQ==", "/v3/debit", 2);
        // 64 hex digits are the 32-byte digest, then "###" and the salt index given as the last
        // argument.
        assertTrue(checksum, checksum.matches("[0-9a-f]{64}###2"));
        StringBuilder hex = new StringBuilder();
        // The expected input is salt, payload and path joined with no separator.
        for (byte b : sha256("saltZGF0YQ==/v3/debit")) {
            // & 0xff stops negative bytes sign-extending, and %02x keeps a leading zero, so byte
            // 0x0a gives "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex + "###2", checksum);
    }

    @Test
    public void hmacIsTheSha256OfThePipeMessageEncryptedWithTheToken() throws Exception {
        // 16 bytes, an AES-128 key.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        // computeHmac takes the key as Base64 text, so the raw bytes are encoded here.
        String token = Base64.encodeToString(key, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Decrypting the result and comparing it with the digest checks that computeHmac encrypts
        // the SHA-256 of the message with AES/ECB/PKCS5 under the token's key; the 32-byte digest
        // pads to 48 bytes of ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));

        // Registration: the four transaction parts are left out.
        String registration = UpiUtil.computeHmac(null, null, null, null, "com.app", "919876543210", token, "dev-1");
        // With the four transaction parts null, only package, phone number and device id are
        // joined with "|".
        assertArrayEquals(sha256("com.app|919876543210|dev-1"),
                cipher.doFinal(Base64.decode(registration, Base64.NO_WRAP)));

        // All seven parts, joined in order: amount, transaction id, both UPI addresses, package,
        // phone number, device id.
        String payment = UpiUtil.computeHmac("10.00", "T1", "a@upi", "b@upi", "com.app", "919876543210", token, "dev-1");
        assertArrayEquals(sha256("10.00|T1|a@upi|b@upi|com.app|919876543210|dev-1"),
                cipher.doFinal(Base64.decode(payment, Base64.NO_WRAP)));

        // A token that is no AES key gives no HMAC.
        assertNull(UpiUtil.computeHmac(null, null, null, null, "com.app", "919876543210",
                Base64.encodeToString(new byte[5], Base64.NO_WRAP), "dev-1"));
    }

    @Test
    public void aCodeTheSdkDoesNotKnowIsNoSuccess() {
        // from maps a code's name to its constant.
        assertEquals(com.valdano.android.sdk.base.enums.ResponseCode.SUCCESS,
                com.valdano.android.sdk.base.enums.ResponseCode.from("SUCCESS"));
        // A code the enum does not list gives null, as does a null code.
        assertNull(com.valdano.android.sdk.base.enums.ResponseCode.from("PAYMENT_PENDING"));
        assertNull(com.valdano.android.sdk.base.enums.ResponseCode.from(null));
        // the profile reply still tells a missing user apart from a known one
        assertTrue(new com.valdano.android.sdk.base.networking.response.ProfileResponse(true, null, "PAYMENT_PENDING").doesUserExist());
        // doesUserExist is true for the reply above, whose code from() does not know, and false
        // for this MERCHANT_USER_NOT_FOUND reply.
        assertTrue(!new com.valdano.android.sdk.base.networking.response.ProfileResponse(false, null, "MERCHANT_USER_NOT_FOUND").doesUserExist());
    }

    @Test
    public void thePayPageGetsTheGatewaysBase64TokenAsSent() {
        // The token holds "+", "/" and "=", which change meaning in a query string if passed raw.
        RedirectResponse redirect = new Gson().fromJson("{\"redirectURL\":\"/pay/T1\",\"params\":["
                + "{\"key\":\"token\",\"value\":\"ab+c/d==\"},{\"key\":\"amount\",\"value\":\"100\"}]}", RedirectResponse.class);
        // Uri decodes query values, so equal values show the token reaches the page as sent.
        Uri page = Uri.parse(redirect.getPayRedirectUrl("http://gateway.example") + redirect.getParamsString());
        assertEquals("ab+c/d==", page.getQueryParameter("token"));
        assertEquals("100", page.getQueryParameter("amount"));
    }

    @Test
    public void aNotModifiedReplyStillReachesTheCaller() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(304).message("Not Modified")
                .body(ResponseBody.create(null, "")).build()).build();
        // A one-slot array, so the anonymous callback can write the outcome.
        final String[] outcome = new String[1];
        new ServiceFactory(client, new Gson()).createService("http://127.0.0.1:9/", ApiService.class)
                .getUserDetails("http://127.0.0.1:9/v3/9876543210", new HashMap<String, String>())
                .enqueue(new ResponseCallback<UserDetails>() {
                    @Override
                    public void onSuccess(Response<UserDetails> response) {
                        outcome[0] = "success";
                    }

                    @Override
                    public void onFailure(ErrorInfoInternal errorInfo, ErrorCode errorCode, Response<?> response) {
                        outcome[0] = "failure";
                    }

                    @Override
                    public void onResponseError(ErrorInfoInternal errorInfo, Response<?> response) {
                        // Keeps the status code, so the check can tell which reply came.
                        outcome[0] = "error " + response.code();
                    }

                    @Override
                    public void onError(ErrorInfoInternal errorInfo, Throwable t) {
                        outcome[0] = "network";
                    }
                });
        // The callback is delivered on the main looper, so it is idled up to 200 times, sleeping
        // 10 ms between rounds, until an outcome is set.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A 304 goes to onResponseError, not to onSuccess.
        assertEquals("error 304", outcome[0]);
    }
}
