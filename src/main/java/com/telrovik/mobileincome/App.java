/*
 * Starts the crash reporting, settings, analytics, ad-profiling and social SDKs once per process,
 * before any activity runs. SettingsManager must be initialised before getInstance() is used to
 * bump the launch counter. Analytics setup comes before any screen can send hits.
 */
package com.telrovik.mobileincome;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.telrovik.mobileincome.settings.SettingsManager;
import com.telrovik.mobileincome.util.AnalyticsHelper;
import com.personagraph.api.PGAgent;
import com.personagraph.api.PGSensorState;
import com.personagraph.api.PGSettings;
import com.vk.sdk.VKSdk;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        SettingsManager.init(this);
        // Counted on every process start, including restarts in the background, not only when the
        // user opens the app.
        SettingsManager.getInstance().incLaunchesCount();

        AnalyticsHelper.init(this);
        YandexMetrica.activate(getApplicationContext(), getString(R.string.yandex_metrica_key));
        YandexMetrica.enableActivityAutoTracking(this);

        PGSettings settings = PGSettings.getInstance();
        // Sensor selection and app sensor state must be set on the shared settings object before
        // it is passed to PGAgent.init.
        settings.sensors = 8;
        settings.appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
        PGAgent.init(this, getString(R.string.personagraph_key), settings);

        FacebookSdk.sdkInitialize(getApplicationContext());
        VKSdk.initialize(this);
    }
}
