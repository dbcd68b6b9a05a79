/*
 * Chooses and plays rewarded videos from Appodeal and NativeX, then asks the backend to credit the
 * user. The constructor starts both SDKs. setRewardedVideos supplies the server's list, and
 * recheckAvailableNetworks keeps only entries whose network has a loaded ad, calling onAdReady.
 * showAd takes the first of those and chooses a path. On the plain path, the network's close or
 * redeem callback calls rewardUser(false). On the conversion path, a dialog saves the
 * installed-app count, and onResume later calls rewardUser(true) if the count grew. The host
 * activity must forward onResume and onDestroy.
 */
package com.telrovik.mobileincome.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.api.Api;
import com.telrovik.mobileincome.api.ApiUtils;
import com.telrovik.mobileincome.api.model.RewardedVideo;
import com.telrovik.mobileincome.settings.SettingsManager;
import com.telrovik.mobileincome.util.AnalyticsHelper;
import com.telrovik.mobileincome.util.AppUtils;
import com.telrovik.mobileincome.util.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;
import com.personagraph.api.PGAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdsRotator {

    /**
     * Used as the context for both SDKs, for dialogs and for reading installed packages.
     */
    private final Activity activity;
    private final OnAdsListener onAdsListener;
    /**
     * Replaced by reference in setRewardedVideos. Entries whose network is neither "appodeal" nor
     * "nativex" never become available.
     */
    private List<RewardedVideo> allRewardedVideos = new ArrayList<>(0);
    /**
     * Rebuilt by every recheck. showAd always takes index 0, so the server's order decides
     * priority among ready networks.
     */
    private final List<RewardedVideo> availableRewardedVideos = new ArrayList<>(0);
    private ProgressDialog progressDialog;
    private final Random random = new Random();
    /**
     * Set in showVideo. rewardUser measures the 15-second minimum from this value.
     */
    private long videoStartTime = 0;
    /**
     * Chosen anew by each showAd. When true, the network close and redeem callbacks skip the
     * reward, and only the installed-app check in onResume pays out.
     */
    private boolean shouldBeConversion = false;
    /**
     * The video picked by the last showAd. rewardUser replaces null with a default entry before
     * calling the API.
     */
    private RewardedVideo currentRewardedVideo;

    /**
     * Both SDKs start loading at once. Their load callbacks find nothing available until
     * setRewardedVideos provides a list.
     */
    public AdsRotator(Activity activity, OnAdsListener onAdsListener) {
        this.activity = activity;
        this.onAdsListener = onAdsListener;

        initAppodeal();
        initNativeX();
    }

    private void initAppodeal() {
        Appodeal.initialize(activity, activity.getString(R.string.appodeal_key), Appodeal.REWARDED_VIDEO);
        Appodeal.setLogging(false);
        Appodeal.setRewardedVideoCallbacks(appodealRewardedVideoCallbacks);
    }

    private void initNativeX() {
        MonetizationManager.createSession(activity, activity.getString(R.string.nativex_app_id), nativeXSessionListener);
        MonetizationManager.enableLogging(false);
        MonetizationManager.setRewardListener(nativeXRewardListener);
    }

    /**
     * Runs from SDK callbacks as well as from setRewardedVideos; synchronized keeps rechecks from
     * interleaving on the shared list. onAdReady fires on every recheck that finds a ready ad, so
     * the listener can be called repeatedly.
     */
    private synchronized void recheckAvailableNetworks() {
        availableRewardedVideos.clear();
        for (RewardedVideo rewardedVideo : allRewardedVideos) {
            // A network listed twice is added twice if it is ready.
            switch (rewardedVideo.getNetwork()) {
                case "appodeal":
                    if (isAppodealReady()) {
                        availableRewardedVideos.add(rewardedVideo);
                    }
                    break;

                case "nativex":
                    if (isNativeXReady()) {
                        availableRewardedVideos.add(rewardedVideo);
                    }
                    break;
            }
        }
        if (!availableRewardedVideos.isEmpty()) {
            onAdsListener.onAdReady();
        }
    }

    /**
     * Keeps at most one dialog. When the activity is finishing, the dialog is created but not
     * shown, and hideProgressDialog still clears it.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            hideProgressDialog();
        }
        progressDialog = new ProgressDialog(activity);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    private boolean isAppodealReady() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }

    private boolean isNativeXReady() {
        // NativeX uses only the Main_Menu_Screen placement, for fetching, readiness and showing
        // alike.
        return MonetizationManager.isAdReady(NativeXAdPlacement.Main_Menu_Screen);
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setRewardedVideos(List<RewardedVideo> rewardedVideos) {
        this.allRewardedVideos = rewardedVideos;

        recheckAvailableNetworks();
    }

    /**
     * An ad is fetched only after a successful session. If the session fails, NativeX stays
     * unready for the life of this object.
     */
    private final SessionListener nativeXSessionListener = new SessionListener() {
        @Override
        public void createSessionCompleted(boolean success, boolean offerwallEnabled, String message) {
            Logger.i(AdsRotator.class, "NativeX session created: " + success);
            if (success) {
                MonetizationManager.fetchAd(activity, NativeXAdPlacement.Main_Menu_Screen, nativeXOnAdEvent);
            }
        }
    };

    private final OnAdEventV2 nativeXOnAdEvent = new OnAdEventV2() {
        @Override
        public void onEvent(AdEvent adEvent, AdInfo adInfo, String message) {
            Logger.i(AdsRotator.class, "NativeX Ad event: " + adEvent.name() + "; " + adInfo.toString() + ": " + message);

            // A fetched ad triggers a recheck. An expired or completed ad triggers a new fetch so
            // the next one is preloaded. Other events are only logged.
            switch (adEvent) {
                case ALREADY_FETCHED:
                case FETCHED:
                    recheckAvailableNetworks();
                    break;

                case EXPIRED:
                    MonetizationManager.fetchAd(activity, NativeXAdPlacement.Main_Menu_Screen, nativeXOnAdEvent);
                    break;

                case VIDEO_COMPLETED:
                    logPersonagraphVideoViewEnd();
                    MonetizationManager.fetchAd(activity, NativeXAdPlacement.Main_Menu_Screen, nativeXOnAdEvent);
                    break;
            }


        }
    };

    private final RewardListener nativeXRewardListener = new RewardListener() {
        @Override
        public void onRedeem(RedeemRewardData data) {
            // Calls rewardUser once per reward entry, so two entries in one redemption make two
            // reward requests.
            for (Reward reward : data.getRewards()) {
                Logger.i(AdsRotator.class, "Should reward user: " + reward.getAmount());
                if (!shouldBeConversion) {
                    rewardUser(false);
                }
            }
        }
    };

    /**
     * Returns false when no network has an ad ready. True means a dialog or a video was started,
     * or a recheck ran because the network lost its ad.
     */
    public boolean showAd() {
        if (!availableRewardedVideos.isEmpty()) {
            currentRewardedVideo = availableRewardedVideos.get(0);
            // The RewardedVideo entry decides, using the shared Random.
            shouldBeConversion = currentRewardedVideo.shouldBeConversion(random);
            if (shouldBeConversion) {
                showConversionDialog();
            } else {
                showVideo();
            }
            return true;
        }
        return false;
    }

    /**
     * A non-zero saved count marks a pending conversion for onResume to check.
     */
    private void saveInstalledAppsCount() {
        SettingsManager.getInstance().setInstalledAppsCountBeforeAd(AppUtils.getInstalledPackages(activity).size());
    }

    private void checkInstalledAppsCountChanged() {
        final int oldAppsCount = SettingsManager.getInstance().getInstalledAppsCountBeforeAd();
        // Cleared before comparing, so each conversion is checked only once. For example, a saved
        // 40 with 41 now installed rewards the conversion, while 40 or fewer rewards nothing.
        SettingsManager.getInstance().setInstalledAppsCountBeforeAd(0);
        final int installedAppsCount = AppUtils.getInstalledPackages(activity).size();
        if (installedAppsCount > oldAppsCount) {
            Logger.i(AdsRotator.class, "Apps count changed!");
            rewardUser(true);
        } else {
            Logger.i(AdsRotator.class, "Apps count NOT changed!");
        }
    }

    /**
     * Not cancelable and has only an OK button, so the user must go on to the video. The message
     * is formatted with the conversion reward, then the regular reward.
     */
    private void showConversionDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_conversion_dialog)
                .setMessage(activity.getString(R.string.message_conversion_dialog,
                        currentRewardedVideo.getConversionReward(),
                        currentRewardedVideo.getReward()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the video plays, so an app installed from the ad raises the
                        // count that onResume compares.
                        saveInstalledAppsCount();

                        showVideo();
                    }
                })
                .setCancelable(false)
                .create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    private void showVideo() {
        if (currentRewardedVideo != null) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Video " + currentRewardedVideo.getNetwork())
                    .putContentType("Video")
                    .putContentId("video_" + currentRewardedVideo.getNetwork() + (shouldBeConversion ? "_conversion" : "")));
        }

        // Set before the readiness check, so a failed show still restarts the 15-second window.
        videoStartTime = System.currentTimeMillis();
        switch (currentRewardedVideo.getNetwork()) {
            case "appodeal":
                if (isAppodealReady()) {
                    Logger.i(AdsRotator.class, "Showing Appodeal video");
                    logPersonagraphVideoViewStart("appodeal");
                    Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
                } else {
                    // The ad went away after showAd chose it, so nothing plays and only
                    // availability is recomputed. onAdFinished is not called.
                    recheckAvailableNetworks();
                }
                break;

            case "nativex":
                if (isNativeXReady()) {
                    Logger.i(AdsRotator.class, "Showing NativeX video");
                    logPersonagraphVideoViewStart("nativex");
                    MonetizationManager.showReadyAd(activity, NativeXAdPlacement.Main_Menu_Screen, nativeXOnAdEvent);
                } else {
                    recheckAvailableNetworks();
                }
                break;
        }
    }

    /**
     * On the conversion path, the time runs from the video's start until the user returns to the
     * app, so it usually passes the 15-second gate.
     */
    private void rewardUser(final boolean isConversion) {
        // Videos closed within 15 seconds of starting earn no reward
        if (System.currentTimeMillis() - videoStartTime < 15000) {
            return;
        }

        // Stays up until the reward request's callback hides it.
        showProgressDialog();

        // Analytics hits are sent only when the chosen video is known. Their price is the
        // conversion reward or the regular reward, depending on isConversion.
        if (currentRewardedVideo != null) {
            {
                final Product product = new Product()
                        .setId("video_" + currentRewardedVideo.getNetwork())
                        .setCategory("Video")
                        .setBrand(currentRewardedVideo.getNetwork())
                        .setVariant(isConversion ? "conversion" : "non-conversion")
                        .setPrice(isConversion ? currentRewardedVideo.getConversionReward() : currentRewardedVideo.getReward())
                        .setPosition(1);

                final ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                        .setProductActionList("AdsRotator");

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                AnalyticsHelper.getInstance().getTracker().send(builder.build());
            }

            {
                // Success is false only when a conversion was expected but the reward is a plain
                // one.
                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemId("video_" + currentRewardedVideo.getNetwork())
                        .putItemName("Video " + currentRewardedVideo.getNetwork())
                        .putItemPrice(new BigDecimal(isConversion ? currentRewardedVideo.getConversionReward() : currentRewardedVideo.getReward()))
                        .putSuccess(!shouldBeConversion || isConversion));
            }
        }


        Api api = ApiUtils.createApi();
        // Gives the request a network value even when rewardUser runs before any showAd, such as a
        // conversion check after the object was re-created.
        if (currentRewardedVideo == null) {
            currentRewardedVideo = RewardedVideo.createDefaultRewardedVideo();
        }
        // The same map is both signed by ApiUtils.getSign and sent, so any key added later enters
        // the signature too.
        final Map<String, String> params = new HashMap<String, String>() {{
            put("network", currentRewardedVideo.getNetwork());
            put("is_conversion", String.valueOf(isConversion));
        }};
        // Both outcomes hide the progress dialog and call onAdFinished, so the caller goes on
        // whether or not the server credited the user.
        api.reward(params, ApiUtils.getSign(params), new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                hideProgressDialog();
                Logger.i(AdsRotator.class, "User rewarded");
                onAdsListener.onAdFinished();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                Logger.e(AdsRotator.class, "Failed to reward user: " + error.getMessage());
                Logger.e(AdsRotator.class, "Reward params: " + Logger.mapToString(params));
                onAdsListener.onAdFinished();
            }
        });

        // Sent as soon as the request is queued, without waiting for its result.
        AnalyticsHelper.getInstance().sendVideoView(currentRewardedVideo.getNetwork());
    }

    /**
     * Appodeal pays out when the video is closed. onRewardedVideoFinished only logs its amount.
     */
    private final RewardedVideoCallbacks appodealRewardedVideoCallbacks = new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {
                recheckAvailableNetworks();
                Logger.i(AdsRotator.class, "Appodeal video loaded");
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                Logger.e(AdsRotator.class, "Appodeal video failed to load");

                // A failed load can remove Appodeal from the available list, so the availability
                // check runs again.
                recheckAvailableNetworks();
            }

            @Override
            public void onRewardedVideoShown() {
                Logger.i(AdsRotator.class, "Appodeal video shown");
            }

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                Logger.i(AdsRotator.class, "Appodeal rewarded video finished: " + amount + " " + name);
            }

            @Override
            public void onRewardedVideoClosed() {
                Logger.i(AdsRotator.class, "Appodeal video closed");
                if (!shouldBeConversion) {
                    rewardUser(false);
                }
                // Ends the timed view event begun in showVideo, whether or not a reward was
                // attempted.
                logPersonagraphVideoViewEnd();
            }
        };

    /**
     * Must be called from the host activity's onResume. It also finishes a pending conversion once
     * the user comes back from an install.
     */
    public void onResume() {
        Appodeal.onResume(activity, Appodeal.REWARDED_VIDEO);
        if (SettingsManager.getInstance().getInstalledAppsCountBeforeAd() != 0) {
            checkInstalledAppsCountChanged();
        }
    }

    public void onPause() {
    }

    /**
     * Dismissing here keeps the progress dialog from outliving the activity it is attached to.
     */
    public void onDestroy() {
        hideProgressDialog();
    }

    /**
     * A timed event. It is closed by logPersonagraphVideoViewEnd on Appodeal close or on NativeX
     * VIDEO_COMPLETED.
     */
    private void logPersonagraphVideoViewStart(String network) {
        Map<String, String> map = new HashMap<>();
        map.put("network", network);
        PGAgent.logEvent("View_Video", map, true);
    }

    private void logPersonagraphVideoViewEnd() {
        PGAgent.endTimedEvent("View_Video");
    }

    /**
     * onAdReady can repeat on each recheck. onAdFinished follows each completed reward request,
     * whether it succeeded or failed.
     */
    public interface OnAdsListener {
        void onAdReady();
        void onAdFinished();
    }
}
