/*
 * Launches the manifest's launcher activity under Robolectric and prints its state instead of
 * asserting anything. It resolves the launch Intent through the package manager, builds that
 * activity with it and prints the splash version text. It then advances the main looper three
 * seconds, so the delayed switch from splash to WebView runs before it prints the loaded URL, its
 * visibility and the user agent.
 */
package com.gallavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host, as a launcher does: the activity that the manifest
 * names as launcher. Prints what the screen holds. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Null when the manifest names no launcher activity, which would fail on the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        TextView version = activity.findViewById(R.id.version_text_view);
        System.out.println("Started " + launcher.getName());
        System.out.println("Splash: " + version.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl()
                + (webView.isShown() ? " (shown)" : " (hidden)"));
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
    }
}
