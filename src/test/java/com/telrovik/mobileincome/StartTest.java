/*
 * Smoke test that the application object is App and that MainActivity, once set up, has its main
 * views, a visible balance row and a support action bar.
 */
package com.telrovik.mobileincome;

import android.view.View;

import com.telrovik.mobileincome.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void appStartsAndShowsTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // findViewById gives null for an id missing from the inflated layout, so each non-null
        // result proves that view is there.
        for (int id : new int[]{R.id.toolbar, R.id.balance_tv, R.id.ad_loading_pb, R.id.videos_cv,
                R.id.promo_cv, R.id.promo_code_tv, R.id.vk_cv}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balance_ll).getVisibility());
        assertNotNull(activity.getSupportActionBar());
    }
}
