/*
 * Serves as the base for the app's activities and does four jobs: permission requests, foreground
 * and background detection, a force-upgrade dialog, and screen analytics. Static flags shared by
 * every instance track window focus and back presses, so that onStop can tell leaving the app from
 * moving between its screens. On each start, the activity announces the return to the foreground
 * if needed, then builds currentScreen from the launching intent's referrer, then sends a
 * screen-load event. The referrer and bundle builders read currentScreen, so they expect onStart
 * or onNewIntent to have run first. Permission results go to the listener stored by the latest
 * requestPermissions call.
 */
package com.valvavo.android.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.valvavo.android.R;
import com.valvavo.android.analytics.MynacoEventTracker;
import com.valvavo.android.animation.FeatureFlags;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.DialogParams;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.Logger;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.ValvavoMainActivity;
import com.valvavo.android.view.activity.callbacks.AnalyticsTracker;
import com.valvavo.android.view.activity.callbacks.IntEventListener;
import com.valvavo.android.view.dialog.MessageDialog;
import com.valvavo.android.view.widget.render.PermissionDialogFragment;
import com.jalrafen.mynaco.builders.MynacoScreenBuilder;
import com.jalrafen.mynaco.builders.resultset.Referrer;
import com.jalrafen.mynaco.builders.resultset.Screen;
import com.jalrafen.mynaco.data.MynacoEvent;

import java.util.HashMap;
import java.util.UUID;

/**
 * <code>BaseActivity</code>
 * Base class for the app's activities. Handles permissions, foreground/background tracking
 * and screen analytics.
 */
public class BaseActivity extends AppCompatActivity implements AnalyticsTracker {

    /**
     * Static and shared by all activities. It starts true, so the first onStart in the process
     * goes through onDone and sends the foreground broadcast.
     */
    public static boolean sAppInBackground = true;
    protected MessageDialog forceUpgradeDialog;
    protected HashMap<String, MynacoEvent> pendingEvents = new HashMap<>();
    /**
     * Stops a second rationale dialog from opening while one round's denial is being handled. The
     * else branch of the result loop resets it.
     */
    private boolean rationaleShown = false;
    protected boolean isDestroyed;

