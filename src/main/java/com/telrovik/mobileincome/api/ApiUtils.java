/*
 * Builds the Retrofit client for Api and the helpers its calls need: the sign over form params and
 * the device id. Every client reads the token from SettingsManager on each request, so
 * SettingsManager.init must have run before the first request, or getInstance throws.
 */
package com.telrovik.mobileincome.api;

import android.content.Context;
import android.provider.Settings;

import com.telrovik.mobileincome.settings.SettingsManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ApiUtils {

    /**
     * The API server. It points at this machine, where the stub server of stubs/ listens.
     */
    public static final String ENDPOINT = "http://localhost:8089";

    /**
     * Shared with the server, which computes the same sign over the params it gets.
     */
    private static final String SIGN_SECRET = "mobileincome-sign-secret";

    /**
     * The stored token goes with every call, read when the call is made, so an Api created before
     * login sends the token once login has stored it.
     */
    public static Api createApi() {
        return new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = SettingsManager.getInstance().getToken();
                        if (token != null) {
                            // The header value is the bare token, with no scheme before it; with
                            // no token stored, as before the first login, no header is sent.
                            request.addHeader("Authorization", token);
                        }
                    }
                })
                .build()
                .create(Api.class);
    }

    /**
     * SHA-256, in hex, of "key=value&key=value..." with the keys sorted, followed by the secret.
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by key, so the sign does not depend on the map's own order: {b=2, a=1}
        // gives "a=1&b=2&" before the secret. A null value is appended as the text "null", an
        // empty map signs the secret alone, and a null key makes the TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append(SIGN_SECRET);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes("UTF-8"))) {
                // %02x writes each byte unsigned and two digits wide, so -1 becomes "ff" and the
                // 32 bytes of the digest make 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
