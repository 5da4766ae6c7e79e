/*
 * Test harness that builds the launcher activity under Robolectric against a config server
 * answered from a local file, and drives it like the system and the game would. Constructing a
 * Game resets the static state of the billing, Amazon and consent fakes and points the config_url
 * meta-data at the file; start runs the lifecycle, send passes a JSON action to nativeMethod, and
 * settle or pass advance the main looper. Static readers return log lines by tag, so tests check
 * what the game heard, what the SDK logged and which analytics events went out. Fake state and
 * meta values must be set between construction and start to be seen at launch.
 */
package org.zalrovan.awesome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.iap.manager.AmazonIapManager;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import games.moisoni.google_iab.BillingConnector;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as Android does, plays the game's part and reads what came back. */
class Game {
    final ActivityController<FirstClassMediaActivity> controller;
    final FirstClassMediaActivity activity;
    final AwesomeSDK sdk;

    /** Prepares a launch with the config server answering configJson (null: the server is down). */
    Game(String configJson) throws Exception {
        // With null the file is left absent, so every config fetch fails as if the server were
        // down.
        this(configFile(configJson));
    }

    /** Prepares a launch with the config server answering from this file. */
    Game(File config) {
        // These fakes are static and survive from one Game to the next in the same JVM; clearing
        // them here keeps owned items, prices and the paying flag from leaking between launches.
        BillingConnector.sPrices.clear();
        BillingConnector.sOwned.clear();
        BillingConnector.sPaying = false;
        AmazonIapManager.sPrices.clear();
        AmazonIapManager.sPaying = false;
        ConsentInformation.sPrivacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN;
        // The app's clock (robolectric.properties instruments the app) starts at today's date
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // AsyncTask runs in place, so its work is done when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before the activity is built, so the SDK finds this URL when it reads its meta-data
        // at launch.
        meta("config_url", config.toURI().toString());
        controller = Robolectric.buildActivity(FirstClassMediaActivity.class);
        // controller.get() returns the activity before onCreate, so tests can change mAwesomeSDK
        // (mIsForAmazon, consent) before start.
        activity = controller.get();
        sdk = activity.mAwesomeSDK;
    }

    /** Sets a manifest meta-data value before the launch. */
    static void meta(String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Changes the package info Robolectric keeps, so the app sees the value through its normal
        // meta-data lookup; only reads made after this call see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putString(key, value);
    }

    static File configFile(String configJson) throws Exception {
        File config = File.createTempFile("config", ".json");
        // createTempFile only reserves a unique name; deleting it leaves a path to nothing, which
        // the null case relies on, while a given JSON is then written fresh.
        config.delete();
        if (configJson != null) {
            Files.writeString(config.toPath(), configJson);
        }
        return config;
    }

    static Game started(String configJson) throws Exception {
        return new Game(configJson).start();
    }

    static Game ready(String configJson) throws Exception {
        return started(configJson).send("initAwesomeSDK");
    }

    Game start() {
        controller.setup();
        settle();
        return this;
    }

    /** A config answer: the sample's keys, with the given key, value pairs in place. */
    static String cfg(Object... keyValues) throws Exception {
        JSONObject cfg = new JSONObject(Files.readString(new File("stubs/config.json").toPath())).getJSONObject("cfg");
        // Arguments come in pairs, a String key at even index and its value at odd index;
        // cfg("required_build", 10) is the sample cfg with required_build replaced by 10, wrapped
        // again under "cfg".
        for (int i = 0; i < keyValues.length; i += 2) {
            cfg.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject().put("cfg", cfg).toString();
    }

    Game send(String action, Object... keyValues) throws Exception {
        JSONObject message = new JSONObject().put("action", action);
        for (int i = 0; i < keyValues.length; i += 2) {
            // Same pairing, so send("showInAppStore", "id", "x") passes
            // {"action":"showInAppStore","id":"x"}.
            message.put((String) keyValues[i], keyValues[i + 1]);
        }
        sdk.nativeMethod(message);
        // Settling after each message lets posted work and inline AsyncTask results finish before
        // the test asserts.
        settle();
        return this;
    }

    /** The player leaves the game and comes back. */
    Game comeBack() {
        controller.pause().resume();
        settle();
        return this;
    }

    void settle() {
        // 100 ms of looper time runs what is due now and short delays; longer timers such as
        // config retries or ad expiry need pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Intent started() {
        // Each call removes and returns one started intent, the latest first, and null once none
        // are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The banner holder over the game view, or null. */
    View holder() {
        // Expects the banner holder as the second child of the game view's parent; getChildAt
        // gives null while only the game view is there.
        return ((ViewGroup) activity.getGLSurfaceView().getParent()).getChildAt(1);
    }

    /** The lines logged under a tag, as "message". */
    static List<String> log(String tag) {
        // ShadowLog keeps every line of the current test, so counts cover all Games a test builds,
        // not only the latest.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static List<String> heard() {
        return log(AndroidNDKHelper.TAG);
    }

    static List<String> sdkLog() {
        return log("CL/AWESOME");
    }

    static List<String> events() {
        return log(FirebaseAnalytics.TAG);
    }

    static int shown() {
        // Counts exact log lines, one for each interstitial shown.
        return Collections.frequency(sdkLog(), "Showing ad: AppLovinMAX Interstitial");
    }

    SharedPreferences store() {
        return activity.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0);
    }
}
