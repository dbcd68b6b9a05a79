package com.telrovik.mobileincome;

import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

import java.util.UUID;
import java.util.concurrent.Callable;

import stub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app as Android starts it (App is created when first asked for), against the stub API server, on a device of its own each test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    protected static ApiServer server;
    protected String deviceId;

    @Before
    public void setUpServerAndDevice() throws Exception {
        if (server == null) {
            server = new ApiServer(ApiServer.DEFAULT_PORT);
            server.start();
        }
        // Metrica binds to the Google advertising id service, which Robolectric answers with a null
        // binder: declared unbindable before App.onCreate runs, it is refused as on a device without it.
        new ShadowApplication().declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        deviceId = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Runs the main looper until the condition holds: the server's answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("Timed out");
    }
}
