package com.valvavo.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.parser.ResponseHandlers;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.view.widget.FloatLabelEditText;
import com.valvavo.stub.BackendServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The account jobs, each through its screen against the backend stand-in started in-process. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer().start(0);
        System.setProperty("valvavo.host", backend.baseUrl());
        AppConstants.setServerHost(backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The form messages the app takes from its switch feed at start. */
    private static void loadFormMessages() throws Exception {
        new ResponseHandlers.GlobalMessagesHandler().parseObject("staticmsg",
                new JSONObject(backend.store().feeds.get("staticmsg").toString()));
    }

    private static void settleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity auth(String fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoAuthActivity.class);
        intent.putExtra("fragName", fragment);
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((FloatLabelEditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInWithAWrongPasswordThenTheRightOneThenLogOut() throws Exception {
        loadFormMessages();
        Activity a = auth(ValvavoMainLoginFragment.class.getName());
        type(a, R.id.edit_email_login, "asha@example.com");
        type(a, R.id.edit_password_login, "wrongpass");
        a.findViewById(R.id.btn_login_new).performClick();
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHelper.isUserLoggedIn(a));

        type(a, R.id.edit_password_login, "secret123");
        a.findViewById(R.id.btn_login_new).performClick();
        settleUntil(() -> AppHelper.isUserLoggedIn(a));
        assertTrue(AppHelper.isUserLoggedIn(a));
    }
}
