package com.valvavo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.model.storage.AppPreferences;

import java.util.ArrayList;

/** Singleton class to manage the InAppUpdate of the App */
public class InAppUpdateManager implements InstallStateUpdatedListener {
  /**
   * Created lazily by getInstance; every method that hands this object to the Play Core library
   * passes this static reference, so only one instance ever registers.
   */
  private static InAppUpdateManager instance;
  /**
   * Written from Play Core callbacks and read by UI code; nothing here synchronizes these flags.
   */
  public boolean updateAvailable = false;
  public boolean updateDownloaded;
  private ArrayList<UpdateStateListener> listeners;
  private AppUpdateManager appUpdateManager;
  private AppUpdateInfo appUpdateInfo;
  private boolean enabled = false;
  private boolean promptShown = false;

  private InAppUpdateManager() {}

  /**
   * Creates an instance of the InAppUpdateManager
   *
   * @param context Context object required by the AppUpdateManager
   * @return InAppUpdateManager instance
   */
  public static InAppUpdateManager getInstance(Context context) {
    // Double-checked creation. The AppUpdateManager is built only when the remote flag is on;
    // otherwise it is created later, on first use, by getAppUpdateManager.
    if (instance == null) {
      synchronized (InAppUpdateManager.class) {
        if (instance == null) {
          instance = new InAppUpdateManager();
          if (isEnabledByConfig()) {
            instance.appUpdateManager = instance.getAppUpdateManager(context);
          }
        }
      }
    }
    return instance;
  }

  /**
   * Subscribes to the InAppUpdate manager to receive updates
   *
   * @param context Context object for subscribing to the update notification
   */
  public void register(Context context) {
    // Both flags are cleared before the listener is added, so stale state from an earlier
    // registration is not reported before the fresh check answers.
    if (isEnabledByConfig()) {
      updateDownloaded = false;
      updateAvailable = false;
      getAppUpdateManager(context).registerListener(instance);
      markLaunchPromptDue(context);
      checkForUpdate(context);
    }
  }

  /**
   * Set the in app update manager enable state
   *
   * @param enabled The state to set for InAppUpdate
   */
  public void setEnabled(boolean enabled) {
    // The local flag can only be true while the remote config also enables the feature.
    if (isEnabledByConfig()) {
      this.enabled = enabled;
    } else {
      this.enabled = false;
    }
  }

  /** @return State of the enable flag for InApp update */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Singleton on the getAppUpdateManager
   *
   * @param context Context object for creating the instance of the AppUpdateManager
   * @return An instance of the AppUpdateManager
   */
  private synchronized AppUpdateManager getAppUpdateManager(Context context) {
    if (appUpdateManager == null) {
      // The application context is used so the cached manager does not hold on to an activity.
      appUpdateManager = AppUpdateManagerFactory.create(context.getApplicationContext());
    }
    return appUpdateManager;
  }

  /** Checks if an inapp drawer notification is to be shown */
  public void markLaunchPromptDue(Context context) {

    int inAppLaunchCount = AppHelper.getInAppLaunchCount(context);

    if (inAppLaunchCount >= 0
        && updateAvailable
        && isLaunchIntervalMet(context)) {

      int flag = LaunchConfig.Companion.getSecondFlag();
      int launchConfig =
          AppPreferences.getInstance(context).getIntOrDefault("launch_config", 0);
      // Masking with the flag and comparing to the same flag tests that this single bit is set.
      boolean iauDrawerShown = (launchConfig & flag) == LaunchConfig.Companion.getSecondFlag();

      if (iauDrawerShown) {
        promptShown = true;
      }
    }
  }

  /**
   * Checks if the current Launch count matches the available preconfigured launch interval
   *
   * @param context App context to get the current launch count
   * @return True if the current launch matches the interval value
   */
  private boolean isLaunchIntervalMet(Context context) {
    int currLaunchCount = AppHelper.getLaunchCount(context);
    int startLaunchCount = AppHelper.getInAppLaunchCount(context);
    // -1 means no start count has been stored yet, so no interval can match.
    if (startLaunchCount == -1) return false;

    int runForTimes = currLaunchCount - startLaunchCount;

    // Ex: 0-1-2
    String launchInterval = getLaunchInterval();
    String intervalArr[] = launchInterval.split("-");
    for (int index = 0; index < intervalArr.length; index++) {
      int interval = AppHelper.parseIntSafe(intervalArr[index]);

      if (runForTimes == (interval - 1)) return true;
    }

    return false;
  }

