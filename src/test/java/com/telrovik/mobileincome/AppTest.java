/*
 * Base for the Robolectric tests: before each test it starts the shared test server once and gives
 * the app a fresh random device id, so each test's user on the server is new. The helpers run the
 * main looper, where replies are delivered, find dialogs and views, click, install packages and
 * format strings from the app's resources. Tests start with startMain, then act through click,
 * waitFor and the alert helpers.
 */
package com.telrovik.mobileincome;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.telrovik.mobileincome.settings.SettingsManager;
import com.telrovik.mobileincome.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stub.ApiServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app as Android starts it (App is created when first asked for), against the stub API
 * server, on a device of its own each test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    /**
     * Static and started only once, so it lives across all tests in the JVM, and any setting a
     * test changes on it must be put back.
     */
    protected static ApiServer server;
    protected String deviceId;

    @Before
    public void setUpServerAndDevice() throws Exception {
        if (server == null) {
            server = new ApiServer(ApiServer.DEFAULT_PORT);
            server.start();
        }
        // Metrica binds to the Google advertising id service, which Robolectric answers with a null
        // binder: declared unbindable before App.onCreate runs, it is refused as on a device without it.
        new ShadowApplication().declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A new id per test means server.user(deviceId) addresses a user no earlier test has
        // touched.
        deviceId = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Runs the main looper until the condition holds: the server's answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the condition 10 seconds (10_000_000_000 ns) of wall time, checking it after each
        // idle with 5 ms sleeps between rounds, so replies from the server thread have time to be
        // posted.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("Timed out");
    }

    /** Starts MainActivity and waits until the profile it loads is on the screen. */
    protected static ActivityController<MainActivity> startMain() throws Exception {
        // setup takes the activity through create, start, post-create, resume and visible before
        // the wait begins.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SettingsManager.getInstance().getToken() != null
                && controller.get().findViewById(R.id.promo_cv).isShown());
        return controller;
    }

    /** Leaves the screen while its progress dialog, the newest dialog, shows: leaving must close it. */
    protected static void leaveWhileItsProgressDialogShows(ActivityController<?> controller) {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    protected static void install(String packageName) {
        // A bare PackageInfo with only the package name is enough for the package manager to
        // report the app as installed.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** The alert dialogs shown with that message, oldest first. */
    protected static List<AlertDialog> alerts(int messageId, Object... args) {
        String text = string(messageId, args);
        List<AlertDialog> alerts = new ArrayList<>();
        // getShownDialogs keeps dialogs that have been dismissed since, so the list can hold
        // closed ones; alert checks isShowing for that reason.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Dialogs that are not AlertDialogs, or that have no android.R.id.message view, are
            // skipped.
            if (dialog instanceof AlertDialog && message != null && message.getText().toString().equals(text)) {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    /** The newest alert dialog with that message, if it is showing. */
    protected static AlertDialog alert(int messageId, Object... args) {
        List<AlertDialog> alerts = alerts(messageId, args);
        AlertDialog alert = alerts.isEmpty() ? null : alerts.get(alerts.size() - 1);
        // Only the newest match counts: if it was dismissed, null comes back even when an older
        // match still shows.
        return alert != null && alert.isShowing() ? alert : null;
    }

    protected static void ok(int messageId, Object... args) {
        // Throws NullPointerException when no matching alert is showing, which fails the test; the
        // idle then runs what the click posted.
        alert(messageId, args).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks as a user does: ButterKnife's listeners take the next click once the looper has run. */
    protected static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String string(int id, Object... args) {
        // args fill the string's format placeholders, the same way the app formats that resource.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
