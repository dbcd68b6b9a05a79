package com.nativex.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the NativeX ad SDK, which no registry serves. It behaves as an ad network does for
 * its caller, on the main thread: a session is created, a fetched ad is ready for its placement,
 * and a shown ad, once its length has passed, is completed and its reward redeemed. No ad is
 * drawn and nothing goes over the network.
 */
public class MonetizationManager {

    /**
     * The reward that one video gives, as set up in NativeX's dashboard.
     */
    private static final double REWARD_AMOUNT = 1;
    private static final long VIDEO_LENGTH_MILLIS = 30000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<NativeXAdPlacement> readyPlacements = EnumSet.noneOf(NativeXAdPlacement.class);
    private static RewardListener rewardListener;

    /**
     * Here appId is ignored and the session always succeeds without an offerwall, whereas NativeX
     * registers the session with its servers using that id.
     */
    public static void createSession(Activity activity, String appId, final SessionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.createSessionCompleted(true, false, null);
            }
        });
    }

    /**
     * The flag is ignored here, while NativeX switches its SDK logging with it.
     */
    public static void enableLogging(boolean enabled) {
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public static void fetchAd(Activity activity, final NativeXAdPlacement placement, final OnAdEventV2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdEvent event = readyPlacements.add(placement) ? AdEvent.FETCHED : AdEvent.ALREADY_FETCHED;
                listener.onEvent(event, new AdInfo(placement), null);
            }
        });
    }

    public static boolean isAdReady(NativeXAdPlacement placement) {
        return readyPlacements.contains(placement);
    }

    public static void showReadyAd(Activity activity, final NativeXAdPlacement placement, final OnAdEventV2 listener) {
        if (!readyPlacements.remove(placement)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(AdEvent.VIDEO_COMPLETED, new AdInfo(placement), null);
                if (rewardListener != null) {
                    rewardListener.onRedeem(new RedeemRewardData(
                            Collections.singletonList(new Reward(REWARD_AMOUNT))));
                }
            }
        }, VIDEO_LENGTH_MILLIS);
    }
}
