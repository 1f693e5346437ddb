/*
 * Checks what HomeActivity does at start-up about Play Services, the notification permission and
 * in-app updates. The tests set the scene with static publish calls on AppUpdateManager and
 * FirebaseRemoteConfig and a fake Play Services package. They then read which store update screen,
 * if any, the activity opened through an IntentSender. Without Play Services nothing runs. With
 * it, the permission is asked when missing, and the update type follows the published priority and
 * what the update allows.
 */
package com.gallavex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installing a package under the Play Services name is what enables both jobs;
     * withoutPlayServicesNeitherPermissionNorUpdateRuns leaves it out.
     */
    private void givePlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** The update type of the store screen that the activity opened last, or -1 for none. */
    private static int updateScreen(ShadowActivity screen) {
        ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
        // The activity opens the update screen through an IntentSender; unwrapping it to the
        // PendingIntent's saved Intent gives the update type extra, or -1 when that extra is
        // missing too.
        return request == null ? -1 : shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent())
                .getSavedIntent().getIntExtra(AppUpdateManager.EXTRA_UPDATE_TYPE, -1);
    }

    @Test
    public void withoutPlayServicesNeitherPermissionNorUpdateRuns() {
        AppUpdateManager.publish(app, 2);
        ShadowActivity screen = shadowOf(Robolectric.setupActivity(HomeActivity.class));
        assertNull(screen.getLastRequestedPermission());
        assertEquals(-1, updateScreen(screen));
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenNotGranted() {
        givePlayServices();
        ShadowActivity.PermissionsRequest asked = shadowOf(Robolectric.setupActivity(HomeActivity.class)).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once granted, a new activity asks for nothing.
        assertNull(shadowOf(Robolectric.setupActivity(HomeActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void defaultPriorityStartsFlexibleUpdateThatTheNextStartCompletes() {
        givePlayServices();
        // No update published: no screen.
        assertEquals(-1, updateScreen(shadowOf(Robolectric.setupActivity(HomeActivity.class))));

        AppUpdateManager.publish(app, 2);
        // With no priority published, an available update opens the flexible screen.
        assertEquals(AppUpdateType.FLEXIBLE, updateScreen(shadowOf(Robolectric.setupActivity(HomeActivity.class))));

        // A third start opens no screen and leaves the install status UNKNOWN.
        assertEquals(-1, updateScreen(shadowOf(Robolectric.setupActivity(HomeActivity.class))));
        assertEquals(InstallStatus.UNKNOWN, AppUpdateManagerFactory.create(app).getAppUpdateInfo().getResult().installStatus());
    }

    @Test
    public void publishedLowPriorityStartsImmediateUpdateResumedUntilCancelled() {
        givePlayServices();
        // Priority "0" makes the same kind of update open the immediate screen.
        FirebaseRemoteConfig.publish(app, "in_app_update_priority", "0");
        AppUpdateManager.publish(app, 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowActivity screen = shadowOf(controller.get());
        ShadowActivity.IntentSenderRequest first = screen.getLastIntentSenderRequest();
        assertEquals(AppUpdateType.IMMEDIATE, updateScreen(screen));

        // Pausing and resuming, then running posted work, must open the immediate screen again as
        // a new request rather than leave the first one in place.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first != screen.getLastIntentSenderRequest());
        assertEquals(AppUpdateType.IMMEDIATE, updateScreen(screen));

        // Cancelling the immediate update finishes the activity.
        screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void immediatePriorityStartsNothingWhenOnlyFlexibleIsAllowed() {
        givePlayServices();
        FirebaseRemoteConfig.publish(app, "in_app_update_priority", "1");
        // This update allows only the flexible type, so priority "1" starts nothing and the
        // activity keeps running.
        AppUpdateManager.publish(app, 2, AppUpdateType.FLEXIBLE);
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(-1, updateScreen(shadowOf(activity)));
        assertFalse(activity.isFinishing());
    }
}