  private String getLaunchInterval() {
    return PromotionalMessagesConfig.getPromotionalStorage()
        .getStringOrDefault("iau_launch_interval", "0");
  }

  public static String getDrawerText() {
    return PromotionalMessagesConfig.getPromotionalStorage()
        .getStringOrDefault("iau_drawer_text", "Update Available");
  }

  public static String getPopupHead() {
    return PromotionalMessagesConfig.getPromotionalStorage()
        .getStringOrDefault("iau_pop_head", "Update your app from here");
  }

  public static String getPopupText() {
    return PromotionalMessagesConfig.getPromotionalStorage()
        .getStringOrDefault("iau_pop_text", "Tap here and look for “Update app” option.");
  }

  public boolean isPromptShown() {
    return promptShown;
  }

  public void resetPromptShown() {
    this.promptShown = false;
  }

  /**
   * Determines if the feature is enabled based on remote configuration parameter
   *
   * @return boolean value of the enable flag
   */
  public static boolean isEnabledByConfig() {
    // Only the exact string "1" enables the feature; a missing key falls back to "0" and disables
    // it.
    return "1"
        .equals(
            MobileAppsConfig.getMobileAppsStorage()
                .getStringOrDefault("configuration", "iau_enabled", "0"));
  }

  /**
   * Sends a check for app update
   *
   * @param context Context object required by the AppUpdateManager to check for the update status
   */
  public void checkForUpdate(final Context context) {
    if (!isEnabledByConfig()) return;

    Task<AppUpdateInfo> appUpdateInfoTask = getAppUpdateManager(context).getAppUpdateInfo();

    appUpdateInfoTask
        .addOnSuccessListener(
            new OnSuccessListener<AppUpdateInfo>() {
              @Override
              public void onSuccess(AppUpdateInfo appUpdateInfo) {

                Logger.log(
                    new String[] {
                      "IAU",
                      "Update Availability:"
                          + describeAvailability(appUpdateInfo.updateAvailability())
                          + "Install Status:"
                          + describeInstallStatus(appUpdateInfo.installStatus())
                    });

                // Only flexible updates are acted on. Available-but-immediate-only updates fall
                // through to the other branches.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                  // Update available
                  setUpdateInfo(appUpdateInfo);
                  updateAvailable = true;
                  // The start count is stored only once per pending update, so later checks do not
                  // push the interval window forward.
                  if (AppHelper.getInAppLaunchCount(context) == -1) {
                    AppHelper.saveInAppLaunchCount(context, AppHelper.getLaunchCount(context));
                  }
                  // Re-run here because the check in register ran before updateAvailable could be
                  // true.
                  markLaunchPromptDue(context);
                  notifyListeners(UpdateState.UPDATE_AVAILABLE);

                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                  // Update downloaded
                  updateDownloaded = true;
                  updateAvailable = false;
                  notifyListeners(UpdateState.UPDATE_DOWNLOADED);

                } else {
                  updateAvailable = false;
                  updateDownloaded = false;
                  notifyListeners(UpdateState.UPDATE_NOT_AVAILABLE);
                }
              }
            })
        .addOnFailureListener(
            new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Logger.log(new String[] {"IAU", e.getMessage()});
              }
            });
  }

  /**
   * Sets AppUpdateInfo to the instance of the InAppUpdateManager
   *
   * @param appUpdateInfo AppUpdateInfo object for caching the result of the update check
   */
  private void setUpdateInfo(AppUpdateInfo appUpdateInfo) {
    if (isEnabledByConfig()) {
      this.instance.appUpdateInfo = appUpdateInfo;
    }
  }

  /**
   * Starts installation of the update when the update is downloaded
   *
   * @param context Reference to the activity or application context used to complete the update
   */
  public void completeUpdate(final Context context) {
    // Asks Play Core to install the downloaded update and restart the app; the success callback
    // does nothing.
    if (!isEnabledByConfig()) return;

    Task<Void> updateTask = getAppUpdateManager(context).completeUpdate();
    updateTask
        .addOnSuccessListener(
            new OnSuccessListener() {
              @Override
              public void onSuccess(Object o) {
                handleCompleteSuccess((Void) o);
              }

              public void handleCompleteSuccess(Void aVoid) {}
            })
        .addOnFailureListener(
            new OnFailureListener() {
              @Override
              public void onFailure(Exception e) {
                Logger.log(e);
                Toast.makeText(context, "Could not download the update at this time", Toast.LENGTH_SHORT)
                    .show();
              }
            });
  }

  public void startUpdateFlow(Activity activity, int requestCode) {

    // Clears the local enable flag before any other check, so it is false even when the flow does
    // not start.
    setEnabled(false);

    if (!isEnabledByConfig()) return;

    // A finished download goes straight to install; otherwise the cached info from the last
    // successful check is needed to start the flexible download.
    if (isUpdateDownloaded()) {
      completeUpdate(activity);
    } else if (appUpdateInfo == null) {
      Toast.makeText(activity, "Could not update Fablane at this time", Toast.LENGTH_LONG).show();
    } else
      try {
        getAppUpdateManager(activity)
            .startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, requestCode);
      } catch (IntentSender.SendIntentException e) {
        Logger.log(e);
      }
  }

  /** @return Flag indicating if an update is available to be downloaded */
  public boolean isUpdateAvailable() {
    return updateAvailable;
  }

  /** @return Flag indicating if the update is downloaded */
  public boolean isUpdateDownloaded() {
    return updateDownloaded;
  }

  /**
   * Adds a UpdateStateListener to the list
   *
   * @param listener UpdateStateListener object for managing the update progress
   */
  public void addListener(UpdateStateListener listener) {
    if (isEnabledByConfig()) {
      // The list is created on first add; listeners are kept until removeListener, so callers must
      // remove them to avoid holding them.
      if (listeners == null) listeners = new ArrayList<>();
      listeners.add(listener);
    }
  }

  /**
   * Removes the UpdateStateListener from the list
   *
   * @param listener UpdateStateListener object for managing the update progress
   */
  public void removeListener(UpdateStateListener listener) {
    if (listeners != null && !listeners.isEmpty()) listeners.remove(listener);
  }

  /**
   * Send a notification to the listeners that are managing the progress of the update process
   *
   * @param state UpdateState enum objects that models the possible states of the update process
   */
  public void notifyListeners(UpdateState state) {
    if (isEnabledByConfig() && listeners != null) {
      // Calling removeListener from inside onStateChanged changes the list during this loop and
      // throws ConcurrentModificationException.
      for (UpdateStateListener listener : listeners) listener.onStateChanged(state);
    }
  }

  /**
   * Listener calls the callback method with the current installation state
   *
   * @param state the current install state
   */
  @Override
  public void onStateUpdate(InstallState state) {
    handleInstallState(state);
  }

  public void handleInstallState(InstallState state) {
    int installState = state.installStatus();
    if (installState == InstallStatus.DOWNLOADED) {
      // The stored start count is cleared only when the application object exists, so the next
      // available update starts a new interval window.
      if (Valvavo.getInstance() == null) return;
      // Update downloaded; clear the stored start launch count
      AppPreferences.getInstance().remove("inapp_launch_count");
      updateDownloaded = true;
      updateAvailable = false;
      notifyListeners(UpdateState.UPDATE_DOWNLOADED);
    }
  }

  private String describeAvailability(@UpdateAvailability int updateAvailability) {
    switch (updateAvailability) {
      case UpdateAvailability.UPDATE_AVAILABLE:
        return "UPDATE_AVAILABLE";
      case UpdateAvailability.UPDATE_NOT_AVAILABLE:
        return "UPDATE_NOT_AVAILABLE";
      case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS:
        return "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS";
      default:
        return "UNKNOWN";
    }
  }

  private String describeInstallStatus(@InstallStatus int installStatus) {
    switch (installStatus) {
      case InstallStatus.PENDING:
        return "PENDING";
      case InstallStatus.DOWNLOADING:
        return "DOWNLOADING";
      case InstallStatus.INSTALLING:
        return "INSTALLING";
      case InstallStatus.INSTALLED:
        return "INSTALLED";
      case InstallStatus.FAILED:
        return "FAILED";
      case InstallStatus.CANCELED:
        return "CANCELED";
      case InstallStatus.DOWNLOADED:
        return "DOWNLOADED";
      case InstallStatus.REQUIRES_UI_INTENT:
        return "REQUIRES_UI_INTENT";
      default:
        return "UNKNOWN";
    }
  }

  public interface UpdateStateListener {
    void onStateChanged(UpdateState state);
  }

  public enum UpdateState {
    UPDATE_AVAILABLE,
    UPDATE_DOWNLOADED,
    UPDATE_NOT_AVAILABLE
  }
}
