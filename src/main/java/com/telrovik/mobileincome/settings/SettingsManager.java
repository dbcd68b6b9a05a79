/*
 * Wraps one private SharedPreferences file behind a process-wide instance: init must run first,
 * after which getInstance returns it; before that, getInstance throws IllegalStateException. Every
 * setter writes with apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a write already sees it. Unset keys read as null, 0 or false.
 */
package com.telrovik.mobileincome.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state: the API token, the launch count, the one-time dialog and card flags, and
 * the installed-apps count taken before a conversion video.
 */
public class SettingsManager {

    private static final String PREFS_NAME = "settings";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LAUNCHES_COUNT = "launches_count";
    private static final String KEY_PROMO_CODE_DIALOG_SHOWN = "promo_code_dialog_shown";
    private static final String KEY_RATE_DIALOG_SHOWN = "rate_dialog_shown";
    private static final String KEY_VK_DIALOG_SHOWN = "vk_dialog_shown";
    private static final String KEY_INSTALLED_APPS_COUNT_BEFORE_AD = "installed_apps_count_before_ad";

    private static SettingsManager instance;

    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A second init replaces the instance, still over the same file by name.
        instance = new SettingsManager(context);
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SettingsManager is not initialized!");
        }
        return instance;
    }

    public String getToken() {
        // Null when none is stored, which createApi takes as no Authorization header.
        return preferences.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        // Storing null removes the key, so getToken returns null again.
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public int getLaunchesCount() {
        return preferences.getInt(KEY_LAUNCHES_COUNT, 0);
    }

    public void incLaunchesCount() {
        // Reads the current count and writes it plus one: 0 becomes 1 on the first call.
        preferences.edit().putInt(KEY_LAUNCHES_COUNT, getLaunchesCount() + 1).apply();
    }

    public boolean wasPromoCodeDialogShown() {
        return preferences.getBoolean(KEY_PROMO_CODE_DIALOG_SHOWN, false);
    }

    /**
     * The one-time flags can only be set to true here; nothing in this class clears them.
     */
    public void setPromoCodeDialogShown() {
        preferences.edit().putBoolean(KEY_PROMO_CODE_DIALOG_SHOWN, true).apply();
    }

    public boolean wasRateDialogShown() {
        return preferences.getBoolean(KEY_RATE_DIALOG_SHOWN, false);
    }

    public void setRateDialogWasShown() {
        preferences.edit().putBoolean(KEY_RATE_DIALOG_SHOWN, true).apply();
    }

    public boolean wasVkDialogShown() {
        return preferences.getBoolean(KEY_VK_DIALOG_SHOWN, false);
    }

    public void setVkDialogShown() {
        preferences.edit().putBoolean(KEY_VK_DIALOG_SHOWN, true).apply();
    }

    public int getInstalledAppsCountBeforeAd() {
        return preferences.getInt(KEY_INSTALLED_APPS_COUNT_BEFORE_AD, 0);
    }

    public void setInstalledAppsCountBeforeAd(int count) {
        preferences.edit().putInt(KEY_INSTALLED_APPS_COUNT_BEFORE_AD, count).apply();
    }
}
