package org.zalrovan.awesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import games.moisoni.google_iab.BillingConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job of JOBS.md, through the app as it joins itself. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Test
    public void launchStoresTheDeviceKeysAndConnectsBilling() throws Exception {
        Game game = new Game(Game.cfg());
        BillingConnector.sOwned.add("premium_monthly");
        SharedPreferences store = game.start().store();

        for (String key : new String[] {"androidVersion", "languageCode", "countryCode", "isMetric", "is_tablet",
                "has_notch", "offset_top", "offset_bottom", "screen_height"}) {
            assertTrue(key, store.contains(key));
        }
        assertEquals(35, store.getInt("androidVersion", 0));
        assertEquals(50f * game.activity.getResources().getDisplayMetrics().density, store.getFloat("banner_height", 0), 0.5f);
        assertTrue(Game.log(BillingConnector.TAG).contains("connect [coins_small, coins_big, remove_ads, premium_monthly]"));
        assertTrue(store.getBoolean("isFullVersion", false) && store.getBoolean("adsPurchased", false));
    }
}
