/*
 * Covers the branches under the jobs: start-up with a bad or missing config, users who bought
 * no-ads, each reason an interstitial is refused, the network order modes, ad and config retries
 * kept apart, banner gating and no-fill back-off, store prices, and store links falling back.
 * Several tests build more than one Game, and because logs gather across them within a test,
 * counts and lists are totals over every Game in that test.
 */
package org.zalrovan.awesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalrovan.awesome.Game.events;
import static org.zalrovan.awesome.Game.heard;
import static org.zalrovan.awesome.Game.log;
import static org.zalrovan.awesome.Game.sdkLog;
import static org.zalrovan.awesome.Game.shown;
import static org.zalrovan.awesome.JobsTest.READY;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.applovin.sdk.AppLovinSdk;

import games.moisoni.google_iab.BillingConnector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static List<String> networksLoaded() {
        // One networkToLoad line per load attempt, in order.
        return sdkLog().stream().filter(l -> l.startsWith("networkToLoad: ")).collect(Collectors.toList());
    }

    @Test
    public void startUpIsReadyAtOnceOnABadConfigAndAfterFiveRetriesWhenTheServerIsDown() throws Exception {
        // Unparseable JSON and JSON without "cfg" each give ready at once, two messages in all.
        Game.ready("{not json");
        Game.ready("{\"config\": {}}");
        assertEquals(2, heard().size());

        Game down = Game.ready(null);
        down.pass(4);
        // With the file absent, five retries are logged within four seconds, and ready only comes
        // a second later, the third message.
        assertEquals(5, sdkLog().stream().filter(l -> l.startsWith("Retrying config load")).count());
        assertEquals(2, heard().size());
        down.pass(1);
        assertEquals(3, heard().size());
    }

    @Test
    public void noAdsUserIsReadyAtOnceAndSeesNoAds() throws Exception {
        Game game = new Game(Game.cfg());
        BillingConnector.sOwned.add("remove_ads");
        game.start().send("initAwesomeSDK").send("showBottomBanner").send("showInterstitialForMenu");

        // Owning remove_ads means no MAX call at all, ready at once, and no banner holder created.
        assertFalse(log(AppLovinSdk.TAG).stream().anyMatch(l -> l.startsWith("MAX")));
        assertEquals(List.of(READY), heard());
        assertNull(game.holder());
        assertTrue(sdkLog().contains("User purchased Remove Ads, no ad shown"));
    }

    @Test
    public void interstitialWaitsForReadyAndIsNotShownTwiceTooSoonOrWhileTheGameForbidsIt() throws Exception {
        Game game = Game.started(Game.cfg()).send("showInterstitialForMenu").send("initAwesomeSDK");
        // Sent before init, the first request is refused; the two direct calls and later requests
        // are spaced to hit each other refusal once and leave two shown ads in total.
        game.sdk.showInterstitial(false);
        game.sdk.showInterstitial(false);
        game.settle();
        game.send("showInterstitialForMenu");
        game.pass(30);
        game.send("cannotShowAds").send("showInterstitialForMenu").send("canShowAds").send("rateOrInterstitialForMenu");

        assertTrue(sdkLog().containsAll(List.of("showInterstitial: Awesome SDK not yet initialized", "Already showing ad",
                "Not enough time passed since previous ad", "Won't show ad now (temporarily disabled by code)")));
        assertEquals(2, shown());
    }

    @Test
    public void configAndDebugBuildStopInterstitials() throws Exception {
        Game.ready(Game.cfg("ads_on_menu", 0)).send("showInterstitialForMenu");
        Game.ready(Game.cfg("ads_on_launch", 0)).send("showInterstitialForLaunch");
        assertEquals(0, shown());
        // With first-launch ads off, the first launch call is refused and the second is shown, one
        // ad.
        Game.ready(Game.cfg("ads_on_first_launch", 0)).send("showInterstitialForLaunch").send("showInterstitialForLaunch");
        assertEquals(1, shown());
        // Flags the shared application info as debuggable, so the next Game runs as a debug build
        // and only logs where it would show an ad; the total stays 1.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Game.ready(Game.cfg()).send("showInterstitialForMenu");

        assertTrue(sdkLog().containsAll(List.of("Showing ads on menu is disabled in config", "Showing ads on launch is disabled in config",
                "Showing ads on first use launch is disabled in config", "DEBUG mode - interstitial is normally displayed at this point")));
        assertEquals(1, shown());
    }

    @Test
    public void iterateGoesOnFallbackStartsOverAndNoFillIsLogged() throws Exception {
        JSONArray order = new JSONArray(List.of("48", "39"));
        Game.ready(Game.cfg("inter_ad_formats", order)).send("showInterstitialForMenu");
        // In the default mode the last load is the second entry's network; with inter_mode 3 the
        // last load is the AppLovin MAX interstitial.
        assertEquals("networkToLoad: AdTypeAdMobInterstitial", networksLoaded().get(networksLoaded().size() - 1));
        Game.ready(Game.cfg("inter_ad_formats", order, "inter_mode", 3)).send("showInterstitialForMenu");
        assertEquals("networkToLoad: AdTypeAppLovinInterstitialMax", networksLoaded().get(networksLoaded().size() - 1));

        // An empty MAX id lets no network fill, which is reported as a no-fill event.
        Game.ready(Game.cfg("applovin_max_inter_id", "")).send("showInterstitialForMenu");
        assertTrue(events().contains("event sdk_interstitials_no_fill"));
    }

    @Test
    public void randomModeShufflesTheFirstOrder() throws Exception {
        List<String> configured = new ArrayList<>();
        JSONArray order = new JSONArray();
        for (int i = 0; i < 30; i++) {
            // 30 alternating entries, each mapped to the network name the log shows for it.
            order.put(i % 2 == 0 ? "35" : "39");
            configured.add(i % 2 == 0 ? "networkToLoad: AdTypeFacebookInterstitial" : "networkToLoad: AdTypeAdMobInterstitial");
        }
        Game.ready(Game.cfg("inter_ad_formats", order, "inter_mode", 2));

        // inter_mode 2 shuffles the order: the same 15 of each and 30 loads, but not the
        // configured order.
        assertEquals(15, Collections.frequency(networksLoaded(), configured.get(0)));
        assertEquals(30, networksLoaded().size());
        assertNotEquals(configured, networksLoaded());
    }

    @Test
    public void configRetriesLeaveTheAdBackOffAlone() throws Exception {
        File config = Game.configFile(null);
        Game game = new Game(config).start().send("initAwesomeSDK");
        // The server is down at launch; the config is written before the next retry, and the ad's
        // own back-off then starts at 2000 ms, untouched by the config retries.
        Files.writeString(config.toPath(), Game.cfg("applovin_max_inter_id", ""));
        game.pass(1);

        assertTrue(sdkLog().contains("AppLovinMAX: retry loading MaxInterstitialAd in 2000ms"));
    }

    @Test
    public void bannersStayOffWhenForbiddenAndWaitAMinuteAfterNoFill() throws Exception {
        assertNull(Game.ready(Game.cfg("ads_on_banner", 0)).send("showBottomBanner").holder());
        // Banners stay off when the config disables them and while the game has called
        // cannotShowAds.
        assertNull(Game.ready(Game.cfg()).send("cannotShowAds").send("showBottomBanner").holder());

        Game game = Game.ready(Game.cfg("banner_ad_formats", new JSONArray())).send("showBottomBanner");
        // With no banner formats, a return within the minute does not retry; after 60 seconds
        // another return does, two no-fill events in all.
        assertNull(game.comeBack().holder());
        game.comeBack().pass(60);
        game.comeBack();
        assertEquals(2, Collections.frequency(events(), "event sdk_banners_no_fill"));
        assertTrue(sdkLog().stream().anyMatch(l -> l.endsWith(" sec since last banners load try - 60 sec min.")));
    }

    @Test
    public void storeOwnedItemsPremiumAndPrices() throws Exception {
        Game game = new Game(Game.cfg());
        // The empty entry between the commas is dropped, and coins_big with no price maps to "".
        Game.meta("sku_consumables", "coins_small,,coins_big");
        BillingConnector.sPrices.putAll(Map.of("remove_ads", "$2.99", "premium_monthly", "$4.99", "coins_small", "$0.99"));
        game.start().send("initAwesomeSDK");
        BillingConnector.sOwned.add("remove_ads");
        // remove_ads is already owned, so removeAds reports it at once with an empty sku.
        game.send("removeAds");
        BillingConnector.sPaying = true;
        // Paid, so the subscription purchase sends its sku to the game and logs
        // subscription_purchased.
        game.sdk.purchaseSubscription("premium_monthly");
        game.settle();

        assertEquals(List.of(READY, "onProductPurchased {\"sku\":\"\"}", "onProductPurchased {\"sku\":\"premium_monthly\"}"), heard());
        assertTrue(events().contains("event subscription_purchased"));
        assertEquals("$2.99 $4.99", game.sdk.getIapPrice() + " " + game.sdk.getSubscrPrice());
        assertEquals("{\"coins_small\":\"$0.99\",\"coins_big\":\"\"}", game.sdk.getConsumableIapPrices().toString());
    }

    @Test
    public void storeLinksFallBackToTheWebAndGoToAmazonsStore() throws Exception {
        Game game = Game.started(Game.cfg());
        String web = "https://play.google.com/store/apps/details?id=org.zalrovan.awesome";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With only the web link resolvable and activity checks on, the store-app link cannot
        // start, so rateAppNow falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, game.send("rateAppNow").started().getDataString());

        // Checks turned off again so the Amazon store intent below can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Game amazon = new Game(Game.cfg());
        // With mIsForAmazon set before start, showMoreApps opens an amzn: link instead of a
        // market: link.
        amazon.sdk.mIsForAmazon = true;
        assertEquals("amzn://apps/android?p=org.example.moregames.amazon", amazon.start().send("showMoreApps").started().getDataString());
    }
}
