/*
 * Checks each job end to end through the real activity and SDK, using Game to launch, send the
 * game's messages, and read logs, stored preferences and started intents. Fake store and consent
 * state is set after a Game is built and before it starts, so the launch sees it. Expectations
 * rest on the sample config and on the exact log formats of the fakes; heard() lists messages to
 * the game in order, so comparing whole lists pins both their content and their count.
 */
package org.zalrovan.awesome;

import static org.junit.Assert.assertArrayEquals;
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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amazon.iap.manager.AmazonIapManager;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.ump.ConsentInformation;
import com.onesignal.OneSignal;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.models.PurchaseInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import zendesk.support.guide.HelpCenterActivity;

/** One test a job of JOBS.md, through the app as it joins itself. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * How the game's message log shows the ready call: method name, a space, then its JSON
     * parameters.
     */
    static final String READY = "adNetworksReady {}";

    @Test
    public void launchStoresTheDeviceKeysAndConnectsBilling() throws Exception {
        Game game = new Game(Game.cfg());
        // Added after the Game constructor has cleared sOwned and before start, so billing finds
        // the subscription owned at connect.
        BillingConnector.sOwned.add("premium_monthly");
        SharedPreferences store = game.start().store();

        for (String key : new String[] {"androidVersion", "languageCode", "countryCode", "isMetric", "is_tablet",
                "has_notch", "offset_top", "offset_bottom", "screen_height"}) {
            assertTrue(key, store.contains(key));
        }
        assertEquals(35, store.getInt("androidVersion", 0));
        // The banner height is stored in pixels, 50 dp times density: at density 2.0 that is 100;
        // the 0.5 tolerance allows rounding.
        assertEquals(50f * game.activity.getResources().getDisplayMetrics().density, store.getFloat("banner_height", 0), 0.5f);
        // The connect list holds the consumables from the sku_consumables meta-data, then the
        // no-ads and premium SKUs.
        assertTrue(log(BillingConnector.TAG).contains("connect [coins_small, coins_big, remove_ads, premium_monthly]"));
        // Owning the premium subscription marks both the full version and ads as bought.
        assertTrue(store.getBoolean("isFullVersion", false) && store.getBoolean("adsPurchased", false));
    }

    @Test
    public void startUpFetchesTheConfigStartsTheFrameworksAndLoadsAds() throws Exception {
        // A required_build of 10 raises no prompt here, while 11 in the next test does.
        Game game = new Game(Game.cfg("required_build", 10));
        // With privacy options REQUIRED, the SDK stores needToShowConsent as 1.
        ConsentInformation.sPrivacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        game.start().send("initAwesomeSDK");

        assertTrue(sdkLog().stream().anyMatch(l -> l.startsWith("Start loading config from URL file:")
                && l.endsWith("?store=play&av=1.0&b=org.zalrovan.awesome&sv=43")));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(log(AppLovinSdk.TAG).contains("privacy policy: https://studio.example/privacy.php?name=Awesome"));
        assertEquals(1, game.store().getInt("needToShowConsent", 0));
        assertTrue(log("FirebaseApp").size() + log("FacebookSdk").size() == 2 && log("OneSignal").contains("initWithContext"));
        assertTrue(log("Zendesk").contains("init https://help.example example-zendesk-app example-zendesk-client"));
        assertTrue(log(AppLovinSdk.TAG).contains("MAX interstitial loadAd 'example-max-interstitial'"));
        // Exactly one message reaches the game: ready, once the networks are set up.
        assertEquals(List.of(READY), heard());
    }

    @Test
    public void updatePromptOpensTheStoreThenStartUpGoesOn() throws Exception {
        Game game = Game.ready(Game.cfg("required_build", 11));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App update available!", shadowOf(dialog).getTitle());
        // Start-up is held while the update prompt is open, so the game has heard nothing yet.
        assertTrue(heard().isEmpty());

        // Tapping the positive button opens the store page, and start-up then goes on to send
        // ready.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.settle();
        assertEquals("market://details?id=org.zalrovan.awesome", game.started().getDataString());
        assertEquals(List.of(READY), heard());
    }

    @Test
    public void interstitialIsShownAndTheNextOneLoadsWhenItCloses() throws Exception {
        Game.ready(Game.cfg()).send("showInterstitialForMenu");

        assertEquals(1, shown());
        assertTrue(sdkLog().contains("AppLovinMAX: onAdHidden"));
        // Two loads: the first at start-up and the next one after the shown ad is hidden.
        assertEquals(2, log(AppLovinSdk.TAG).stream().filter(l -> l.startsWith("MAX interstitial loadAd")).count());

        // An ad that expired unshown shows nothing and does not hold back the next call
        Game expired = Game.ready(Game.cfg());
        // An hour passes so the loaded ad expires before it is asked for.
        expired.pass(3600);
        expired.send("showInterstitialForMenu").send("showInterstitialForMenu");
        // Both calls pass the showing check, so the expired ad left no showing state behind.
        assertFalse(sdkLog().contains("Already showing ad"));
    }

    @Test
    public void backToTheGameShowsALaunchInterstitialAndResetsBanners() throws Exception {
        Game.ready(Game.cfg()).comeBack();

        // Coming back to the game shows one launch interstitial and resets the banners.
        assertEquals(1, shown());
        assertTrue(sdkLog().contains("resetBanners: resetting"));
    }

    @Test
    public void bannerShowsAtItsGravityAndHides() throws Exception {
        Game game = Game.ready(Game.cfg()).send("showBottomBanner");
        assertEquals(View.VISIBLE, game.holder().getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) game.holder().getLayoutParams()).gravity);

        game.send("hideBanner");
        assertEquals(View.GONE, game.holder().getVisibility());
        assertTrue(log(AppLovinSdk.TAG).contains("MAX banner stopAutoRefresh"));

        game.send("showTopBanner");
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) game.holder().getLayoutParams()).gravity);
    }

    @Test
    public void fixButtonsTellsWhetherTheUserRemovedAds() throws Exception {
        // Two Games run in one test, and heard() keeps both answers in order: first without, then
        // with remove_ads owned.
        Game.started(Game.cfg()).send("fixButtons");
        Game paying = new Game(Game.cfg());
        BillingConnector.sOwned.add("remove_ads");
        paying.start().send("fixButtons");

        assertEquals(List.of("fixButtonsNow {\"hasRemovedAds\":false,\"isMoreAppsEnabled\":1,\"isOffline\":0,\"canRate\":0}",
                "fixButtonsNow {\"hasRemovedAds\":true,\"isMoreAppsEnabled\":1,\"isOffline\":0,\"canRate\":0}"), heard());
    }

    @Test
    public void idleTimerSetsAndClearsKeepScreenOn() throws Exception {
        Game game = Game.started(Game.cfg()).send("idleTimerOff");
        // idleTimerOff keeps the screen on; idleTimerOn clears the flag again.
        assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        game.send("idleTimerOn");
        assertEquals(0, game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void storePagesOpenInTheStoreApp() throws Exception {
        Game game = Game.started(Game.cfg()).send("goToPremiumApp").send("showMoreApps").send("rateAppNow")
                .send("shareStory").send("showInAppStore", "id", "org.example.other");

        // the latest first
        for (String id : new String[] {"org.example.other", "org.zalrovan.awesome", "org.zalrovan.awesome",
                "org.example.moregames", "org.zalrovan.awesome.premium"}) {
            assertEquals("market://details?id=" + id, game.started().getDataString());
        }
    }

    @Test
    public void shareAppOffersTheMessageWithTheStoreLink() throws Exception {
        Game game = Game.started(Game.cfg()).send("shareApp", "shareMessage", "Beat me!");
        Intent chooser = game.started();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The text is the message, three line breaks, then the app's web store link.
        assertEquals("Beat me!\n\n\nhttps://play.google.com/store/apps/details?id=org.zalrovan.awesome",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Awesome", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sharing also records alreadyShared in the game's preferences.
        assertTrue(game.store().getBoolean("alreadyShared", false));
    }

    @Test
    public void eventsReachAnalyticsAndTheLog() throws Exception {
        // logEvent goes to analytics, while logme only writes the SDK log.
        Game.ready(Game.cfg()).send("logEvent", "event", "level_won").send("logme", "event", "boss reached");

        assertTrue(events().contains("event level_won"));
        assertTrue(sdkLog().contains("boss reached"));
    }

    @Test
    public void removeAdsBuysTheProductOncePaid() throws Exception {
        Game game = Game.ready(Game.cfg()).send("showBottomBanner").send("removeAds");
        assertTrue(events().contains("event removeads_iap_buy"));
        // With sPaying false the fake refuses the purchase, so only the buy event and a billing
        // error come out.
        assertTrue(sdkLog().contains("BILLING ERROR: BILLING_ERROR"));

        BillingConnector.sPaying = true;
        // Now paid: removeAdsMenu buys remove_ads, and restorePurchases then reports it with an
        // empty sku.
        game.send("removeAdsMenu").send("restorePurchases");
        assertTrue(events().contains("event removeads_iap_purchased"));
        // Buying the no-ads product hides the banner holder that showBottomBanner had shown.
        assertEquals(View.GONE, game.holder().getVisibility());
        assertEquals(List.of(READY, "onProductPurchased {\"sku\":\"remove_ads\"}", "onProductPurchased {\"sku\":\"\"}"), heard());
    }

    @Test
    public void consumableIsBoughtConsumedAndEachOrderRecordedOnce() throws Exception {
        Game game = Game.ready(Game.cfg());
        BillingConnector.sPaying = true;
        game.sdk.purchaseConsumable("coins_small");
        game.settle();
        assertTrue(events().contains("event consumable_buy") && events().contains("event consumable_purchased"));
        // Index 1 because index 0 is the ready message.
        assertEquals("onConsumablePurchased {\"sku\":\"coins_small\"}", heard().get(1));
        PurchaseInfo first = game.sdk.getPurchaseInfo("coins_small");

        // Replaying the first order must not store it a second time; consuming then uses its order
        // id.
        game.sdk.onProductsPurchased(List.of(first));
        game.sdk.consumePurchase("coins_small");
        // coins_big was never bought, so consuming it only logs that the purchase does not exist.
        game.sdk.consumePurchase("coins_big");
        game.sdk.purchaseConsumable("coins_small");
        game.settle();
        assertTrue(log(BillingConnector.TAG).contains("consume coins_small " + first.getOrderId()));
        assertTrue(sdkLog().contains("tried to consume unexistant puchase"));
        // The second buy is a new order appended after the first at index 0.
        PurchaseInfo second = game.sdk.mPurchasedSkuProducts.get(1);
        assertNotEquals(first.getOrderId(), second.getOrderId());

        // A repeat of the new order is not stored again, and consuming takes the new order
        game.sdk.onProductsPurchased(List.of(second));
        game.sdk.consumePurchase("coins_small");
        // Still two: the replayed second order was not stored again.
        assertEquals(2, game.sdk.mPurchasedSkuProducts.size());
        assertTrue(log(BillingConnector.TAG).contains("consume coins_small " + second.getOrderId()));
    }

    @Test
    public void amazonBillingGoesThroughTheAmazonManager() throws Exception {
        Game game = new Game(Game.cfg());
        // Set after the constructor clears the fake's prices, so the Amazon price string reaches
        // getIapPrice unchanged.
        AmazonIapManager.sPrices.put("remove_ads", "2,99 €");
        // Set before start so initialization takes the Amazon route for billing.
        game.sdk.mIsForAmazon = true;
        game.start().send("initAwesomeSDK").send("showBottomBanner").send("removeAds");

        // The whole tag log is compared, so the manager is created once and only one purchase is
        // tried.
        assertEquals(List.of("manager for remove_ads", "purchase remove_ads"), log(AmazonIapManager.TAG));
        assertEquals("2,99 €", game.sdk.getIapPrice());
        // The first purchase was not paid, so the banner stays visible.
        assertEquals(View.VISIBLE, game.holder().getVisibility());

        AmazonIapManager.sPaying = true;
        game.send("removeAds");
        assertTrue(heard().contains("onProductPurchased {\"sku\":\"remove_ads\"}"));
        assertEquals(View.GONE, game.holder().getVisibility());
    }

    @Test
    public void pushIsSwitchedAndAnOpenedNotificationIsStored() throws Exception {
        Game game = Game.ready(Game.cfg()).send("subscribeNotifications").send("unsubscribeNotifications");
        // Subscribing logs disablePush false and unsubscribing disablePush true.
        assertTrue(log(OneSignal.TAG).containsAll(List.of("disablePush false", "disablePush true")));

        OneSignal.openNotification(new JSONObject("{\"action\": \"shop\", \"id\": \"7\", \"origin\": \"winter\"}"));
        game.settle();
        // This origin is empty, so the stored origin stays winter while action and id take the new
        // values.
        OneSignal.openNotification(new JSONObject("{\"action\": \"play\", \"id\": \"8\", \"origin\": \"\"}"));
        game.settle();
        SharedPreferences store = game.store();
        assertEquals("play 8 winter", store.getString("push_action", "") + " " + store.getString("push_id", "") + " " + store.getString("origin", ""));
        assertTrue(events().contains("user property origin=winter"));
        // One onPushOpened for each opened notification.
        assertEquals(List.of(READY, "onPushOpened {}", "onPushOpened {}"), heard());
    }

    @Test
    public void otherPremiumStopsInterstitialsUntilCleared() throws Exception {
        Game game = Game.ready(Game.cfg()).send("setOtherPremium").send("showInterstitialForMenu");
        // With other premium set, the menu interstitial is refused; clearing it lets the next call
        // show, one in total.
        assertTrue(sdkLog().contains("User has Other Premium set, no ad shown"));
        game.send("setNoOtherPremium").send("showInterstitialForMenu");
        assertEquals(1, shown());
    }

    @Test
    public void consentFormShowsAndAgeRestrictedUsersGetNoPolicyFlow() throws Exception {
        Game game = Game.started(Game.cfg());
        // Called before initAwesomeSDK so the user counts as age restricted: no privacy policy
        // flow, only the existing-user consent form.
        game.sdk.prepareConsent(true);
        game.send("initAwesomeSDK").send("showConsent");

        assertTrue(log(AppLovinSdk.TAG).containsAll(List.of("age restricted user: true", "showCmpForExistingUser")));
        assertFalse(log(AppLovinSdk.TAG).stream().anyMatch(l -> l.startsWith("privacy policy")));
    }

    @Test
    public void goToSettingsOpensTheAppDetails() throws Exception {
        Intent intent = Game.started(Game.cfg()).send("goToSettings").started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:org.zalrovan.awesome", intent.getDataString());
    }

    @Test
    public void helpCenterShowsAllOrOneCategoryOrSection() throws Exception {
        Game game = Game.started(Game.cfg()).send("sendFeedback");
        // The second argument picks the filter: 1 opens one category, 2 one section, and 3 starts
        // nothing.
        game.sdk.zendeskHelpCenter(5, 1);
        game.sdk.zendeskHelpCenter(6, 2);
        game.sdk.zendeskHelpCenter(7, 3);

        // the latest first: filter 3 started nothing
        assertArrayEquals(new long[] {6}, game.started().getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS));
        assertArrayEquals(new long[] {5}, game.started().getLongArrayExtra(HelpCenterActivity.EXTRA_CATEGORY_IDS));
        Intent all = game.started();
        assertEquals(HelpCenterActivity.class.getName(), all.getComponent().getClassName());
        // sendFeedback opened the full help center, with no extras.
        assertNull(all.getExtras());
    }

    @Test
    public void nameIsTheProfileNameOrEmpty() throws Exception {
        Game game = Game.started(Game.cfg());
        // With no profile row the name is empty.
        assertEquals("", game.sdk.getName());

        shadowOf(game.activity.getContentResolver()).setCursor(ContactsContract.Profile.CONTENT_URI, new BaseCursor() {
            public int getCount() { return 1; }
            public boolean moveToFirst() { return true; }
            // Only the display name column exists, at index 0; any other column is reported
            // missing.
            public int getColumnIndex(String column) { return column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? 0 : -1; }
            public String getString(int column) { return "Robin"; }
            public void close() { }
        });
        assertEquals("Robin", game.sdk.getName());
    }

    @Test
    public void signInAlertPausesTheActivityUntilOk() throws Exception {
        Game game = Game.started(Game.cfg());
        game.sdk.showAuthentificationAlert();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so only OK closes it; showing it logs the app going to
        // background and OK logs its return.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("App went to background", sdkLog().get(sdkLog().size() - 1));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.settle();
        assertTrue(sdkLog().contains("App went to foreground"));
    }
}
