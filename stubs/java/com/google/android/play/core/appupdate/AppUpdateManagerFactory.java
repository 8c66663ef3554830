/* Stand-in for Google Play Core (not served): no Play Store on this host, so no update is ever offered. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    /** A manager with no store behind it: no update is available and none can be installed. */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(), null);
            }

            @Override
            public Task<Void> completeUpdate() {
                return new Task<>(null, new IllegalStateException("No downloaded update to install"));
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                return false;
            }
        };
    }
}
