/*
 * Runs TransactionActivity under Robolectric against GatewayStub, a local server started once per
 * class that records each transaction's path, headers and body and serves the pay page. Each test
 * builds a signed request as merchant code would, binds the real TransactionService so the
 * activity can connect to it, and waits until the web view is sent the pay page's URL. The page's
 * part is then played by calling the JavaScript bridge objects directly: completion, back
 * requests, UPI registration and challenges, SMS. Outcomes are read from the activity's result
 * code and its "key_txn_result" extra, and bridge replies from the "javascript:" URLs the SDK
 * sends to the web view.
 */
package com.valdano.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.valdano.android.sdk.api.PhonePe;
import com.valdano.android.sdk.api.builders.TransactionRequestBuilder;
import com.valdano.android.sdk.base.model.TransactionRequest;
import com.valdano.android.sdk.bridge.BridgeHandler;
import com.valdano.android.sdk.ui.debit.views.TransactionActivity;
import com.valdano.android.sdk.ui.service.TransactionService;
import com.valdano.android.sdk.ui.sms.SmsFlowBridge;
import com.valdano.android.sdk.utils.CheckSumUtils;
import com.valdano.stub.GatewayStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debit job through TransactionActivity against the gateway stand-in: the request the app
 * built goes out with the SDK's headers, the pay page is loaded, and its completion (or the back
 * confirmation) ends the activity with the result the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionFlowTest {

    /**
     * Static, so its transaction list grows across tests; each test reads the last entry.
     */
    private static GatewayStub gateway;
    private Application app;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system choose a free port.
        gateway = new GatewayStub().start(0);
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Repeated in every test, before init, because each test has its own Application.
        gateway.pointSdk();
        PhonePe.init(app);
    }

    /** What the merchant side hands the app: the encoded order and its checksum for the path. */
    private static TransactionRequest request(String txnId, long amount, String path) {
        // The order the gateway reads: transaction id, amount and mobile number as JSON.
        String order = "{\"transactionId\":\"" + txnId + "\",\"amount\":" + amount + ",\"mobileNumber\":\"9876543210\"}";
        // NO_WRAP keeps the Base64 on one line, the same text the checksum is taken over.
        String data = Base64.encodeToString(order.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The checksum covers the encoded data and the path; a null path is signed as "/v3/debit"
        // while the builder is still given null.
        String checksum = CheckSumUtils.getCheckSumForNonTransaction(GatewayStub.SALT_KEY, data,
                path == null ? "/v3/debit" : path, GatewayStub.SALT_INDEX);
        return new TransactionRequestBuilder().setData(data).setChecksum(checksum).setUrl(path).build();
    }

    private TransactionActivity launch(TransactionRequest request) throws Exception {
        Intent intent = PhonePe.getTransactionIntent(app, request);
        // The activity binds TransactionService; registering this binder makes bindService hand
        // back the real service.
        TransactionService service = Robolectric.setupService(TransactionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TransactionService.class), service.onBind(null));
        ActivityController<TransactionActivity> controller = Robolectric.buildActivity(TransactionActivity.class, intent);
        // setup runs create, start and resume, which start the request.
        return controller.setup().get();
    }

    private static ShadowWebView webView(Activity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webviewId));
    }

    /** Runs the main looper until the web view was sent a URL (page or javascript call) starting with prefix. */
    private static String awaitPage(Activity activity, String prefix) throws Exception {
        // Up to 200 rounds of idling the main looper with a 25 ms sleep, about five seconds, so
        // replies from worker threads can post their loads.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = webView(activity).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(25);
        }
        // Shows the last URL seen, to tell a wrong page from none at all.
        throw new AssertionError("page not loaded: " + webView(activity).getLastLoadedUrl());
    }

    /** Acts as the loaded page: reads its result and calls the bridge with it, as its Done does. */
    private static void completeOnPage(Activity activity, String url) throws Exception {
        String html;
        // Fetches the page from the gateway itself, since the shadow web view only records the
        // URLs it is sent.
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes next() return the whole stream.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The non-greedy group takes only the first result script's JSON.
        Matcher m = Pattern.compile("<script id=\"result\" type=\"application/json\">(.*?)</script>").matcher(html);
        assertTrue(html, m.find());
        ((BridgeHandler) webView(activity).getJavascriptInterface("NativeNPCI")).onTransactionComplete(m.group(1));
        // Idles so the completion posted to the main thread runs and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debitIsSentWithTheAppsRequestAndEndsNotPaid() throws Exception {
        TransactionRequest request = request("TXN-NOTPAID", 49900, null);
        TransactionActivity activity = launch(request);
        // The prefix includes "?token=", so the pay page must come with the gateway's token.
        String url = awaitPage(activity, gateway.baseUrl() + "/pay/TXN-NOTPAID?token=");

        // The last recorded transaction is the one this test made.
        GatewayStub.Txn txn = gateway.transactions().get(gateway.transactions().size() - 1);
        assertEquals("/v3/debit", txn.path);
        // The request's Base64 data goes out unchanged in the body's "request" field.
        assertEquals(request.getData(), txn.body.get("request").getAsString());
        // The app's checksum goes in X-VERIFY for the gateway to check.
        assertEquals(request.getChecksum(), txn.headers.get("X-VERIFY"));
        assertEquals("phonepe_android_sdk", txn.headers.get("X-CHANNEL-ID"));
        assertEquals("valvavo-android", txn.headers.get("X-APP-ID"));
        assertEquals(app.getPackageName(), txn.headers.get("X-MERCHANT-APP-ID"));
        assertEquals("0.5.10", txn.headers.get("X-SOURCE-VERSION"));
        assertTrue(txn.body.has("sdkContext"));

        completeOnPage(activity, url);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The gateway was never marked paid, so the result reports PAYMENT_PENDING, yet the result
        // code is still RESULT_OK.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("key_txn_result").contains("PAYMENT_PENDING"));
        assertFalse(gateway.isPaid("TXN-NOTPAID"));
    }

    @Test
    public void paymentTheGatewayTookEndsWithSuccess() throws Exception {
        TransactionActivity activity = launch(request("TXN-PAID", 120000, null));
        String url = awaitPage(activity, gateway.baseUrl() + "/pay/TXN-PAID");
        // Marked paid after the page loaded and before the page reports done.
        gateway.setPaid("TXN-PAID");

        completeOnPage(activity, url);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The quotes make sure SUCCESS is the JSON value itself.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("key_txn_result").contains("\"SUCCESS\""));
    }

    @Test
    public void pageReportingUserCancelEndsCanceled() throws Exception {
        TransactionActivity activity = launch(request("TXN-PAGECANCEL", 700, null));
        awaitPage(activity, gateway.baseUrl() + "/pay/TXN-PAGECANCEL");
        ((BridgeHandler) webView(activity).getJavascriptInterface("NativeNPCI"))
                .onTransactionComplete("{\"status\":\"USER_CANCEL\"}");
        // Runs the posted completion.
        shadowOf(Looper.getMainLooper()).idle();
        // USER_CANCEL gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The page's JSON reaches the app unchanged.
        assertEquals("{\"status\":\"USER_CANCEL\"}", shadowOf(activity).getResultIntent().getStringExtra("key_txn_result"));
    }

    @Test
    public void okAtTheBackConfirmationCancels() throws Exception {
        TransactionActivity activity = launch(request("TXN-BACK", 5000, null));
        awaitPage(activity, gateway.baseUrl() + "/pay/TXN-BACK");

        // On a debit, back asks for confirmation first.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button confirms leaving.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("key_txn_result").contains("USER_CANCEL"));
    }

    @Test
    public void backHandling() throws Exception {
        // CANCEL at the confirmation keeps the payment going.
        TransactionActivity debit = launch(request("TXN-STAY", 5000, null));
        awaitPage(debit, gateway.baseUrl() + "/pay/TXN-STAY");
        debit.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses and the activity stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(debit.isFinishing());

        // A page that asked for back presses gets them, and nothing ends.
        ((BridgeHandler) webView(debit).getJavascriptInterface("NativeNPCI"))
                .onJSLoadStateChanged("ctx", "{\"sendBackRequest\":true}", "onLoad");
        // Runs the load-state change so the page's sendBackRequest flag is in force.
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag set, back is passed to the page instead of ending anything.
        debit.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is told through an eventBridge javascript call.
        assertTrue(webView(debit).getLastLoadedUrl(), webView(debit).getLastLoadedUrl().startsWith("javascript:eventBridge("));
        assertTrue(webView(debit).getLastLoadedUrl().contains("BACK_PRESSED"));
        assertFalse(debit.isFinishing());

        // A request that is no debit (linking an account) cancels at once, without asking.
        TransactionActivity link = launch(request("LINK-1", 0, "/v3/link"));
        awaitPage(link, gateway.baseUrl() + "/pay/LINK-1");
        // On a link request, back ends the activity with no dialog.
        link.onBackPressed();
        assertTrue(link.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(link).getResultCode());
    }

    @Test
    public void rejectedDebitShowsRetry() throws Exception {
        TransactionRequest good = request("TXN-BAD", 100, null);
        TransactionRequest tampered = new TransactionRequestBuilder().setData(good.getData())
                .setChecksum(CheckSumUtils.getCheckSumForNonTransaction("wrong-salt", good.getData(), "/v3/debit", 1)).build();
        TransactionActivity activity = launch(tampered);
        // Waits for the error view, since the rejection arrives from the gateway on another
        // thread.
        for (int i = 0; i < 200 && activity.findViewById(R.id.error_container).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_button_retry).getVisibility());
        // The activity stays open so the user can retry.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageBridgesReachTheUpiSignerThroughTheService() throws Exception {
        TransactionActivity activity = launch(request("TXN-UPI", 100, null));
        awaitPage(activity, gateway.baseUrl() + "/pay/TXN-UPI");
        BridgeHandler npci = (BridgeHandler) webView(activity).getJavascriptInterface("NativeNPCI");
        // The same 16-byte AES key as in PaymentRulesTest, in Base64.
        String token = Base64.encodeToString("0123456789abcdef".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // A challenge before registering cannot be signed.
        npci.getChallenge("ctx0", "{\"data\":\"INITIAL\"}", "onChallenge0");
        // Before registration, the challenge reply carries GET_CHALLENGE_ERROR.
        String refused = awaitPage(activity, "javascript:onChallenge0(");
        assertTrue(refused, refused.contains("GET_CHALLENGE_ERROR"));

        // Registers with the key and phone number.
        npci.registerApp("ctx1", "{\"key\":\"" + token + "\",\"phoneNumber\":\"9876543210\"}", "onRegister");
        String registered = awaitPage(activity, "javascript:onRegister(");
        assertTrue(registered, registered.contains("registered") && registered.contains("true"));

        // A new callback name: "javascript:onChallenge0(" does not start with
        // "javascript:onChallenge(", so the earlier reply cannot match.
        npci.getChallenge("ctx2", "{\"data\":\"INITIAL\"}", "onChallenge");
        String signed = awaitPage(activity, "javascript:onChallenge(");
        assertTrue(signed, signed.contains("challenge"));
        assertFalse(signed, signed.contains("GET_CHALLENGE_ERROR"));
    }

    @Test
    public void registeringWithoutAKeyIsAnsweredWithAnError() throws Exception {
        TransactionActivity activity = launch(request("TXN-NOKEY", 100, null));
        awaitPage(activity, gateway.baseUrl() + "/pay/TXN-NOKEY");
        BridgeHandler npci = (BridgeHandler) webView(activity).getJavascriptInterface("NativeNPCI");

        // The payload has no "key" field.
        npci.registerApp("ctx1", "{\"phoneNumber\":\"9876543210\"}", "onRegister");
        String answer = awaitPage(activity, "javascript:onRegister(");
        assertTrue(answer, answer.contains("REGISTER_APP_ERROR"));
    }

    @Test
    public void anSmsWithoutASimChoiceIsAnsweredWithAnError() throws Exception {
        // SEND_SMS is granted first.
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS);
        TransactionActivity activity = launch(request("TXN-SMS", 100, null));
        awaitPage(activity, gateway.baseUrl() + "/pay/TXN-SMS");
        SmsFlowBridge sms = (SmsFlowBridge) webView(activity).getJavascriptInterface("SMSManager");

        // The payload names no SIM selection mode.
        sms.sendSMS("ctx1", "{\"phoneNumber\":\"9876543210\",\"message\":\"VERIFY 1234\"}", "onSms");
        String answer = awaitPage(activity, "javascript:onSms(");
        assertTrue(answer, answer.contains("Invalid SIM Selection Mode"));
    }

    @Test
    public void linkingAWalletRegistersTheUserAtTheGateway() throws Exception {
        TransactionActivity activity = launch(request("LINK-2", 0, "/v3/link"));
        String url = awaitPage(activity, gateway.baseUrl() + "/pay/LINK-2");
        completeOnPage(activity, url);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        final com.valdano.android.sdk.base.model.UserDetails[] found = new com.valdano.android.sdk.base.model.UserDetails[1];
        // Signed over an empty payload and the phone's path.
        PhonePe.fetchPhonePeUserDetails("9876543210", GatewayStub.checksum("", "/v3/9876543210"),
                new com.valdano.android.sdk.api.listeners.DataListener<com.valdano.android.sdk.base.model.UserDetails>() {
                    @Override
                    public void onSuccess(com.valdano.android.sdk.base.model.UserDetails data) {
                        found[0] = data;
                    }

                    @Override
                    public void onFailure(com.valdano.android.sdk.base.model.ErrorInfo error) {
                        // A failure fails the test from inside the callback.
                        throw new AssertionError(error.toString());
                    }
                });
        // Polls the main looper until the details arrive.
        for (int i = 0; i < 200 && found[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the link, the gateway reports this user as existing.
        assertTrue(String.valueOf(found[0]), found[0].doesUserExist());
    }

    @Test
    public void onlyTheReturnPageItselfEndsThePgPayment() throws Exception {
        // PgPaymentService is bound the same way as TransactionService above.
        com.valdano.phonepecore.ui.service.PgPaymentService service =
                Robolectric.setupService(com.valdano.phonepecore.ui.service.PgPaymentService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app,
                com.valdano.phonepecore.ui.service.PgPaymentService.class), service.onBind(null));
        String page = gateway.baseUrl() + "/pay/PG-1";
        Activity activity = Robolectric.buildActivity(com.valdano.phonepecore.ui.activity.PaymentWebView.class,
                com.valdano.phonepecore.ui.activity.PaymentWebView.createIntent(app, page)).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(com.valdano.phonepecore.R.id.webview);

        // The end page only appears as a query value here, so the activity stays open.
        shadowOf(web).getWebViewClient().onPageStarted(web, page + "/bank?back=" + page + "/end", null);
        assertFalse(activity.isFinishing());
        // Reaching the end page itself finishes the activity.
        shadowOf(web).getWebViewClient().onPageStarted(web, page + "/end", null);
        assertTrue(activity.isFinishing());
    }
}
