/*
 * Stand-in for Play's in-app update (app-update): the app store is not rebuilt here. By default the
 * installed version (the manifest's versionCode) is the newest. Once the store side publishes a
 * newer version code (publish), that update is available with the types the store allows.
 * Starting an immediate flow leaves it in progress; starting a flexible one leaves it downloaded;
 * completeUpdate installs it.
 */
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    /** The store's update screen. */
    public static final String ACTION_UPDATE = "com.google.android.play.core.UPDATE";
    public static final String EXTRA_UPDATE_TYPE = "update_type";

    private static final String PUBLISHED = "published_version";
    private static final String INSTALLED = "installed_version";
    private static final String ALLOWED = "allowed_types";
    private static final String FLOW = "started_flow";

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Host side: the store publishes versionCode, allowing the given update types (all if none). */
    public static void publish(Context context, int versionCode, int... allowedUpdateTypes) {
        int allowed = allowedUpdateTypes.length == 0 ? ~0 : 0;
        for (int type : allowedUpdateTypes) {
            allowed |= 1 << type;
        }
        store(context).edit().putInt(PUBLISHED, versionCode).putInt(ALLOWED, allowed).remove(FLOW).apply();
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("play_store", Context.MODE_PRIVATE);
    }

    private int installedVersionCode() {
        try {
            int fromStore = store(context).getInt(INSTALLED, 0);
            return Math.max(fromStore, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        SharedPreferences store = store(context);
        int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        int installStatus = InstallStatus.UNKNOWN;
        if (store.getInt(PUBLISHED, 0) > installedVersionCode()) {
            int flow = store.getInt(FLOW, -1);
            if (flow == AppUpdateType.IMMEDIATE) {
                availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
            } else if (flow == AppUpdateType.FLEXIBLE) {
                installStatus = InstallStatus.DOWNLOADED;
            } else {
                availability = UpdateAvailability.UPDATE_AVAILABLE;
            }
        }
        return Tasks.forResult(new AppUpdateInfo(availability, installStatus, store.getInt(ALLOWED, 0)));
    }

    /** Opens the store's update screen through the launcher. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo,
                                            ActivityResultLauncher<IntentSenderRequest> launcher,
                                            AppUpdateOptions options) {
        Intent screen = new Intent(ACTION_UPDATE).putExtra(EXTRA_UPDATE_TYPE, options.appUpdateType);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE);
        launcher.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
        store(context).edit().putInt(FLOW, options.appUpdateType).apply();
        return true;
    }

    /** Installs the update, which makes the published version the installed one. */
    public Task<Void> completeUpdate() {
        SharedPreferences store = store(context);
        store.edit().putInt(INSTALLED, store.getInt(PUBLISHED, 0)).remove(FLOW).apply();
        return Tasks.forResult(null);
    }
}
