/*
 * Gson target for one entry of the rewarded videos list, with the chance that decides whether a
 * showing counts as a conversion.
 */
package com.telrovik.mobileincome.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Random;

/**
 * A video network ("appodeal" or "nativex") with what its video pays, and how often it is offered
 * as a conversion video, which pays more for installing the advertised app.
 */
public class RewardedVideo {

    private String network;
    private int reward;
    @SerializedName("conversion_reward")
    private int conversionReward;
    @SerializedName("conversion_probability")
    private float conversionProbability;

    /**
     * The video rewarded when the rotator has none of its own: an Appodeal one.
     */
    public static RewardedVideo createDefaultRewardedVideo() {
        // Only network is set, so reward and conversionReward stay 0, and with a probability of 0
        // shouldBeConversion always returns false.
        RewardedVideo rewardedVideo = new RewardedVideo();
        rewardedVideo.network = "appodeal";
        return rewardedVideo;
    }

    public boolean shouldBeConversion(Random random) {
        // nextFloat is in [0, 1): with 0.3 about three draws in ten pass, 0 never passes, and 1 or
        // more always does.
        return random.nextFloat() < conversionProbability;
    }

    public String getNetwork() {
        return network;
    }

    public int getReward() {
        return reward;
    }

    public int getConversionReward() {
        return conversionReward;
    }
}
