/*
 * Drives the app's main screen and chains its server calls. onCreate either logs in with a signed
 * device id or reuses the stored token. Either path then loads the profile, which fills the
 * balance and promo card, fetches the rewarded videos for AdsRotator, and may offer the promo-code
 * and rating dialogs. All requests use Retrofit callbacks, and the single progressDialog field is
 * shown before a call and hidden in its callback. The balance is reloaded on every start, after an
 * ad finishes, and after a promo code or roulette reward succeeds. Every dialog is shown only
 * while the activity is not finishing.
 */
package com.telrovik.mobileincome.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.ads.AdsRotator;
import com.telrovik.mobileincome.api.Api;
import com.telrovik.mobileincome.api.ApiUtils;
import com.telrovik.mobileincome.api.model.RewardedVideo;
import com.telrovik.mobileincome.api.model.RouletteReward;
import com.telrovik.mobileincome.api.model.Token;
import com.telrovik.mobileincome.api.model.UserProfile;
import com.telrovik.mobileincome.api.model.Version;
import com.telrovik.mobileincome.receiver.RouletteReceiver;
import com.telrovik.mobileincome.settings.SettingsManager;
import com.telrovik.mobileincome.util.AnalyticsHelper;
import com.telrovik.mobileincome.util.AppUtils;
import com.telrovik.mobileincome.util.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.personagraph.api.PGAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements AdsRotator.OnAdsListener {

    private final static String TAG = MainActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.balance_tv)
    protected TextView balanceTv;
    @Bind(R.id.ad_loading_pb)
    protected ProgressBar adLoadingPb;
    @Bind(R.id.videos_cv)
    protected CardView videosCv;
    @Bind(R.id.promo_cv)
    protected CardView promoCv;
    @Bind(R.id.promo_code_tv)
    protected TextView promoCodeTv;
    @Bind(R.id.vk_cv)
    protected CardView vkCv;

    /**
     * One API client per activity instance; every request on this screen goes through it.
     */
    private final Api api = ApiUtils.createApi();
    /**
     * Created in onCreate with this activity as both context and listener, so onAdReady and
     * onAdFinished below receive its events.
     */
    private AdsRotator adsRotator;
    /**
     * At most one tracked dialog. showProgressDialog replaces it, and the callbacks clear it
     * through hideProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Stays null until the profile request succeeds, so the copy and share buttons do nothing
     * before then.
     */
    private String promoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because binding looks the views up in the inflated layout;
        // toolbar is used on the next line.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // Created before login or refreshProfile starts, because the profile chain later hands it
        // the rewarded videos.
        adsRotator = new AdsRotator(this, this);
        // A stored token skips login. Login's success itself calls refreshProfile, so both
        // branches end by loading the profile.
        if (!isLoggedIn()) {
            login();
        } else {
            refreshProfile();
        }
        // Runs alongside login or the profile request and does not wait for either result.
        checkVersion();
        // Shows the vk card only if it has not been tapped before and the app check passes;
        // onJoinVkClick stores the flag that hides it on later launches.
        if(!SettingsManager.getInstance().wasVkDialogShown() && AppUtils.hasVkApp(this)) {
            vkCv.setVisibility(View.VISIBLE);
        }
        // Called on every creation. The identical PendingIntent replaces any pending alarm, so
        // each launch pushes the reminder a full 25 hours further out.
        scheduleRouletteNotification();
        PGAgent.showAppSensorInformationDialog(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumed after super.onResume and paused before super.onPause, so the rotator only runs
        // while the activity is in the foreground.
        adsRotator.onResume();
        AnalyticsHelper.getInstance().sendScreenView("Main");
    }

    @Override
    protected void onPause() {
        adsRotator.onPause();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PGAgent.startSession(this);
        // Runs on every start, including the first start alongside login. A failure here is only
        // logged, so an early call made before a token exists shows no error.
        refreshBalance();
    }

    @Override
    protected void onStop() {
        PGAgent.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The rotator is shut down before the activity finishes destroying.
        adsRotator.onDestroy();
        // hideProgressDialog skips a finishing activity, so its dialog is dismissed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the event; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_social_profiles:
                startActivity(new Intent(this, SocialProfilesActivity.class));
                return true;
            case R.id.action_send_logs:
                sendEmailWithLogs();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendEmailWithLogs() {
        // The log is flushed to the file first, so the attachment holds the current entries.
        Logger.writeLogToFile();
        Uri logsFile = Uri.parse("file://" + Logger.LOG_FILE.getAbsolutePath());

        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts( "mailto", "support@app-logs.example", null));
        sendEmailIntent.setType("text/plain");
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-logs.example"});
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logs");
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, "Device id: " + ApiUtils.getDeviceId(this) + "\n");
        sendEmailIntent.putExtra(Intent.EXTRA_STREAM, logsFile);

        // The chooser lets the user pick the mail app; the title comes from title_send_logs.
        startActivity(Intent.createChooser(sendEmailIntent, getString(R.string.title_send_logs)));
    }

    private boolean isLoggedIn() {
        // Only the stored token is checked; its validity is not tested here.
        return SettingsManager.getInstance().getToken() != null;
    }

    private void showProgressDialog() {
        // Dismisses any earlier dialog first, so starting a second request does not leave an
        // orphaned spinner on screen.
        if (progressDialog != null) {
            hideProgressDialog();
        }
        progressDialog = new ProgressDialog(this);
        // The dialog object is created even when finishing but not shown, so a later hide still
        // has a reference to clear.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Does nothing while finishing, and the reference is then kept for onDestroy to dismiss.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void onError() {
        // Generic error dialog. It cannot be cancelled and the OK button only closes it, so the
        // user stays on the screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.message_error_occurred)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void login() {
        // Double-brace initialisation creates an anonymous HashMap subclass; that is why the
        // device id lookup names MainActivity.this explicitly.
        Map<String, String> params = new HashMap<String, String>() {{
            put("device_id", ApiUtils.getDeviceId(MainActivity.this));
            put("partner", getString(R.string.partner));
        }};
        // The signature is computed over the same map that is sent, so both must hold identical
        // entries.
        String sign = ApiUtils.getSign(params);

        showProgressDialog();

        api.login(params, sign, new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                // The token is stored before refreshProfile, so isLoggedIn returns true on later
                // launches and login is skipped.
                SettingsManager.getInstance().setToken(token.getKey());

                hideProgressDialog();
                refreshProfile();

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("device_id")
                        .putSuccess(true));
                // The device id is shared as the external user id only after a successful login.
                PGAgent.shareExternalUserId(ApiUtils.getDeviceId(MainActivity.this));
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(MainActivity.class, "Login failed: " + error.getMessage());

                hideProgressDialog();
                onError();

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("device_id")
                        .putSuccess(false));
            }
        });
    }

    private void refreshProfile() {
        showProgressDialog();

        api.getProfile(new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                // The balance, promo card and code are filled before the dialog is hidden.
                // promoCode is also kept for the copy and share handlers.
                balanceTv.setText(String.valueOf(userProfile.getBalance()));
                promoCv.setVisibility(View.VISIBLE);
                promoCodeTv.setText(userProfile.getReferralCode());
                promoCode = userProfile.getReferralCode();

                // Hidden before refreshRewardedVideos starts; that call opens no dialog, so its
                // own hide only affects a dialog some other request has opened.
                hideProgressDialog();

                refreshRewardedVideos();
                // Passing null and false shows the dialog only if it was never offered; the return
                // value is ignored.
                showPromoCodeDialog(null, false);
                // Offered right after the promo-code dialog, so on an eligible launch both dialogs
                // can appear together.
                showRateDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(MainActivity.class, "Failed to refresh profile: " + error.getMessage());
                hideProgressDialog();
                onError();
            }
        });
    }

    private void checkVersion() {
        api.getVersion(getString(R.string.partner), new Callback<Version>() {
            @Override
            public void success(final Version version, Response response) {
                // Compared with the server's Android version: if the server returns 13, then 12 <
                // 13 and the dialog appears; if it returns 12 or less, nothing happens.
                int appVersion = 12;
                if (appVersion < version.getAndroidVersion()) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.title_app_outdated)
                            .setMessage(R.string.message_app_outdated)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + version.getPackageName())));
                                    // The dialog cannot be cancelled, so its only exit opens the
                                    // store listing and closes this activity.
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create();
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed check is only logged, and the app keeps working.
                Logger.e(MainActivity.class, "Failed to check version: " + error.getMessage());
            }
        });
    }

    /**
     * Refresh rewarded videos for showing ads.
     */
    private void refreshRewardedVideos() {
        api.getRewardedVideos(getString(R.string.partner), new Callback<List<RewardedVideo>>() {
            @Override
            public void success(List<RewardedVideo> rewardedVideos, Response response) {
                // The rotator receives the list here; a failure leaves it without videos and shows
                // the generic error.
                adsRotator.setRewardedVideos(rewardedVideos);
                hideProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(MainActivity.class, "Rewarded videos refresh failed: " + error.getMessage());
                hideProgressDialog();
                onError();
            }
        });
    }

    /**
     * The lock covers only queuing the request; the callback runs later, outside it.
     */
    private synchronized void refreshBalance() {
        api.getProfile(new Callback<UserProfile>() {
            @Override
            public void success(UserProfile userProfile, Response response) {
                // No progress dialog and no error dialog, so repeated balance refreshes stay
                // silent.
                balanceTv.setText(String.valueOf(userProfile.getBalance()));
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(MainActivity.class, "Failed to refresh balance: " + error.getMessage());
            }
        });
    }

    private void scheduleRouletteNotification() {
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, RouletteReceiver.class);
        // Request code 0 and no flags. Every call builds an equal intent, which is why each new
        // alarm replaces the previous one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Remind about the roulette in 25 hours
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 25 * 60 * 60 * 1000, pendingIntent);
    }

    // Ads

    @OnClick({R.id.video_earn_btn, R.id.videos_cv})
    protected void onEarnBtnClick() {
        // showAd returns false when it cannot show anything, and only then is the no-ads message
        // shown.
        if (!adsRotator.showAd()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.message_no_ads)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    @Override
    public void onAdReady() {
        // Swaps the loading spinner for the videos card once the rotator has an ad ready.
        adLoadingPb.setVisibility(View.GONE);
        videosCv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFinished() {
        // Reloads the balance after each ad, so any reward the server credited appears.
        refreshBalance();
    }

    // Rate

    private void showRateDialog() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // Shown from the third counted launch on (count 3 or more). The flag is stored before the
        // dialog appears, so it is offered once even if the user declines or the activity is
        // finishing.
        if (!settingsManager.wasRateDialogShown() && settingsManager.getLaunchesCount() > 2) {
            settingsManager.setRateDialogWasShown();

            final AlertDialog doYouLikeDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.message_do_you_like_app)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a yes opens the rating dialog; the no button just closes the
                            // question.
                            final AlertDialog rateDialog = new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.title_rate_dialog)
                                    .setMessage(R.string.message_rate_dialog)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK is logged as rating 5 before the store listing
                                            // opens; the negative button below logs 1 and opens
                                            // nothing.
                                            Answers.getInstance().logRating(new RatingEvent()
                                                    .putContentId("app")
                                                    .putContentType("app")
                                                    .putContentName("App")
                                                    .putRating(5));
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.telrovik.mobileincome")));
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Answers.getInstance().logRating(new RatingEvent()
                                                    .putContentId("app")
                                                    .putContentType("app")
                                                    .putContentName("App")
                                                    .putRating(1));
                                        }
                                    })
                                    .create();
                            // isFinishing is qualified with MainActivity.this because this code
                            // runs inside the listener's anonymous class.
                            if (!MainActivity.this.isFinishing()) {
                                rateDialog.show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(false)
                    .create();
            if (!isFinishing()) {
                doYouLikeDialog.show();
            }
        }
    }

    // Balance

    @OnClick(R.id.balance_ll)
    protected void onBalanceClick() {
        // Opens the balance screen; the balance shown here is reloaded in onStart when the user
        // returns.
        startActivity(new Intent(this, BalanceActivity.class));
    }

    // Promo code

    @OnClick(R.id.copy_promo_btn)
    protected void onCopyPromoBtnClick() {
        // Nothing happens until the profile has supplied a code, not even the analytics event.
        if (promoCode != null) {
            Promotion promotion = new Promotion()
                    .setId("promo_1")
                    .setName("Promo code")
                    .setCreative("cardview1_copy")
                    .setPosition("main_bottom");

            ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

            // Build and send the Analytics Event.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .addPromotion(promotion)
                    .setProductAction(productAction)
                    .setCategory("Internal Promotions")
                    .setAction("click")
                    .setLabel("Promo code");
            AnalyticsHelper.getInstance().getTracker().send(eventBuilder.build());

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The label is only a description for the clipboard; the copied text is the code.
            ClipData clip = ClipData.newPlainText("AdCoins", promoCode);
            clipboard.setPrimaryClip(clip);

            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_promo_code_copied)
                    .setMessage(getString(R.string.message_promo_code_copied))
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    @OnClick(R.id.share_promo_btn)
    protected void onSharePromoBtnClick() {
        // Same guard as for copying: no share and no analytics event until the profile has loaded.
        if (promoCode != null) {
            Promotion promotion = new Promotion()
                    .setId("promo_2")
                    .setName("Promo code")
                    .setCreative("cardview1_share")
                    .setPosition("main_bottom");

            ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

            // Build and send the Analytics Event.
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .addPromotion(promotion)
                    .setProductAction(productAction)
                    .setCategory("Internal Promotions")
                    .setAction("click")
                    .setLabel("Promo code");
            AnalyticsHelper.getInstance().getTracker().send(eventBuilder.build());

            Answers.getInstance().logShare(new ShareEvent()
                    .putContentId("promo_code")
                    .putContentName("Promo code")
                    .putContentType("promo_code"));

            // A plain ACTION_SEND without a chooser throws when no app can handle it; that case is
            // only logged.
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_promo_share, promoCode));
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                Logger.e(MainActivity.class, "No share intent found: " + ex.getMessage());
            }
        }
    }

    /**
     * Offers code entry at most once ever, because the flag is stored before the dialog is built;
     * only a re-ask after an error shows it again. Returns false without showing anything when the
     * flag is already set.
     */
    private boolean showPromoCodeDialog(@Nullable String code, boolean isError) {
        boolean shown = true;
        // The error path skips the stored flag, so each failed attempt reopens the dialog with the
        // entered code and an error message.
        if (isError || !SettingsManager.getInstance().wasPromoCodeDialogShown()) {
            SettingsManager.getInstance().setPromoCodeDialogShown();
            View view = LayoutInflater.from(this).inflate(R.layout.view_promo_code_dialog, null);
            final TextInputLayout promoCodeTil = (TextInputLayout) view.findViewById(R.id.promo_code_til);
            final EditText promoCodeEt = (EditText) view.findViewById(R.id.promo_code_et);
            if (isError) {
                promoCodeTil.setErrorEnabled(true);
                promoCodeTil.setError(getString(R.string.error_promo_code));
            }
            if (code != null) {
                promoCodeEt.setText(code);
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_promo_code_dialog)
                    .setView(view)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shadows the method's code parameter. Input that is empty after
                            // trimming, such as "   ", reopens the dialog with an error and an
                            // empty field instead of sending a request.
                            final String code = promoCodeEt.getText().toString().trim();
                            if (code.isEmpty()) {
                                showPromoCodeDialog(null, true);
                            } else {
                                applyPromoCode(code);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(false)
                    .create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else {
            shown = false;
        }
        return shown;
    }

    private void applyPromoCode(final String code) {
        // The spinner stays up until the callback, and each outcome hides it before showing a
        // dialog.
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>() {{
            put("referral_code", code);
        }};
        String sign = ApiUtils.getSign(params);

        // A Void body means only success or failure matters.
        api.applyPromoCode(params, sign, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                hideProgressDialog();

                Answers.getInstance().logInvite(new InviteEvent()
                        .putMethod("Promo code")
                        .putCustomAttribute("code", code));

                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.title_promo_success)
                        .setMessage(R.string.message_promo_success)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The balance reloads only when the user confirms the success
                                // dialog.
                                refreshBalance();
                            }
                        })
                        .setCancelable(false)
                        .create();
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                // Any request failure reopens the entry dialog with the same code, so the loop
                // ends only on success or when the user taps no.
                showPromoCodeDialog(code, true);
            }
        });
    }

    // VK Group

    @OnClick({R.id.join_vk_btn, R.id.vk_cv})
    protected void onJoinVkClick() {
        Promotion promotion = new Promotion()
                .setId("vk_1")
                .setName("VK Subscribe")
                .setCreative("cardview1")
                .setPosition("main_middle");

        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

        // Build and send the Analytics Event.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .addPromotion(promotion)
                .setProductAction(productAction)
                .setCategory("Internal Promotions")
                .setAction("click")
                .setLabel("VK Subscribe");
        AnalyticsHelper.getInstance().getTracker().send(eventBuilder.build());

        // The card is hidden and the flag stored, so onCreate will not show it again; the link
        // opens in a viewer.
        vkCv.setVisibility(View.GONE);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_community")));
        SettingsManager.getInstance().setVkDialogShown();
    }

    // Roulette

    @OnClick({R.id.roulette_cv, R.id.roulette_btn})
    protected void onRouletteClick() {
        // The spinner appears at once. Handler() posts to this thread's looper, so the request
        // starts 2000 ms later on the UI thread.
        showProgressDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                api.roulette(new Callback<RouletteReward>() {
                    @Override
                    public void success(RouletteReward rouletteReward, Response response) {
                        hideProgressDialog();
                        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(getString(R.string.message_roulette_success_format, (int) rouletteReward.getReward()))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The balance reloads after the user dismisses the reward
                                        // message.
                                        refreshBalance();
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        if (!isFinishing()) {
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgressDialog();
                        // Failure shows a roulette-specific message instead of the generic error,
                        // and the balance is left unchanged.
                        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.message_roulette_failed)
                                .setPositiveButton(android.R.string.ok, null)
                                .setCancelable(false)
                                .create();
                        if (!isFinishing()) {
                            alertDialog.show();
                        }
                    }
                });
            }
        }, 2000);
    }
}
