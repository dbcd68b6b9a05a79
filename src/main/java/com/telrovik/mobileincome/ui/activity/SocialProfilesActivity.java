/*
 * Links the user's VK or Facebook account. The VK button starts VK login, and the Facebook
 * LoginButton reports to facebookCallback; onActivityResult offers each result to VKSdk first and
 * hands anything VK does not claim to the Facebook callback manager. A VK login fetches birth
 * date, sex and relation, maps them to Appodeal UserSettings through setUserParams, and a Facebook
 * login passes only the user id. Both paths end in setSocialProfiles, which sends the ids to the
 * server API and shows an alert with the outcome. One progressDialog field is shared by both
 * paths, and onDestroy dismisses whatever is still open.
 */
package com.telrovik.mobileincome.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.api.Api;
import com.telrovik.mobileincome.api.ApiUtils;
import com.telrovik.mobileincome.util.Logger;
import com.personagraph.api.PGAgent;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialProfilesActivity extends AppCompatActivity {

    /**
     * A birth date parses only when it has day, month and year; a value without a year fails to
     * parse, and age stays unknown.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat VK_BD_SDF = new SimpleDateFormat("dd.MM.yyyy");

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.vk_btn)
    protected Button vkBtn;
    @Bind(R.id.fb_btn)
    protected LoginButton fbBtn;

    private ProgressDialog progressDialog;
    private CallbackManager fbCallbackManager;

    /**
     * On success the Facebook button is hidden, only the Facebook user id goes into UserSettings,
     * and the id is then sent to the server. A cancel does nothing, and an error is shown in an
     * alert.
     */
    private final FacebookCallback<LoginResult> facebookCallback =
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    fbBtn.setVisibility(View.GONE);
                    Logger.i(SocialProfilesActivity.class, "FB Login result: "
                            + loginResult.getAccessToken().getUserId());
                    setUserParams(null, loginResult.getAccessToken().getUserId(), null, null, null);
                    setSocialProfiles(null, loginResult.getAccessToken().getUserId());
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.e(SocialProfilesActivity.class, "FB Login error: " + error.getMessage());
                    showAlert(error.getMessage());
                }
            };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create Facebook callback manager
        fbCallbackManager = CallbackManager.Factory.create();
        // Only public_profile is requested, and the only value used afterwards is the user id from
        // the access token.
        fbBtn.setReadPermissions("public_profile");
        // This callback fires only after onActivityResult forwards a result to fbCallbackManager,
        // so the manager must exist before any result arrives.
        fbBtn.registerCallback(fbCallbackManager, facebookCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The PGAgent session opens here and is closed in onStop, so each visible period of the
        // screen is one session.
        PGAgent.startSession(this);
    }

    @Override
    protected void onStop() {
        PGAgent.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps an open progress dialog from outliving the activity's window.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen, like the no button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.no_btn)
    protected void onNoBtnClick() {
        finish();
    }

    @OnClick(R.id.vk_btn)
    protected void onVkBtnClick() {
        // The login result comes back through onActivityResult, where VKSdk turns it into onResult
        // or onError.
        VKSdk.login(this, "offline");
    }

    /**
     * Can be called when no dialog exists; nulling the field makes later calls return early.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hiding first keeps at most one dialog at a time. It cannot be cancelled by the user, so it
     * stays until a callback hides it. If the activity is finishing it is not shown, but the field
     * is still set, so the next hide still clears it.
     */
    private void showProgressDialog() {
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        if (!isFinishing()) progressDialog.show();
    }

    /**
     * The OK button has no handler and just closes the alert; nothing is shown once the activity
     * is finishing.
     */
    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        if (!isFinishing()) alertDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that VKSdk does not claim (it returns false) goes to the Facebook callback
        // manager.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(final VKAccessToken res) {
                Logger.i(SocialProfilesActivity.class, "VK Logged in: " + res.userId);
                // users.get with no user ids asks for the logged-in user, limited here to the
                // birth date, sex and relation fields.
                VKRequest vkRequest = VKApi.users().get(VKParameters
                        .from("fields", "bdate,sex,relation"));
                // Each branch of the listener below hides this dialog, so it never stays open
                // after the request ends.
                showProgressDialog();
                vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        VKList<VKApiUserFull> usersArray = (VKList<VKApiUserFull>)response
                                .parsedModel;
                        // An empty or null user list skips both setUserParams and
                        // setSocialProfiles, and only hides the progress dialog.
                        if (usersArray != null && !usersArray.isEmpty()) {
                            Integer age = null;
                            UserSettings.Gender gender = null;
                            UserSettings.Relation relation = null;
                            //noinspection ConstantConditions
                            VKApiUserFull vkApiUser = usersArray.get(0);
                            Logger.i(SocialProfilesActivity.class, "BDate: " + vkApiUser.bdate);
                            Logger.i(SocialProfilesActivity.class, "Sex: " + vkApiUser.sex);
                            Logger.i(SocialProfilesActivity.class, "Relation: "
                                    + vkApiUser.relation);
                            Logger.i(SocialProfilesActivity.class, "Interests: "
                                    + vkApiUser.interests);
                            if (vkApiUser.bdate != null) {
                                try {
                                    // The milliseconds between birth and now are cut down to whole
                                    // days and then to 365-day years, truncated. For example,
                                    // 12,000 days gives 32. A result of 0 or less (a future date,
                                    // or under a year) leaves age null.
                                    long bdTs = VK_BD_SDF.parse(vkApiUser.bdate).getTime();
                                    long ageLong = (System.currentTimeMillis() - bdTs)
                                            / 1000 / 60 / 60 / 24 / 365;
                                    if (ageLong > 0) age = (int)ageLong;
                                } catch (ParseException ex) {
                                    Logger.e(SocialProfilesActivity.class,
                                            "Failed to parse the birth date");
                                }
                            }
                            // A sex of 0 is treated as unspecified and leaves gender null; any
                            // other value that is not MALE becomes FEMALE.
                            if (vkApiUser.sex != 0) {
                                if (vkApiUser.sex == VKApiUserFull.Sex.MALE) {
                                    gender = UserSettings.Gender.MALE;
                                } else {
                                    gender = UserSettings.Gender.FEMALE;
                                }
                            }
                            // Relation codes not listed here, such as 0, leave relation null, so
                            // setRelation is skipped.
                            switch (vkApiUser.relation) {
                                case VKApiUserFull.Relation.SINGLE:
                                case VKApiUserFull.Relation.COMPLICATED:
                                    relation = UserSettings.Relation.SINGLE;
                                    break;
                                case VKApiUserFull.Relation.RELATIONSHIP:
                                case VKApiUserFull.Relation.IN_LOVE:
                                    relation = UserSettings.Relation.DATING;
                                    break;
                                case VKApiUserFull.Relation.ENGAGED:
                                    relation = UserSettings.Relation.ENGAGED;
                                    break;
                                case VKApiUserFull.Relation.MARRIED:
                                    relation = UserSettings.Relation.MARRIED;
                                    break;
                                case VKApiUserFull.Relation.SEARCHING:
                                    relation = UserSettings.Relation.SEARCHING;
                                    break;
                            }
                            // The VK id is always stored, even when age, gender and relation are
                            // all null. setSocialProfiles then opens its own progress dialog for
                            // the server call.
                            setUserParams(String.valueOf(res.userId), null, age, gender, relation);
                            hideProgressDialog();
                            setSocialProfiles(String.valueOf(res.userId), null);
                        } else {
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        Logger.e(SocialProfilesActivity.class, "VK Request failed: "
                                + error.errorMessage);
                        // If the profile request fails, the VK id is still stored and linked, just
                        // without age, gender or relation.
                        setUserParams(String.valueOf(res.userId), null, null, null, null);
                        hideProgressDialog();
                        setSocialProfiles(String.valueOf(res.userId), null);
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                // A failed VK login only shows the error; nothing is stored and no server call is
                // made.
                showAlert(error.errorMessage);
            }
        })) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each caller here passes exactly one id and leaves the other null. The VK button is hidden
     * whichever network was linked. Success and failure both close the progress dialog and show an
     * alert, with no retry.
     */
    private void setSocialProfiles(@Nullable final String vkId, @Nullable final String fbId) {
        vkBtn.setVisibility(View.GONE);
        showProgressDialog();
        Api api = ApiUtils.createApi();
        api.addSocialProfile(vkId, fbId, new retrofit.Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                hideProgressDialog();
                showAlert(getString(R.string.message_social_connected));
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlert(getString(R.string.error_social_connect));
            }
        });
    }

    /**
     * All values are logged first. Only the non-null ones are written, so a null argument leaves
     * any value already in UserSettings in place; a Facebook login, for example, touches only the
     * Facebook id.
     */
    private void setUserParams(@Nullable String vkId, @Nullable String fbId, @Nullable Integer age,
                               @Nullable UserSettings.Gender gender,
                               @Nullable UserSettings.Relation relation) {
        StringBuilder logStringBuilder = new StringBuilder();
        logStringBuilder.append("VK id: ").append(vkId).append("\n")
                .append("FB id: ").append(fbId).append("\n")
                .append("Age: ").append(age).append("\n")
                .append("Gender: ").append(gender).append("\n")
                .append("Relation: ").append(relation);
        Logger.i(SocialProfilesActivity.class, logStringBuilder.toString());

        UserSettings userSettings = Appodeal.getUserSettings(this);
        if (vkId != null) userSettings.setVkId(vkId);
        if (fbId != null) userSettings.setFacebookId(fbId);
        if (age != null) userSettings.setAge(age);
        if (gender != null) userSettings.setGender(gender);
        if (relation != null) userSettings.setRelation(relation);
    }

}
