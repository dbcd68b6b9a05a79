package com.appodeal.ads;

/**
 * Stand-in for Appodeal's rewarded video callbacks, which no registry serves.
 */
public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded();

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(int amount, String name);

    void onRewardedVideoClosed();
}
