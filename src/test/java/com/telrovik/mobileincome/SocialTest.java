/*
 * Robolectric tests for linking VK and Facebook profiles from the social profiles screen, and for
 * the main menu items that open that screen and send logs. Each test drives real activities with
 * clicks and simulated activity results, then waits for an alert or a dialog state. It then checks
 * the id the test server holds for deviceId, Appodeal's user settings and the views. VK logins
 * depend on the token saveVkToken stores, and the Facebook login result is built by reflection.
 * The static ShadowVKHttpClient.vkUrl outlives a test, so whoever sets it must null it again.
 */
package com.telrovik.mobileincome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.telrovik.mobileincome.ui.activity.MainActivity;
import com.telrovik.mobileincome.ui.activity.SocialProfilesActivity;
import com.telrovik.mobileincome.util.Logger;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.httpClient.VKHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class SocialTest extends AppTest {

    /**
     * Builds a new SocialProfilesActivity and runs it through setup (create, start, resume), so
     * each call gets a fresh instance instead of one that an earlier step finished.
     */
    private static SocialProfilesActivity startSocial() {
        return Robolectric.buildActivity(SocialProfilesActivity.class).setup().get();
    }

    /** Clicks the login button and answers the login activity it starts with that result. */
    private static void login(Activity activity, int buttonId, Intent data) {
        click(activity, buttonId);
        // This is the intent the click started for a result; if the click started none, this is
        // null and the next line throws a NullPointerException.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The answer is always RESULT_OK and only data varies; every VK login here passes null.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void theMenuOpensSocialProfilesWhichNoAndUpClose() throws Exception {
        MainActivity main = startMain().get();
        // Under Robolectric the click only records the started intent, so the test checks its
        // target class and then builds SocialProfilesActivity itself.
        shadowOf(main).clickMenuItem(R.id.action_social_profiles);
        assertEquals(SocialProfilesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SocialProfilesActivity social = startSocial();
        click(social, R.id.no_btn);
        assertTrue(social.isFinishing());
        social = startSocial();
        shadowOf(social).clickMenuItem(android.R.id.home);
        assertTrue(social.isFinishing());
    }

    /** While vkUrl is set, the VK SDK's API calls go there, where the test answers them, not to VK. */
    @Implements(VKHttpClient.class)
    public static class ShadowVKHttpClient {
        /**
         * Static, so a value set by one test stays for every later test until it is set back to
         * null.
         */
        static URL vkUrl;

        @Implementation
        protected static VKHttpClient.VKHTTPRequest requestWithVkRequest(VKRequest vkRequest) {
            // VKHttpClient's own code builds the request through the reflector, and only methodUrl
            // is swapped afterwards, so everything else VK put in the request is kept.
            VKHttpClient.VKHTTPRequest request = reflector(VKHttpClientReflector.class).requestWithVkRequest(vkRequest);
            if (vkUrl != null) {
                request.methodUrl = vkUrl;
            }
            return request;
        }
    }

    @ForType(VKHttpClient.class)
    interface VKHttpClientReflector {
        @Static
        @Direct
        VKHttpClient.VKHTTPRequest requestWithVkRequest(VKRequest vkRequest);
    }

    /**
     * Clears any VK session, then saves a token with user id 1234, the id the VK tests later
     * expect on the server and in Appodeal's user settings.
     */
    private static void saveVkToken() {
        VKSdk.logout();
        Map<String, String> token = new HashMap<>();
        token.put(VKAccessToken.ACCESS_TOKEN, "vk-token");
        token.put(VKAccessToken.USER_ID, "1234");
        token.put(VKAccessToken.EXPIRES_IN, "0");
        VKAccessToken.tokenFromParameters(token).save();
    }

    @Test
    public void aVkLoginLinksTheVkIdOnceLoggedIn() throws Exception {
        saveVkToken();
        // Before startMain has run, this VK login ends in the connect error alert; the same login
        // after startMain links the id.
        login(startSocial(), R.id.vk_btn, null);
        waitFor(() -> alert(R.string.error_social_connect) != null);

        startMain();
        SocialProfilesActivity social = startSocial();
        login(social, R.id.vk_btn, null);
        waitFor(() -> alert(R.string.message_social_connected) != null);
        // One link must reach three places: the server's record for this device, Appodeal's user
        // settings and the hidden VK button.
        assertEquals("1234", server.user(deviceId).vkId);
        assertEquals("1234", Appodeal.getUserSettings(social).getVkId());
        assertEquals(View.GONE, social.findViewById(R.id.vk_btn).getVisibility());
    }

    @Test
    public void aVkLoginWithNoProfileClosesTheProgressDialog() throws Exception {
        // Port 0 lets the system choose a free port, which the URL below reads back; backlog 0
        // means the system default.
        HttpServer vk = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        vk.createContext("/", exchange -> {
            // Every request gets status 200 and an empty response list, which is how VK reports
            // finding no profile.
            byte[] users = "{\"response\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, users.length);
            exchange.getResponseBody().write(users);
            exchange.close();
        });
        vk.start();
        try {
            // Points the shadow at this server's users.get path, so the VK SDK's request is
            // answered here.
            ShadowVKHttpClient.vkUrl = new URL("http://localhost:" + vk.getAddress().getPort() + "/method/users.get");
            saveVkToken();
            startMain();
            login(startSocial(), R.id.vk_btn, null);
            // Taken right after the login, so the wait below is on the dialog that login opened
            // and not on a later one.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            // No profile came back, so no VK id may reach the server.
            assertNull(server.user(deviceId).vkId);
        } finally {
            // Cleared before the server stops, so no later test's VK call goes to a stopped
            // server; stop(0) does not wait for open exchanges.
            ShadowVKHttpClient.vkUrl = null;
            vk.stop(0);
        }
    }

    @Test
    public void leavingWhileAProfileIsLinkedClosesTheProgressDialog() throws Exception {
        saveVkToken();
        startMain();
        // The controller is kept so that this same activity can be handed to
        // leaveWhileItsProgressDialogShows.
        ActivityController<SocialProfilesActivity> controller =
                Robolectric.buildActivity(SocialProfilesActivity.class).setup();
        // The server answers nothing while the test holds it
        synchronized (server) {
            // VK's own profile request fails here, and the VK id is linked without it
            login(controller.get(), R.id.vk_btn, null);
            waitFor(() -> !controller.get().findViewById(R.id.vk_btn).isShown());
            leaveWhileItsProgressDialogShows(controller);
        }
        // The link still lands, and its answer too, before the next test starts
        waitFor(() -> alert(R.string.message_social_connected) != null);
        assertEquals("1234", server.user(deviceId).vkId);
    }

    @Test
    public void aFacebookLoginLinksTheFacebookIdAndAnErrorIsShown() throws Exception {
        LoginManager.getInstance().logOut();
        startMain();
        SocialProfilesActivity social = startSocial();
        // The first answer carries no data, and the dialog it shows must read exactly the text
        // asserted below.
        login(social, R.id.fb_btn, null);
        assertEquals("Unexpected call to LoginManager.onActivityResult",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // What Facebook's login activity answers for a user who logged in
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        // LoginClient's Request and Result are reached by reflection, so these parameter types
        // must match the SDK's constructor exactly; otherwise getDeclaredConstructor throws
        // NoSuchMethodException.
        Constructor<?> request = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class,
                DefaultAudience.class, String.class, String.class, String.class);
        request.setAccessible(true);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        Set<String> permissions = Collections.singleton("public_profile");
        // createTokenResult is static, hence the null target. The token carries user id 5678, the
        // id checked afterwards on the server and in Appodeal's settings.
        Parcelable result = (Parcelable) tokenResult.invoke(null,
                request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions, DefaultAudience.FRIENDS,
                        "rerequest", FacebookSdk.getApplicationId(), "auth"),
                new AccessToken("fb-token", FacebookSdk.getApplicationId(), "5678", permissions,
                        null, null, null, null, null));
        // The second answer carries that result parcel as an extra under this key.
        login(social, R.id.fb_btn, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        waitFor(() -> alert(R.string.message_social_connected) != null);
        assertEquals("5678", server.user(deviceId).fbId);
        assertEquals("5678", Appodeal.getUserSettings(social).getFacebookId());
    }

    @Test
    public void sendLogsMailsTheWrittenLogFileWithTheDeviceId() throws Exception {
        // Creates the log file's folder first, so the logger has somewhere to write the line
        // below.
        Logger.LOG_FILE.getParentFile().mkdirs();
        MainActivity main = startMain().get();
        Logger.i(SocialTest.class, "to be sent");
        shadowOf(main).clickMenuItem(R.id.action_send_logs);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Logs", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(deviceId));
        assertEquals(Uri.fromFile(Logger.LOG_FILE), email.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reads the file back to check that the line logged above was written, together with the
        // prefix the logger gives it.
        assertTrue(new String(Files.readAllBytes(Logger.LOG_FILE.toPath()), StandardCharsets.UTF_8)
                .contains("AdCoins/SocialTest.i: to be sent"));
    }
}
