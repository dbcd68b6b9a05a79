package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Appodeal ad SDK, which no registry serves. It behaves as an ad network does for
 * its caller: initialize loads a rewarded video, which is reported loaded on the main thread; show
 * plays the loaded one, and once its length has passed it is reported finished and closed, and
 * the next one loads. No ad is drawn and nothing goes over the network.
 */
public class Appodeal {

    public static final int REWARDED_VIDEO = 128;

    /**
     * The reward that the placement gives, as set up in Appodeal's dashboard.
     */
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "coins";

    /**
     * How long a video plays. A user who closes it early makes it shorter.
     */
    public static long videoLengthMillis = 30000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final UserSettings userSettings = new UserSettings();
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static boolean loaded;

    /**
     * Here appKey and activity are ignored, and no ad type except REWARDED_VIDEO loads; Appodeal
     * itself identifies the app by that key.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        if ((adTypes & REWARDED_VIDEO) != 0) {
            loadRewardedVideo();
        }
    }

    /**
     * The flag is ignored here, while Appodeal switches its SDK logging with it.
     */
    public static void setLogging(boolean logging) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return (adTypes & REWARDED_VIDEO) != 0 && loaded;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (!isLoaded(adTypes)) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoCallbacks.onRewardedVideoShown();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_NAME);
                rewardedVideoCallbacks.onRewardedVideoClosed();
                loadRewardedVideo();
            }
        }, videoLengthMillis);
        return true;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    private static void loadRewardedVideo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoLoaded();
                }
            }
        });
    }
}
