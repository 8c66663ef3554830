package com.valvavo.android.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valvavo.android.R;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.stub.BackendServer;
import com.valvavo.switchmanager.SwitchManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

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

    /** A link opens the login before any switch feed: the form checks with the messages that came in since. */
    @Test
    public void theLoginFormChecksWithTheMessagesThatCameInAfterItOpened() throws Exception {
        SwitchManager.getInstance("mobileapps").clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValvavoAuthActivity.class);
        intent.putExtra("fragName", ValvavoMainLoginFragment.class.getName());
        Activity a = Robolectric.buildActivity(ValvavoAuthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        boolean[] ready = {false};
        SwitchManager.getInstance("mobileapps").loadSwitches(() -> ready[0] = true);
        for (int i = 0; i < 200 && !(ready[0] && RemoteConfig.getInstance(a).getMessages().getPassword() != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        a.findViewById(R.id.btn_login_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteConfig.getInstance(a).getMessages().getEmail().getLabel() + " : "
                + RemoteConfig.getInstance(a).getMessages().getEmail().getEmailValidation().getRequiredMessage(),
                ShadowToast.getTextOfLatestToast());
    }
}