    /**
     * currentScreen is rebuilt from the new intent's referrer. The force-upgrade check reads
     * getIntent(), which is the intent the activity already holds, not this argument.
     */
    @Override protected void onNewIntent(Intent intent) {
        onIntentRequested(intent);
        super.onNewIntent(intent);
        AppHelper.trackAppOpen(intent, this);
        if (!getIntent().hasExtra("is_force_upgrade")) {
            AppHelper.checkForceUpgrade(this);
        }
        Logger.logScreen(getClass().getSimpleName());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced unless the screen is large or the test flag is set.
        setRequestedOrientation(
            Valvavo.isLargeScreen || AppConstants.isTestMode ? getRequestedOrientation()
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An activity launched with the is_force_upgrade extra skips the check, so the upgrade
        // flow does not start the check again.
        if (!getIntent().hasExtra("is_force_upgrade")) {
            AppHelper.checkForceUpgrade(this);
        }
        Logger.logScreen(getClass().getSimpleName());
    }

    /**
     * @param typeIdentifier    - Use a integer to differentiate multiple permission requests.
     * @param requiredPermissions permissions to request
     * @param IntEventListener  - Use a IntEventListener instance to handle callbacks.
     */
    public void requestPermissions(final Object[] objects, final String[] requiredPermissions,
        final int typeIdentifier, final IntEventListener IntEventListener) {

        // When requests are disabled, nothing is stored and nothing is requested, so no result
        // callback will follow.
        if (!FeatureFlags.canRequestPermissions()) {
            return;
        }

        // These fields are overwritten by each call. onRequestPermissionsResult reads whichever
        // request was made last.
        permissionCallback = IntEventListener;
        permissionArgs = objects;
        ActivityCompat.requestPermissions(this, requiredPermissions, typeIdentifier);
    }

    /**
     * A positive click asks again with the same permissions and request code, so
     * onRequestPermissionsResult runs another round. A negative click only closes the dialog.
     */
    private void showPermissionRationale(final int typeIdentifier,
        final String[] requiredPermissions) {

        PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();

        permissionDialogFragment
            .setListener(new PermissionDialogFragment.PermissionListener() {

                @Override public void onPositiveClick() {
                    ActivityCompat.requestPermissions(BaseActivity.this, requiredPermissions,
                        typeIdentifier);
                }

                @Override public void onNegativeClick() {

                }
            });

        FragmentTransaction fragmentTransaction =
            getSupportFragmentManager().beginTransaction();
        // The empty tag means the dialog cannot be found by tag later. commitAllowingStateLoss
        // lets the commit go through even after the state is saved.
        fragmentTransaction.add(permissionDialogFragment, "");
        fragmentTransaction.commitAllowingStateLoss();
        // Set after the commit; the round's loop stops after this call, so no second rationale
        // dialog opens in the same round.
        rationaleShown = true;
    }

    /**
     * Use the permission callback object to handle permission results instead of
     * overriding this method. Permission denial is handled here as well.
     */
    @Override public void onRequestPermissionsResult(final int typeIdentifier,
        final String[] requiredPermissions, final int[] grantResults) {

        super.onRequestPermissionsResult(typeIdentifier, requiredPermissions,
            grantResults);

        // One denial is enough to take the denial path. For example, results of GRANTED and DENIED
        // call onIntEvent. Only when no result is denied does onIntEventWithArgs run with the
        // stored args, and that includes an empty results array.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {

                // At most one rationale opens for the round; the denial callback runs once, however
                // many permissions were requested.
                for (String permission : requiredPermissions) {
                    // Trace: on the first denial with a rationale, the dialog opens and the flag
                    // is set. If the retry is denied too, that permission hits the else branch,
                    // which clears the flag. With a single permission the loop then ends without a
                    // dialog, so the rationale appears at most every other denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                        && !rationaleShown) {
                        showPermissionRationale(typeIdentifier, requiredPermissions);
                        break;
                    } else {
                        rationaleShown = false;
                    }
                }
                // The denial callback gets only the request code, not the stored args.
                if (permissionCallback != null) {
                    permissionCallback.onIntEvent(typeIdentifier);
                }
                return;
            }
        }
        if (permissionCallback != null) {
            permissionCallback.onIntEventWithArgs(typeIdentifier, permissionArgs);
        }
    }

    /**
     * Returns true when the activity is finishing or has already been destroyed.
     */
    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed;
    }

    /**
     * The flag is set after super, so isFinishingOrDestroyed stays false until the end of
     * onDestroy. Recycling the content view tree releases its views, and System.gc only requests a
     * collection.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        this.isDestroyed = true;
        AppHelper.recycleViewTree(findViewById(android.R.id.content), true);
        System.gc();
    }

    /**
     * This method should be used to show the forced upgrade dialog in case of a app version change
     */
    public void showForceUpgradeDialog(String headerMessage, String message,
        boolean cancellable) {

        // Showing a fragment dialog on a finishing or destroyed activity is skipped entirely.
        if (isFinishing() || isDestroyed) {
            return;
        }

        // A blank message is replaced with default text, chosen by the cancellable argument.
        if (StringHelper.isBlank(message)) {
            if (cancellable) {
                message = "Sorry your App version is obsolete. Please upgrade to the latest version.";
            } else {
                message = "Upgrade to the latest version for a better experience";
            }
        }
        int NOTIFICATION_ID =
            cancellable ? 1018
                : 1023;
        DialogParams dialogparam = new DialogParams(NOTIFICATION_ID, headerMessage, null, message);
        dialogparam.setCancelable(!cancellable);
        dialogparam.setPositiveButtonText(getString(R.string.cancel));
        dialogparam.setNegativeButtonText(getString(R.string.update));
        dialogparam.setDialogType(3);
        // The field is never cleared, so only the first call on an instance shows a dialog. Later
        // calls do nothing, even after the dialog has been dismissed.
        if (forceUpgradeDialog == null) {
            forceUpgradeDialog = MessageDialog.newInstance(dialogparam);
            // show can throw, for example after the state is saved. The error is logged, and the
            // field keeps the dialog that was never shown.
            try {
                forceUpgradeDialog.show(getSupportFragmentManager(), dialogparam.getDialogTag());
            } catch (Exception e) {
                AppHelper.logException(
                    "Exception while displaying force upgrade dialog. Message from exception : "
                        + e.getMessage(), false);
            }
        }
    }

    /**
     * Whether the last window focus change gave the activity focus.
     */
    private static boolean sHasWindowFocus;

    /**
     * Set on back press so that the following focus loss is not taken as leaving the app.
     */
    private static boolean sBackPressedPending;

    /**
     * Records the window focus; a focus loss right after a back press is ignored.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        // The field is static, so the last focus change in any activity is what refresh sees when
        // an activity stops.
        sHasWindowFocus = hasFocus;

        // Trace: back on a secondary activity sets the pending flag, and that window then loses
        // focus. Focus is forced back to true, so its onStop does not count as leaving the app.
        if (sBackPressedPending && !hasFocus) {
            sBackPressedPending = false;
            sHasWindowFocus = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Marks a pending back press (except on the main activity) before handling it.
     */
    @Override public void onBackPressed() {
        if (!isFinishingOrDestroyed()) {
            // The main activity never sets the flag, so backing out of it counts as a focus loss
            // and can mark the app as in the background.
            sBackPressedPending = !(this instanceof ValvavoMainActivity);
            // Back is ignored between onPause and onResumeFragments. Queued fragment transactions
            // are run first, so the back stack that super pops includes them.
            if (!isPaused) {
                getSupportFragmentManager().executePendingTransactions();
                super.onBackPressed();
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        refresh();
    }

    @Override protected void onResumeFragments() {
        super.onResumeFragments();
        // Cleared here rather than in onResume, so back presses wait until the fragments have
        // resumed too.
        isPaused = false;
    }

    @Override protected void onResume() {
        super.onResume();
        // The analytics client is told about each resume and pause, always with the application
        // context.
        Valvavo.getMynACo(this).onResume(getApplicationContext());
    }

    @Override protected void onPause() {
        super.onPause();
        Valvavo.getMynACo(this).onPause(getApplicationContext());
        isPaused = true;
    }

    protected void notifyForeground() {
        // The broadcast is local to this process and reaches only receivers registered with
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(new Intent("com.valvavo.on_foreground"));
        Valvavo.setForeground(false);
    }

    protected void notifyBackground() {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(new Intent("com.valvavo.on_background"));
        Valvavo.setForeground(true);
    }

    /**
     * onDone must run before trackScreen so the foreground broadcast comes first.
     * onIntentRequested must also run before trackScreen, because trackScreen reads currentScreen.
     */
    @Override public void onStart() {
        super.onStart();
        onDone();
        onIntentRequested(getIntent());
        trackScreen();
    }

    /**
     * Stays true from onPause until onResumeFragments. onBackPressed reads it.
     */
    protected boolean isPaused;

    /**
     * Marks the app as in background when the window has no focus on stop.
     */
    private void refresh() {
        // When the app moves between its own activities, the next window has already taken focus
        // before the old one stops, so nothing happens. After the home button, no window has
        // focus, and the app is marked as in the background.
        if (!sHasWindowFocus) {
            sAppInBackground = true;
            notifyBackground();
        }
    }

    /**
     * Runs on every start but broadcasts only on the first start after refresh has marked the app
     * as in the background.
     */
    private void onDone() {
        if (sAppInBackground) {
            sAppInBackground = false;
            notifyForeground();
        }
    }

    /**
     * Sets only the name, which is the simple class name. The other Screen fields keep their
     * defaults.
     */
    public Screen buildScreen() {
        return new MynacoScreenBuilder().name(getClass().getSimpleName()).build();
    }

    /**
     * The next activity reads the _referrer_ key in onIntentRequested, which links the two
     * screens.
     */
    public Bundle buildReferrerBundle(MynacoEvent event) {
        Bundle args = new Bundle();
        args.putSerializable("_referrer_", buildEventReferrer(event));
        return args;
    }

    private void onIntentRequested(Intent intent) {
        // With a null intent, currentScreen is left as it was.
        if (intent == null) {
            return;
        }

        // A missing extra, or one that holds null, gives an empty Referrer.
        Referrer incomingReferrer = new Referrer();
        if (intent.hasExtra("_referrer_")) {
            incomingReferrer = (Referrer) intent.getSerializableExtra("_referrer_");
            if (incomingReferrer == null) {
                incomingReferrer = new Referrer();
            }
        }
        currentScreen = buildScreen();
        currentScreen.screenReferrer = incomingReferrer;
        // Each call gets a fresh hash. onStart calls this too, so returning to an activity gives
        // its screen a new hash.
        currentScreen.screenReferrer.currentScreenHash = UUID.randomUUID().toString();
    }

    protected Screen currentScreen;

    /**
     * Subclasses override this to return false and suppress the screen-load event.
     */
    public boolean shouldTrackScreen() {
        return true;
    }

    protected void trackScreen() {
        if (shouldTrackScreen()) {
            // The referrer's screen name is sent as the previous screen. It is null for a screen
            // opened without a referrer.
            MynacoEventTracker.sendScreenLoad(currentScreen.screenName,
                currentScreen.screenReferrer.screenName, null, null, null, currentScreen, this);
        }
    }

    public Referrer buildCurrentReferrer() {
        Referrer referrer = new Referrer();
        referrer.screenName = currentScreen.screenName;
        referrer.screenType = currentScreen.screenType;
        referrer.screenUrl = currentScreen.url;
        // This screen's own hash becomes the previousScreenHash of the next screen, which links
        // the chain in order.
        referrer.previousScreenHash = currentScreen.screenReferrer.currentScreenHash;
        return referrer;
    }

    public Referrer buildEventReferrer(MynacoEvent event) {
        Referrer referrer = buildCurrentReferrer();

        // A null event gives the plain current-screen referrer.
        if (event != null) {
            if (event.widget != null) {
                referrer.widgetType = event.widget.type;
                referrer.widgetName = event.widget.name;
                referrer.widgetHorizontalPosition = String.valueOf(event.widget.h_position);
                referrer.widgetVerticalPosition = String.valueOf(event.widget.v_position);
                // Only the first entity of the data set is used.
                if (event.widget.dataSet != null && event.widget.dataSet.entities != null
                    && event.widget.dataSet.entities.size() > 0) {
                    referrer.widgetEntityId = event.widget.dataSet.entities.get(0).entityId;
                    referrer.widgetEntityName = event.widget.dataSet.entities.get(0).entityName;
                    referrer.widgetEntityType = event.widget.dataSet.entities.get(0).entityType;
                }
            }

            // handle included sub widget info
            if (event.widgetItems != null) {
                referrer.subWidgetType = event.widgetItems.type;
                referrer.subWidgetName = event.widgetItems.name;
                // A null position stays null instead of becoming the string "null".
                referrer.subWidgetHorizontalPosition =
                    event.widgetItems.h_position != null ? String.valueOf(event.widgetItems.h_position)
                        : null;
                referrer.subWidgetVerticalPosition =
                    event.widgetItems.v_position != null ? String.valueOf(event.widgetItems.v_position)
                        : null;

                if (event.widgetItems.dataSet != null && event.widgetItems.dataSet.entities != null
                    && event.widgetItems.dataSet.entities.size() > 0) {
                    referrer.subWidgetEntityId = event.widgetItems.dataSet.entities.get(0).entityId;
                    referrer.subWidgetEntityName =
                        event.widgetItems.dataSet.entities.get(0).entityName;
                    referrer.subWidgetEntityType =
                        event.widgetItems.dataSet.entities.get(0).entityType;

                    // also include the sub widget position from the data set, if possible.
                    if (event.widgetItems.dataSet.entities.get(0).entityAttributes != null
                        && (StringHelper.isBlank(referrer.subWidgetHorizontalPosition)
                        && StringHelper.isBlank(referrer.subWidgetVerticalPosition))) {
                        // This fallback runs only when both positions are blank. A key that is
                        // present but maps to null becomes the string "null" through
                        // String.valueOf.
                        referrer.subWidgetHorizontalPosition =
                            event.widgetItems.dataSet.entities.get(0).entityAttributes.containsKey(
                                "h_position") ? String.valueOf(
                                event.widgetItems.dataSet.entities.get(0).entityAttributes.get(
                                    "h_position")) : null;
                        referrer.subWidgetVerticalPosition =
                            event.widgetItems.dataSet.entities.get(0).entityAttributes.containsKey(
                                "v_position") ? String.valueOf(
                                event.widgetItems.dataSet.entities.get(0).entityAttributes.get(
                                    "v_position")) : null;
                    }
                }
            }

            // A blank label leaves the referrer's label unset.
            if (!StringHelper.isBlank(event.label)) referrer.label = event.label;
        }

        return referrer;
    }

    // LISTENER METHODS FOR ANALYTICS TRACKER

    @Override public Screen currentScreen() {
        // Before onStart, this returns a fresh name-only screen and does not store it.
        return currentScreen == null ? buildScreen() : currentScreen;
    }

    @Override public Referrer createReferrer(MynacoEvent event) {
        return buildEventReferrer(event);
    }

    /**
     * The application context is passed so the send does not hold on to this activity.
     */
    @Override public void track(MynacoEvent event) {
        MynacoEventTracker.sendEvent(event, getApplicationContext());
    }

    @Override public Bundle createBundle(MynacoEvent event) {
        return buildReferrerBundle(event);
    }

    /**
     * Set together with permissionCallback in requestPermissions and passed back only on full
     * grant.
     */
    protected Object[] permissionArgs;
    private IntEventListener permissionCallback;

}
