package com.valvavo.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.stub.BackendServer;
import com.valvavo.switchmanager.SwitchManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The downloads the remote config names, in a process of their own: the downloader and the app's
 * local broadcasts are process-wide, so the home screens of other tests in one process would hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // clips go out at 8 KB a second (16 s for the whole clip), so the leave comes while it is under way, on a slow machine too
        System.setProperty("stub.media.rate", "8192");
        server = new BackendServer().start(0);
        AppConstants.setServerHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theConfigsDownloadsStopInTheBackgroundAndGoOnFromTheirByteInTheForeground() throws Exception {
        SwitchManager.getInstance("mobileapps").loadSwitches(null);
        await(() -> MobileAppsConfig.getMobileAppsStorage().getString("configuration", "login_video", null) != null);

        // The home screen starts the downloads that the config names for the login screen.
        ActivityController<ValvavoMainActivity> home = Robolectric.buildActivity(ValvavoMainActivity.class).setup().windowFocusChanged(true);
        File clip = new File(AppConstants.downloadDirectory, "login_video");
        await(() -> clip.length() > 0 && DownloadFiles.getImageFile("login") != null);

        // The user leaves the app: the clip stops where it is.
        home.pause().windowFocusChanged(false).stop();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        long kept = clip.length();
        Thread.sleep(700);
        assertEquals(kept, clip.length());
        assertTrue(kept < 128 * 1024);

        // Back in the app, it goes on from the byte it had and ends whole.
        home.restart().resume().windowFocusChanged(true);
        await(() -> clip.length() == 128 * 1024 && server.records("download").size() == 2);
        assertNull(server.records("download").get(0).body);
        assertTrue(server.records("download").get(1).body.matches("bytes=[1-9]\\d*-"));
        assertNotNull(DownloadFiles.getVideoFile("login"));
    }
}
