/*
 * Tests the first launch and the dialogs that depend on login, the launch count and the server's
 * version. It covers the profile shown after login, a stored token reused on the next start, the
 * one-time promo code and rate dialogs, the outdated dialog, and the error dialog of a refused
 * login.
 */
package com.telrovik.mobileincome;

import android.content.Intent;
import android.provider.Settings;

import com.telrovik.mobileincome.settings.SettingsManager;
import com.telrovik.mobileincome.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private static long promoCodeDialogs() {
        // Counts every promo code dialog shown during the test, dismissed ones too, so a second
        // one would raise the count.
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.findViewById(R.id.promo_code_et) != null).count();
    }

    @Test
    public void firstLaunchLogsInAndShowsTheServersProfileAndThePromoCodeDialogOnce() throws Exception {
        MainActivity activity = startMain().get();
        ApiServer.User user = server.user(deviceId);
        assertEquals(String.valueOf(user.balance), text(activity, R.id.balance_tv));
        assertEquals(user.referralCode, text(activity, R.id.promo_code_tv));
        assertEquals(1, promoCodeDialogs());

        String token = SettingsManager.getInstance().getToken();
        // A second start in the same test keeps the same device and the same stored settings.
        startMain();
        // The stored token is used: a new login would have stored a new one
        assertEquals(token, SettingsManager.getInstance().getToken());
        assertEquals(1, promoCodeDialogs());
    }

    @Test
    public void leavingDuringLoginClosesTheProgressDialog() throws Exception {
        // The server answers nothing while the test holds it
        synchronized (server) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().finish();
            leaveWhileItsProgressDialogShows(controller);
        }
        // The login and the profile still load; the profile's last step marks the promo code dialog
        waitFor(() -> SettingsManager.getInstance().wasPromoCodeDialogShown());
    }

    @Test
    public void theRateDialogShowsFromTheThirdLaunchOnce() throws Exception {
        startMain();
        // The extra incLaunchesCount calls push the stored count forward between starts; the
        // question dialog is absent on the second start and shown on the third.
        SettingsManager.getInstance().incLaunchesCount();
        startMain();
        assertTrue(alerts(R.string.message_do_you_like_app).isEmpty());
        SettingsManager.getInstance().incLaunchesCount();
        startMain();
        // Confirming that the app is liked leads on to the rate dialog.
        ok(R.string.message_do_you_like_app);
        assertNotNull(alert(R.string.message_rate_dialog));
        startMain();
        // alerts counts dismissed dialogs too, so a size of 1 proves the fourth start showed no
        // new question.
        assertEquals(1, alerts(R.string.message_do_you_like_app).size());
    }

    @Test
    public void aNewerServerVersionShowsTheOutdatedDialogWhichOpensTheStore() throws Exception {
        // The server is shared by all tests, so finally puts its version back.
        server.androidVersion = 13;
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> alert(R.string.message_app_outdated) != null);
            ok(R.string.message_app_outdated);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The store link is built from the package name in the server's reply, and the
            // activity finishes.
            assertEquals("market://details?id=" + server.packageName, intent.getDataString());
            assertTrue(activity.isFinishing());
        } finally {
            server.androidVersion = 12;
        }
    }

    @Test
    public void aRefusedLoginShowsTheErrorDialog() throws Exception {
        // Without a device id the sign covers a param that is not sent, so the server refuses it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> alert(R.string.message_error_occurred) != null);
        // A refused login stores no token.
        assertEquals(null, SettingsManager.getInstance().getToken());
    }
}
