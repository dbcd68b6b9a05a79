/*
 * Robolectric tests for earning coins by rewarded video on MainActivity. Each test clicks the earn
 * button and advances the main looper's clock past the video's length, which is
 * Appodeal.videoLengthMillis (30000 ms by default). It then waits until the test server and
 * balance_tv both show the expected balance. Tests that change shared static state, such as the
 * video length, server.networks or a network's conversionProbability, restore it in finally so
 * later tests start from the defaults.
 */
package com.telrovik.mobileincome;

import android.view.View;

import com.appodeal.ads.Appodeal;
import com.telrovik.mobileincome.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    /**
     * Waits for the videos card and clicks earn. It then moves the main looper's clock forward by
     * the given seconds and runs every task due by then; 0 runs only what is already due.
     */
    private static MainActivity startAndWatch(ActivityController<MainActivity> controller, long seconds) throws Exception {
        final MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.videos_cv).isShown());
        click(activity, R.id.video_earn_btn);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return activity;
    }

    /**
     * Floats are compared with ==, and the text must equal String.valueOf of the same value; for
     * example, a balance of 1.0f must read "1.0".
     */
    private void waitForBalance(final MainActivity activity, final float balance) throws Exception {
        waitFor(() -> server.user(deviceId).balance == balance
                && text(activity, R.id.balance_tv).equals(String.valueOf(balance)));
    }

    @Test
    public void aWatchedVideoIsRewardedWithItsNetworksReward() throws Exception {
        // 31 s passes the 30000 ms video, so the video finishes and closes with its reward.
        MainActivity activity = startAndWatch(startMain(), 31);
        waitForBalance(activity, server.networks.get("appodeal").reward);
    }

    @Test
    public void leavingWhileARewardIsSentClosesItsProgressDialog() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        // The card must show before the lock is taken, so startAndWatch's own wait then passes at
        // once.
        waitFor(() -> controller.get().findViewById(R.id.videos_cv).isShown());
        // The server answers nothing while the test holds it
        synchronized (server) {
            startAndWatch(controller, 31);
            leaveWhileItsProgressDialogShows(controller);
        }
        // The reward still lands, and the balance it refreshes, before the next test starts
        waitForBalance(controller.get(), server.networks.get("appodeal").reward);
    }

    @Test
    public void aVideoClosedWithin15SecondsRewardsNothing() throws Exception {
        // 10000 ms is under 15 seconds, and 11 s of looper time lets this shorter video finish and
        // close.
        Appodeal.videoLengthMillis = 10000;
        try {
            MainActivity activity = startAndWatch(startMain(), 11);
            // The next video loads once this one is closed
            waitFor(() -> activity.findViewById(R.id.videos_cv).isShown());
            assertEquals(0, server.user(deviceId).balance, 0);
        } finally {
            // Restores Appodeal's default length for later tests.
            Appodeal.videoLengthMillis = 30000;
        }
    }

    @Test
    public void withNoVideoReadyEarnShowsTheNoAdsDialog() throws Exception {
        // A copy in insertion order, so finally can put the same networks back.
        Map<String, ApiServer.Network> networks = new LinkedHashMap<>(server.networks);
        server.networks.clear();
        try {
            MainActivity activity = startMain().get();
            assertEquals(View.GONE, activity.findViewById(R.id.videos_cv).getVisibility());
            click(activity, R.id.video_earn_btn);
            assertNotNull(alert(R.string.message_no_ads));
        } finally {
            server.networks.putAll(networks);
        }
    }

    @Test
    public void aConversionVideoPaysItsRewardOnlyWhenAnAppWasInstalled() throws Exception {
        ApiServer.Network appodeal = server.networks.get("appodeal");
        appodeal.conversionProbability = 1;
        try {
            ActivityController<MainActivity> controller = startMain();
            // Two rounds run on one controller, the first with the app installed and the second
            // without. Both expect a balance of conversionReward, so the second round must add
            // nothing.
            for (boolean installed : new boolean[]{true, false}) {
                // With 0 s the video has been shown but has not yet finished when ok runs.
                MainActivity activity = startAndWatch(controller, 0);
                ok(R.string.message_conversion_dialog, appodeal.conversionReward, appodeal.reward);
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
                if (installed) {
                    install("com.example.advertised");
                }
                // Counted before pause and resume, so a progress dialog opened on resume would
                // change the count.
                int dialogs = ShadowDialog.getShownDialogs().size();
                controller.pause().resume();
                if (!installed) {
                    // A reward would have shown its progress dialog
                    assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
                }
                waitForBalance(activity, appodeal.conversionReward);
            }
        } finally {
            appodeal.conversionProbability = 0;
        }
    }
}
