/*
 * Connects a Cocos2d-x game to the ad, analytics, push, support and billing libraries. It is
 * driven by a JSON config fetched from a server and by string actions that native code sends to
 * nativeMethod. Startup runs init and then the "initAwesomeSDK" action: a background task
 * downloads the config into mAppConfig, checkForNewAppUpdate may show an update dialog,
 * checkConsent initializes AppLovin, and prepareAds plus launchOtherFrameworks start interstitial
 * loading, Firebase, Facebook, Zendesk and OneSignal. Interstitial networks are taken one at a
 * time from an ordered list until one loads or the list runs out. checkIfCanProceed then marks the
 * SDK initialized and calls adNetworksReady, and a 30-second timer calls it anyway if loading
 * takes longer. Banners, purchases and the no-ads state share the same instance fields, and most
 * UI work is posted to the activity's UI thread.
 */
package org.zalrovan.awesome;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.amazon.iap.manager.AmazonIapManager;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.easyndk.classes.AndroidNDKHelper;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.SkuProductType;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

/**
 * One instance listens for Facebook interstitial events, billing-library events and Amazon IAP
 * events. Each callback updates the same flags that showInterstitial, the banner methods and the
 * purchase methods read.
 */
public class AwesomeSDK implements InterstitialAdListener, BillingEventListener, AmazonIapManager.AmazonIapEventListener {

    /**
     * The config sends these ordinals in inter_ad_formats and banner_ad_formats, so
     * getAdNetworksOrder maps "48" to AdTypeAppLovinInterstitialMax and "1" to
     * AdTypeAppLovinInterstitial. Inserting or reordering constants changes what every served
     * config means. loadInterstitials acts on only eight of these types.
     */
    enum AdType {
        AdTypeNone,
        AdTypeAppLovinInterstitial,
        AdTypeChartboostInterstitial,
        AdTypeAppNextInterstitial,
        AdTypeAppLiftInterstitial,
        AdTypeChartboostMoreApps,
        AdTypeAppFloodInterstitialFullscreen,
        AdTypeAppFloodInterstitial,
        AdTypeAppFloodMoreAppsPanel,
        AdTypeAppFloodMoreAppsWall,
        AdTypeNativeXInterstitial,
        AdTypeNativeXMoreApps,
        AdTypeTapForTapInterstitial,
        AdTypeTapForTapMoreApps,
        AdTypeAdColonyVideo,
        AdTypeVungleVideo,
        AdTypeUnityAdsVideo,
        AdTypeAppiaInterstitial,
        AdTypeAppiaMoreApps,
        AdTypeCustomAlert,
        AdTypeAppsFireInterstitial,
        AdTypeInMobiInterstitial,
        AdTypeStartAppMoreApps,
        AdTypeStartAppInterstitial,
        AdTypeFlurryInterstitial,
        AdTypeLeadBoltInterstitial,
        AdTypeLeadBoltMoreApps,
        AdTypeTapticaInterstitial,
        AdTypeTapticaVideo,
        AdTypeUpsightInterstitial,
        AdTypeUpsightMoreApps,
        AdTypeAmazonAdsInterstitial,
        AdTypeSuperSonicInterstitial,
        AdTypeAddBuddizInterstitial,
        AdTypeRevMobInterstitial,
        AdTypeFacebookInterstitial,
        AdTypeHeyzapInterstitial,
        AdTypeHeyzapVideo,
        AdTypeCrosspromoInterstitial,
        AdTypeAdMobInterstitial,
        AdTypeAppLovinBanner,
        AdTypeFacebookBanner,
        AdTypeAdMobBanner,
        AdTypeTapJoyInterstitial,
        AdTypeIronSourceInterstitial,
        AdTypeIronSourceBanner,
        AdTypeAmazonAdsBanner,
        AdTypeAdMobRewarded,
        AdTypeAppLovinInterstitialMax,
        AdTypeAppLovinBannerMax,
        AdTypeLast;

        public static final String Null = "";
    }

    /**
     * Indexed by the config's inter_mode and banner_mode values, 0 to 3. Only AdModeIterateRandom
     * and AdModeFallback are checked anywhere. Random mode shuffles every rebuilt order. Fallback
     * clears the order after an interstitial closes or a banner reset, so the first configured
     * network is tried again. The other two modes walk the list in config order.
     */
    enum AdMode {
        AdModeNone,
        AdModeIterate,
        AdModeIterateRandom,
        AdModeFallback
    }

    // Versioning
    private int mAwesomeVersion = 43;

    // SUPPORTING VARIABLES
    private boolean awesomeAlreadyInitialized = false;
    /**
     * Set by prepareConsent and read by checkConsent. checkConsent must run afterwards for the
     * value to reach AppLovin's privacy settings and to decide whether the terms and privacy flow
     * is enabled.
     */
    private boolean ageRestricted = false;
    private boolean consentResult = false;
    /**
     * Holds the server's "cfg" object as converted by toMap, and stays null until
     * RetrieveLoadConfigTask succeeds. Most ad methods read it without a null check. The (int)
     * casts on its values require the JSON to carry them as integers that fit an int, since a Long
     * or Double would throw ClassCastException.
     */
    private Map<String, Object> mAppConfig;
    /**
     * Counts failed config downloads. Each IOException raises it until it reaches 5, after which
     * RetrieveLoadConfigTask stops retrying. From 1 upward, initAwesome waits a second before the
     * next try.
     */
    private int mConfigLoadTries = 0;
    /**
     * Counts MAX interstitial load failures for the retry back-off. Only a successful MAX load
     * sets it back to 0.
     */
    private int retryAttempt = 0;

    // ADS VARIABLES
    private AdMode mInterstitialMode;
    /**
     * Both modes are parsed from config in prepareAds and read by getAdNetworksOrder,
     * interstitialClosed and resetBanners.
     */
    private AdMode mBannerMode;
    private String mSku;
    private ArrayList<String> mConsumablesSku;
    /**
     * True when the user owns the remove-ads or premium SKU, or after native code sends
     * "setOtherPremium". It suppresses interstitials and banners, and makes prepareAds finish
     * without contacting any network.
     */
    private boolean isNoAdsVersion = false;
    /**
     * Only the setOtherPremium and setNoOtherPremium actions change it, always together with
     * isNoAdsVersion, so showInterstitial can log which of the two blocked the ad.
     */
    private boolean isOtherPremium = false;
    private boolean isShowingAd;
    /**
     * Toggled by the "canShowAds" and "cannotShowAds" actions, and prepareAds sets it to true.
     * While it is false, interstitials are not shown and showBanner returns after only recording
     * the requested gravity.
     */
    private boolean canShowAds;
    /**
     * Set when the app goes to the background or an interstitial closes, and cleared when an
     * interstitial is displayed. onResume calls showInterstitial(true) while it is set.
     */
    private boolean showAdOnFg;
    /**
     * Seconds since the epoch of the last shown or closed interstitial. It starts at 0, so the
     * first enoughTimePassed check sees the whole epoch time as elapsed.
     */
    private long lastShownTime;
    /**
     * Queue of interstitial networks still to try. loadInterstitials removes its head and rebuilds
     * it from config when it is empty.
     */
    private ArrayList<AdType> adNetworksOrder;
    /**
     * Queue of banner types. loadBanners moves its head into currentBanner, and resetBanners
     * rebuilds it when it is empty.
     */
    private ArrayList<AdType> bannersOrder;

    // BANNERS VARIABLES
    private AdType currentBanner;
    /**
     * The ad view inside the holder. While it is a MaxAdView, showBanner and hideBanner only start
     * and stop its auto-refresh instead of building a new one.
     */
    private ViewGroup bannerView = null;
    /**
     * Container added to the GL surface view's parent. Banners are shown, hidden and moved by
     * changing its visibility and gravity, and destroyBanner removes it.
     */
    private ViewGroup bannerViewHolder = null;
    private int pendingBanner = -1; //if >0, then activate next ad banner by this select along gravity settings
    /**
     * Screen diagonal in inches; setDeviceParams marks a device as a tablet at this size or
     * larger.
     */
    private final int MIN_TABLET_SIZE = 8; // minimal device size to enable tablet resources
    private boolean mIsTablet;
    public boolean mIsUserFromEU = false;
    private boolean mPurchaseFromConsent = false;
    public boolean mIsForAmazon = false;
    /**
     * No shown code changes it. createAppLovinBannerMax and loadAppLovinInterstitialMax therefore
     * pause the GL surface while they build their MAX objects and resume it afterwards.
     */
    private boolean mShouldPauseGLThread = true;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    public int mAndroidVersion = 0;
    /**
     * Seconds since the epoch of the last banner no-fill. loadBanners will not run again within 60
     * seconds of it.
     */
    private long lastBannersFailedLoadTime = 0;

    // ADS FRAMEWORKS
    private AppLovinSdk appLovinSdk;
    /**
     * The last classic AppLovin interstitial received; showInterstitial renders it through
     * ALadDialog.
     */
    private AppLovinAd currentALAd;
    private AppLovinInterstitialAdDialog ALadDialog;
    /**
     * Created once by loadAppLovinInterstitialMax and reused for every later load, retry and show.
     */
    private MaxInterstitialAd currentALMaxAd;
    /**
     * Only prepareAds writes it, setting it to false. showInterstitial therefore takes its classic
     * branch whenever currentALAd exists and MAX is not ready.
     */
    private boolean ALuseAlt;

    private InterstitialAd FBInterstitialAd;

    BillingConnector billingConnector;
    List<SkuInfo> mSkuProducts;
    List<PurchaseInfo> mPurchasedSkuProducts;
    private AmazonIapManager mAmazonIapManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ConsentInformation consentInformation;
    /**
     * The 30-second fallback started by prepareAds. checkIfCanProceed and the no-ads path cancel
     * it, so it does not call adNetworksReady after they have.
     */
    private Timer mAutoStartTimer;

    /**
     * Per-network "ad loaded" flags. checkIfCanProceed moves to the next network only while all of
     * them are false. showInterstitial uses the first true one in a fixed priority order.
     */
    private boolean ALhasAd;
    /**
     * Tells showInterstitial whether the last AppLovin load came from MAX (true) or from the
     * classic ad service (false).
     */
    private boolean ALhasAdMAX;
    private boolean FBhasAd;
    private boolean ADhasAd;
    private boolean UNhasAd;
    private boolean IRhasAd;
    private boolean TJhasAd;
    private boolean AMhasAd;

    private FirstClassMediaActivity appActivity;

    //  VERSIONING
    private int mVersionCode;
    private String mVersionName;
    private String mPackageName;
    private Timer mSkipConsent;
    private float topOffset = 0;
    private float bottomOffset = 0;
    private boolean hasNotch = false;

    // IRON SOURCE
    private boolean mIronSourceInited = false;

    // STYLES
    private int mDefaultGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;


    /**
     * Converts a JSONObject to a HashMap, recursing so that nested objects become maps and arrays
     * become lists via toList. Other values, including JSONObject.NULL, are stored as org.json
     * returned them. Key order is not kept.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * The array counterpart of toMap, keeping index order. For ["48", {"a": 1}] it returns a list
     * holding the string "48" and the map {a=1}.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Compares the config's required_build with the installed versionCode; a version code of 0
     * never triggers the dialog. Both branches end in checkConsent: directly when the app is up to
     * date, otherwise from the dismiss listener. That listener also runs after "Install now",
     * because tapping a dialog button dismisses the dialog. For required_build 120 and versionCode
     * 115 the dialog is shown.
     */
    public void checkForNewAppUpdate(){
        int requiredBuildNumber = (int) mAppConfig.get("required_build");
        CrashlyticsLog(Log.INFO, "AWESOME", "App build " + requiredBuildNumber + " required, user has " + mVersionCode);
        if (mVersionCode != 0 && requiredBuildNumber > mVersionCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
            builder.setTitle("App update available!");
            builder.setMessage("For the best experience, always install the latest app version.");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(true);
            builder.setPositiveButton("Install now",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CrashlyticsLog(Log.INFO, "AWESOME", "App update dialog - user clicked install");
                            goToApp(appActivity.getPackageName());
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.setOnDismissListener(di -> {
                CrashlyticsLog(Log.INFO, "AWESOME", "App update dialog - dismissed");
                checkConsent();
            });
            CrashlyticsLog(Log.INFO, "AWESOME", "App update dialog - showing");
            alert.show();
        } else {
            checkConsent();
        }
    }

    /**
     * Forwards to the activity on the UI thread, because callers include the Timer thread from
     * prepareAds and the background config task.
     */
    public void adNetworksReady() {
        CrashlyticsLog(Log.INFO, "AWESOME", "adNetworksReady");
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.adNetworksReady();
            }
        });
    }

    /**
     * Must run before anything else here, because it stores the activity that getMetaData, the ad
     * code and the billing code use. It also writes device and locale values into Cocos2d-x
     * storage for the game. isMetric is 0 only for country "US" and 1 for every other country,
     * including an empty one.
     */
    public void init(FirstClassMediaActivity activity, String packageName, String versionName, int versionCode) {
        mAndroidVersion = Build.VERSION.SDK_INT;
        Cocos2dxHelper.setIntegerForKey("androidVersion", mAndroidVersion);
        Cocos2dxHelper.setStringForKey("languageCode", Locale.getDefault().getLanguage());
        Cocos2dxHelper.setStringForKey("countryCode", Locale.getDefault().getCountry());
        Cocos2dxHelper.setIntegerForKey("isMetric", !Locale.getDefault().getCountry().equals("US") ? 1 : 0);
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Init SDK version " + mAwesomeVersion + " on Android " + mAndroidVersion);

        appActivity = activity;
        mDefaultGravity = appActivity.getDefaultBannersGravity();
        mSku = getMetaData("sku_no_ads");
        // Splits on commas without trimming. A missing meta-data value gives a list holding one
        // empty string, which getConsumableIapPrices skips.
        mConsumablesSku = new ArrayList<String>(Arrays.asList(getMetaData("sku_consumables").split(",")));

        try {
            // Forces the AsyncTask class to load here; any Throwable is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        mPackageName = packageName;
        mVersionName = versionName;
        mVersionCode = versionCode;
    }

    /**
     * OneSignal is told that privacy consent is required before it is initialized, so it waits for
     * user consent. The handler copies a tapped push's action, id and origin from its additional
     * data into Cocos2d-x storage before notifying the activity. Pushes without additional data
     * are ignored.
     */
    public void OneSignalInit() {
        // OneSignal Initialization
        OneSignal.setRequiresUserPrivacyConsent(true);
        OneSignal.setAppId(getMetaData("onesignal_id"));
        OneSignal.initWithContext(appActivity.getApplicationContext());
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                JSONObject data = result.getNotification().getAdditionalData();
                if (data != null) {
                    // Missing keys become empty strings, and setUserOrigin ignores an empty
                    // origin.
                    String pushAction = data.optString("action", "");
                    String pushId = data.optString("id", "");
                    String origin = data.optString("origin", "");
                    Cocos2dxHelper.setStringForKey("push_action", pushAction);
                    Cocos2dxHelper.setStringForKey("push_id", pushId);
                    setUserOrigin(origin);
                    appActivity.onPushOpened();
                }
            }
        });

        OneSignal.clearOneSignalNotifications();
    }

    /**
     * Called from checkConsent's AppLovin callback after prepareAds. This is the only place
     * mFirebaseAnalytics is set, so logEvent and setUserOrigin need it to have run.
     */
    public void launchOtherFrameworks() {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "launchOtherFrameworks");
        FirebaseApp.initializeApp(appActivity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
        FacebookSdk.sdkInitialize(appActivity.getApplicationContext(), null);
        zendeskInit();
        OneSignalInit();
    }

    /**
     * Decides phone or tablet and publishes screen facts to Cocos2d-x storage. The diagonal uses
     * physical dpi: 1080x1920 at 400 dpi is 2.7 by 4.8 inches, about 5.5 inches, so a phone. With
     * canBeSmallerTablet, a near-square screen also counts as a tablet. 1536x2048 has ratio 1.33,
     * which is at most 1.45, so it is a tablet; 1080x1920 has ratio 1.78, so it is not.
     */
    public void setDeviceParams(final boolean canBeSmallerTablet) {
        DisplayMetrics dm = new DisplayMetrics();
        appActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Compute screen size
        float screenHeight = dm.heightPixels / dm.ydpi;
        float screenWidth = dm.widthPixels / dm.xdpi;
        double screenDiagonal = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);

        // Tablet decision based strictly on size
        mIsTablet = screenDiagonal >= MIN_TABLET_SIZE;

        Display display = appActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (!mIsTablet && canBeSmallerTablet) {
            float maxSize;
            float minSize;

            if (size.x > size.y) {
                maxSize = size.x;
                minSize = size.y;
            } else {
                maxSize = size.y;
                minSize = size.x;
            }

            float ratio = maxSize / minSize;

            // Screens close to square are treated as tablets
            if (ratio <= 1.45) {
                mIsTablet = true;
            }
        }

        Cocos2dxHelper.setBoolForKey("is_tablet", mIsTablet);

        // Notch offsets are not detected
        topOffset = 0;
        bottomOffset = 0;
        hasNotch = false;

        Cocos2dxHelper.setBoolForKey("has_notch", hasNotch);
        Cocos2dxHelper.setFloatForKey("offset_top", topOffset);
        Cocos2dxHelper.setFloatForKey("offset_bottom", bottomOffset);
        Cocos2dxHelper.setFloatForKey("screen_height", size.y);

        // The adaptive MAX banner height in dp, converted to pixels, is the same value
        // createAppLovinBannerMax uses, so the game can reserve matching space.
        int height = MaxAdFormat.BANNER.getAdaptiveSize(appActivity).getHeight();
        int bannerHeight = AppLovinSdkUtils.dpToPx(appActivity, height);
        Cocos2dxHelper.setFloatForKey("banner_height", bannerHeight);

        CrashlyticsLog(Log.INFO, "AWESOME", (mIsTablet ? "Tablet" : "Phone") + " with notch: " + hasNotch + ", topOffset: " + topOffset + ", bottomOffset: " + bottomOffset + ", banner height: " + bannerHeight + ", screen size: " + size.x + "x" + size.y + ", screen diagonal: " + screenDiagonal + "\"");
    }

    /**
     * An empty origin leaves both the stored value and the Firebase user property unchanged.
     */
    public void setUserOrigin(String origin) {
        // if exists and not empty
        if (!origin.equals("")) {
            Cocos2dxHelper.setStringForKey("origin", origin);
            mFirebaseAnalytics.setUserProperty("origin", origin);
        }
    }

    /**
     * The store choice rests only on mIsForAmazon. It picks Amazon links, meta-data key suffixes
     * and the billing backend.
     */
    public boolean isKindleFire() {
        return mIsForAmazon;
    }

    /**
     * Tries the store app's own URI scheme first. If no activity can handle it, the web page for
     * the same id is opened instead.
     */
    public void goToApp(String appname) {
        String link = "market://details?id=";
        String webLink = "https://play.google.com/store/apps/details?id=";
        if (isKindleFire()) {
            link = "amzn://apps/android?p=";
            webLink = "http://www.amazon.com/gp/mas/dl/android?p=";
        }

        try {
            appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link + appname)));
        } catch (ActivityNotFoundException e) {
            appActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink + appname)));
        }
    }

    /**
     * Returns an empty string when the key or the whole meta-data bundle is missing, or when the
     * package lookup fails. Store-specific keys get a suffix first: "ad_more" is looked up as
     * "ad_more_googleplay", or as "ad_more_amazon" when isKindleFire() is true.
     */
    public String getMetaData(String name) {
        String metaData = "";
        try {
            ApplicationInfo ai = appActivity.getPackageManager().getApplicationInfo(appActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // Append store to certain keys
            if (name.equals("ad_fb_id") || name.equals("ad_admob_id") || name.equals("ad_am_id") || name.equals("ad_premium") || name.equals("ad_more")) {
                if (isKindleFire()) {
                    name += "_amazon";
                } else {
                    name += "_googleplay";
                }
            }

            metaData = bundle.getString(name);
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Retrieved value " + metaData + " for key " + name);
        } catch (PackageManager.NameNotFoundException e) {
            AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            // A null bundle, when the manifest has no meta-data, lands here through
            // bundle.getString.
            AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return metaData != null ? metaData : "";
    }

    /**
     * Pauses the activity right after showing the non-cancelable dialog. The Ok button resumes it,
     * so the pause and resume calls stay paired.
     */
    public void showAuthentificationAlert()
    {
        //On Display of Alert
        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
        builder.setMessage("Authentication is required. You need to sign into your Google Account");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                appActivity.onResume();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        appActivity.onPause();
    }

    /**
     * Only stores the flag; checkConsent applies it.
     */
    public void prepareConsent(final boolean ar) {
        ageRestricted = ar;
    }

    /**
     * Applies the age flag and enables AppLovin's terms and privacy flow only for users who are
     * not age restricted, then initializes AppLovin with MAX mediation. The init callback stores
     * whether the UMP privacy options are required as needToShowConsent (1 or 0), then calls
     * prepareAds before launchOtherFrameworks. appLovinSdk is assigned here, so the
     * loadAppLovinInterstitial call that follows takes its already-initialized branch.
     */
    public void checkConsent() {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestricted, appActivity);

        AppLovinSdkSettings settings = new AppLovinSdkSettings(appActivity);
        if (!ageRestricted) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            String privacyPolicyUrl = "https://studio.example/privacy.php?name=" + Uri.encode(getApplicationName(appActivity));
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacyPolicyUrl));
        }

        appLovinSdk = AppLovinSdk.getInstance(settings, appActivity);
        appLovinSdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(appActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinSdk onSdkInitialized");

                consentInformation = UserMessagingPlatform.getConsentInformation(Cocos2dxActivity.getContext());
                boolean needsConsent = (consentInformation.getPrivacyOptionsRequirementStatus()
                        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);

                Cocos2dxHelper.setIntegerForKey("needToShowConsent", needsConsent ? 1 : 0);
                prepareAds();
                launchOtherFrameworks();
            }
        });
    }

    /**
     * Opens AppLovin's consent flow for a user who has already seen it; the completion result is
     * not used.
     */
    public void showConsent() {
        AppLovinCmpService cmpService = AppLovinSdk.getInstance(appActivity).getCmpService();

        cmpService.showCmpForExistingUser(appActivity, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError error) {
                // This should be called after a user sees and interacts with the CMP experience.
            }
        });
    }

    /**
     * Proceeds only while awesomeAlreadyInitialized is false and the config is non-empty. It
     * parses both modes, builds both orders, arms the 30-second timer and resets every ad flag.
     * Then it either finishes at once for no-ads users or starts loadInterstitials. An inter_mode
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public void prepareAds() {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds()");
        if (awesomeAlreadyInitialized == false && mAppConfig != null && !mAppConfig.isEmpty()) {
            mInterstitialMode = AdMode.values()[(int) mAppConfig.get("inter_mode")];
            mBannerMode = AdMode.values()[(int) mAppConfig.get("banner_mode")];

            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Interstitial Mode: " + mInterstitialMode);
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Banner Mode: " + mBannerMode);
            // The orders are built after the modes, so mode 2 shuffles the first order too.
            adNetworksOrder = getAdNetworksOrder("inter_ad_formats");
            bannersOrder = getAdNetworksOrder("banner_ad_formats");

            mAutoStartTimer = new Timer();
            // Runs on the Timer's own thread, which is why adNetworksReady posts its work to the
            // UI thread.
            mAutoStartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Ad loading timeout - proceeding anyway");
                    mAutoStartTimer = null;
                    adNetworksReady();
                }
            }, 30000);

            isShowingAd = false;
            awesomeAlreadyInitialized = false;
            canShowAds = true;
            showAdOnFg = false;
            ALhasAd = false;
            ALuseAlt = false;
            FBhasAd = false;
            ADhasAd = false;
            UNhasAd = false;
            IRhasAd = false;
            TJhasAd = false;
            AMhasAd = false;

            // For no-ads users, initialization is marked complete immediately and no network is
            // contacted.
            if (isNoAdsVersion) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "User purchased full version, no ads will be loaded");
                awesomeAlreadyInitialized = true;
                if (mAutoStartTimer != null) {
                    mAutoStartTimer.cancel();
                }
                adNetworksReady();
            } else {
                loadInterstitials();
            }
        } else {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "prepareAds() aborted, already done?");
        }
    }

    /**
     * Called from the AppLovin init callback in loadAppLovinInterstitial. It builds banners only
     * when they are enabled in config, a banner order exists and the current type is not the MAX
     * banner.
     */
    public void initBanners() {
        if ((int) mAppConfig.get("ads_on_banner") != 0 && !bannersOrder.isEmpty()) {
            if (currentBanner != AdType.AdTypeAppLovinBannerMax) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "initBanners");
                resetBanners();
            } else AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "initBanners: NOT initing, already inited");
        }
    }

    /**
     * Applies only when banners are enabled in config and the current type is not the MAX banner.
     * It clears the current type, rebuilds the order when fallback mode emptied it or it was used
     * up, and loads the next banner. onResume calls this on every return to the foreground once
     * ads are initialized.
     */
    public void resetBanners() {
        if ((int) mAppConfig.get("ads_on_banner") == 0) {
            return;
        } else if (currentBanner != AdType.AdTypeAppLovinBannerMax) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "resetBanners: resetting");
            currentBanner = AdType.AdTypeNone;
            if (mBannerMode == AdMode.AdModeFallback) {
                bannersOrder.clear();
            }
            if (bannersOrder.isEmpty()) {
                bannersOrder = getAdNetworksOrder("banner_ad_formats");
            }
            loadBanners();
        } else AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "resetBanners: NOT resetting");
    }

    /**
     * A no-fill starts a 60-second cool-down. After one at t=1000 s, a call at t=1030 returns (30
     * < 60) and a call at t=1060 proceeds. lastBannersFailedLoadTime starts at 0, so the first
     * call is not held back.
     */
    public void loadBanners() {
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        long minTimeSeconds = 60;
        long secondsFromLastFailedLoad = currentTimeSeconds - lastBannersFailedLoadTime;
        if (secondsFromLastFailedLoad < minTimeSeconds) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", secondsFromLastFailedLoad + " sec since last banners load try - " + minTimeSeconds + " sec min.");
            return;
        }
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNoAdsVersion) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "User purchased full version, no banners should be shown");
                }
                else if ((int) mAppConfig.get("ads_on_banner") == 0) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Banners are disabled in manifest");
                }
                else if (bannersOrder.isEmpty()) {
                    AwesomeSDK.CrashlyticsLog(Log.WARN, "AWESOME", "No Banner Ads available");
                    logEvent("sdk_banners_no_fill");
                    lastBannersFailedLoadTime = System.currentTimeMillis() / 1000;
                    destroyBanner();
                } else {
                    // Whatever type is taken, showBanner builds or refreshes the MAX banner, and
                    // currentBanner only records the type. Taking AdTypeAppLovinBannerMax makes
                    // later initBanners and resetBanners calls skip resetting. Passing
                    // pendingBanner keeps the last requested position. While it is -1, the holder
                    // is built hidden and the load callback does not reveal it.
                    currentBanner = bannersOrder.remove(0);
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Load " + currentBanner + " banner");

                    // load banner
                    showBanner(pendingBanner);
                }
            }
        });
    }

    /**
     * Removes the holder from the GL view's parent and clears both references, so the next
     * showBanner builds a fresh holder and MAX view. Does nothing when no holder exists.
     */
    public void destroyBanner() {
        if (bannerViewHolder == null) return;
        CrashlyticsLog(Log.INFO, "AWESOME", "Destroying current banner");
        ViewGroup layout = (ViewGroup) ((Cocos2dxActivity) Cocos2dxActivity.getContext()).getGLSurfaceView().getParent();
        layout.removeView(bannerViewHolder);

        currentBanner = AdType.AdTypeNone;
        bannerView = null;
        bannerViewHolder = null;
    }

    public void hideBanner() {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "hide banner");

        if (bannerViewHolder != null) {
            bannerViewHolder.setVisibility(View.GONE);
        }

        if (bannerView instanceof MaxAdView) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "MAX Banner stopAutoRefresh");
            ((MaxAdView)bannerView).stopAutoRefresh();
        }

        // -1 means hidden: the load callbacks check pendingBanner > 0, so a banner that finishes
        // loading after this does not reappear.
        pendingBanner = -1;
    }

    /**
     * Records the requested gravity first, so a load callback that arrives later uses the latest
     * position. An existing holder is moved and made visible when the gravity is positive;
     * otherwise a hidden holder is built and attached to the GL view's parent. Then an existing
     * MAX view resumes auto-refresh, or createAppLovinBannerMax builds one. That view's onAdLoaded
     * calls back here to reveal the holder. Gravity.BOTTOM and Gravity.TOP are both positive.
     */
    public void showBanner(final int gravity) {
        if ((int) mAppConfig.get("ads_on_banner") == 0) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Banner disabled in config");
            return;
        }

        pendingBanner = gravity;
        if (isNoAdsVersion() || !canShowAds) {
            return;
        }

        if (bannerViewHolder != null){
            // if its loaded (or close to be loaded) slide position if needed
            if (pendingBanner > 0) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Banner exists move position to: " + gravity);
                bannerViewHolder.setVisibility(View.VISIBLE);
                bannerViewHolder.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
            }
        } else {
            // not loaded, build anew
            bannerViewHolder = new RelativeLayout(appActivity);
            bannerViewHolder.setVisibility(View.GONE);
            bannerViewHolder.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
            // get ref to glassview and it's layout
            ViewGroup layout = (ViewGroup) ((Cocos2dxActivity) Cocos2dxActivity.getContext()).getGLSurfaceView().getParent();
            // add holder to it
            layout.addView(bannerViewHolder);
        }

        if (bannerView instanceof MaxAdView) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "MAX Banner startAutoRefresh");
            ((MaxAdView)bannerView).startAutoRefresh();
        } else {
            createAppLovinBannerMax();
        }
    }

    /**
     * Builds a classic AppLovin banner, at leaderboard height on tablets, and adds it straight to
     * the GL view's parent rather than to the holder. A load failure moves on through loadBanners,
     * and a click runs resetBanners.
     */
    public void createAppLovinBanner()
    {
        AppLovinSdk.getInstance(appActivity);
        AppLovinAdView mAdView = new AppLovinAdView(AppLovinAdSize.BANNER, appActivity);
        ViewGroup layout = (ViewGroup) ((Cocos2dxActivity) Cocos2dxActivity.getContext()).getGLSurfaceView().getParent();

        if (mIsTablet) {
            mAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(appActivity, AppLovinAdSize.LEADER.getHeight())));
        } else {
            mAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(appActivity, AppLovinAdSize.BANNER.getHeight())));
        }
        layout.addView(mAdView);

        mAdView.setVisibility(View.GONE);
        mAdView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.d("AWESOME", "appLovin banner loaded");
                if (pendingBanner > 0) {
                    showBanner(pendingBanner);
                }
            }

            @Override
            public void failedToReceiveAd(int i) {
                Log.e("AWESOME", "appLovin banner not loaded, error: " + i);
                loadBanners();
            }
        });
        mAdView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Log.d("AWESOME", "appLovin banner clicked");
                resetBanners();
            }
        });
        mAdView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Log.d("AWESOME", "appLovin banner displayed");
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.d("AWESOME", "appLovin banner hidden");
            }
        });

        // load banner
        mAdView.loadNextAd();

        bannerView = mAdView;
    }

    /**
     * Needs appLovinSdk set, no existing MaxAdView, a non-empty applovin_max_banner_id and a
     * non-null bannerViewHolder, which showBanner builds before calling here. The view takes the
     * same adaptive height that setDeviceParams publishes. Of its callbacks, only onAdLoaded acts:
     * it reveals the holder through showBanner when a position is pending.
     */
    public void createAppLovinBannerMax() {
        if (appLovinSdk == null){
            CrashlyticsLog(Log.WARN, "AWESOME", "createAppLovinBannerMax aborted - applovin SDK not yet ready");
            return;
        }

        if (bannerView instanceof MaxAdView){
            CrashlyticsLog(Log.INFO, "AWESOME", "createAppLovinBannerMax aborted - banner already exists");
            return;
        }

        if (mAppConfig.get("applovin_max_banner_id").toString().equals("")) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "createAppLovinBannerMax aborted - no ad unit ID in config");
            return;
        }

        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "createAppLovinBannerMax setting up");
        AppLovinSdk.getInstance(appActivity);

        if (mShouldPauseGLThread) {
            appActivity.getGLSurfaceView().onPause();
        }

        MaxAdView adView = new MaxAdView(mAppConfig.get("applovin_max_banner_id").toString(), appActivity);
        int height = MaxAdFormat.BANNER.getAdaptiveSize(appActivity).getHeight();
        int bannerHeight = AppLovinSdkUtils.dpToPx(appActivity, height);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        adView.setExtraParameter("adaptive_banner", "true");
        adView.setGravity(Gravity.CENTER);

        bannerViewHolder.addView(adView);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner loaded");
                if (pendingBanner > 0) {
                    showBanner(pendingBanner);
                }
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdHidden");
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "appLovinMAX banner not loaded, error: " + error.getCode());
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "appLovinMAX banner onAdDisplayFailed");
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdDisplayed");
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdClicked");
            }

            @Override
            public void onAdExpanded(final MaxAd maxAd) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdExpanded");
            }

            @Override
            public void onAdCollapsed(final MaxAd maxAd) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appLovinMAX banner onAdCollapsed");
            }
        });

        if (mShouldPauseGLThread) {
            appActivity.getGLSurfaceView().onResume();
        }

        // load banner
        adView.loadAd();

        bannerView = adView;
    }

    /**
     * Maps each config string to an AdType by ordinal after trimming, so [" 48", "35"] becomes
     * [AdTypeAppLovinInterstitialMax, AdTypeFacebookInterstitial]. Entries must be JSON strings,
     * because the list is cast to ArrayList<String>, and must be valid ordinals. A number outside
     * 0 to 50 throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private ArrayList<AdType> getAdNetworksOrder(String identifier) {
        ArrayList<AdType> order = new ArrayList<AdType>();
        for (String orderKey : (ArrayList<String>)mAppConfig.get(identifier)) {
            AdType currentType = AdType.values()[Integer.parseInt(orderKey.trim())];
            order.add(currentType);
        }

        // randomize list for iterate random mode
        if ((identifier == "inter_ad_formats" && mInterstitialMode == AdMode.AdModeIterateRandom) || (identifier == "banner_ad_formats" && mBannerMode == AdMode.AdModeIterateRandom)) {
            Collections.shuffle(order);
        }

        return order;
    }

    /**
     * Runs on the UI thread, refills an empty order from config, then starts at most one network's
     * load from the head of the queue. Each loader reports back through checkIfCanProceed, which
     * calls here again for the next network. A type not handled in the switch starts nothing and
     * reports nothing back. The configured list must not be empty, or remove(0) throws.
     */
    public void loadInterstitials() {

        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // refresh order if its empty
                if (adNetworksOrder.isEmpty()) {
                    adNetworksOrder = getAdNetworksOrder("inter_ad_formats");
                }

                AdType networkToLoad = adNetworksOrder.remove(0);
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "networkToLoad: " + networkToLoad);
                switch (networkToLoad) {
                    case AdTypeAppLovinInterstitialMax:
                        loadAppLovinInterstitial(true);
                        break;
                    case AdTypeAppLovinInterstitial:
                        loadAppLovinInterstitial(false);
                        break;
                    case AdTypeFacebookInterstitial:
                        loadFacebookInterstitial();
                        break;
                    case AdTypeAdMobInterstitial:
                        loadAdMobInterstitial();
                        break;
                    case AdTypeUnityAdsVideo:
                        loadUnityAdsInterstitial();
                        break;
                    case AdTypeIronSourceInterstitial:
                        loadIronSourceInterstitial();
                        break;
                    case AdTypeTapJoyInterstitial:
                        loadTapJoyInterstitial();
                        break;
                    case AdTypeAmazonAdsInterstitial:
                        loadAmazonInterstitial();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts no Facebook load and moves straight on through checkIfCanProceed.
     */
    public void loadFacebookInterstitial() {
        checkIfCanProceed();
    }

    public void loadAdMobInterstitial() {
        Log.d("AWESOME", "loadAdMobInterstitial");
        String admobID = mAppConfig.get("admob_id").toString();
        // Without an AdMob id, this network is skipped via checkIfCanProceed.
        if (admobID.equals("")) {
            checkIfCanProceed();
            return;
        }
    }

    /**
     * When appLovinSdk is still null, it initializes AppLovin first, then loads from that callback
     * and also runs initBanners. Otherwise it loads at once. useMax picks the MAX path or the
     * classic ad service.
     */
    public void loadAppLovinInterstitial(boolean useMax) {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "loadAppLovinInterstitial (MAX: " + useMax + ")");

        if (appLovinSdk == null) {
            if (useMax) {
                // Set the mediation provider value to "max" to ensure proper functionality
                AppLovinSdk.getInstance(appActivity).setMediationProvider("max");
            }
            AppLovinSdk.initializeSdk(appActivity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinSdk onSdkInitialized (MAX: " + useMax + ")");
                    appLovinSdk = AppLovinSdk.getInstance(appActivity);
                    if (!useMax) loadAppLovinInterstitialNormal();
                    else loadAppLovinInterstitialMax();
                    initBanners(); // init banners the same way as interstitials
                }
            });
        }
        else
        {
            if (!useMax) loadAppLovinInterstitialNormal();
            else loadAppLovinInterstitialMax();
        }
    }

    /**
     * The MAX interstitial and its listener are created once. Later calls, including those from
     * loadInterstitials after an ad closes, only call loadAd again. A display failure reloads at
     * once, hiding the ad goes through interstitialClosed, and displaying it clears showAdOnFg.
     */
    public void loadAppLovinInterstitialMax() {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "loadAppLovinInterstitialMax");

        if (currentALMaxAd == null) {
            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onPause();
            }

            currentALMaxAd = new MaxInterstitialAd(mAppConfig.get("applovin_max_inter_id").toString(), appActivity);

            currentALMaxAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd maxAd) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdLoaded MaxInterstitialAd");
                    ALhasAd = true;
                    ALhasAdMAX = true;

                    retryAttempt = 0;
                    checkIfCanProceed();
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: failedToReceiveAd MaxInterstitialAd, error #" + error.getCode());
                    ALhasAd = false;
                    checkIfCanProceed();

                    // The counter grows with every failure and goes back to 0 on a successful
                    // load, so the retry delay is 2^n seconds: 1st failure 2000 ms, 2nd 4000 ms,
                    // 3rd 8000 ms, with no upper limit.
                    retryAttempt++;

                    // Reload the ad with an exponential delay
                    long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, retryAttempt ) );
                    CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: retry loading MaxInterstitialAd in " + delayMillis + "ms");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentALMaxAd.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                    AwesomeSDK.CrashlyticsLog(Log.ERROR, "AWESOME", "AppLovinMAX: onAdDisplayFailed #" + error.getCode());
                    currentALMaxAd.loadAd();
                }

                @Override
                public void onAdDisplayed(final MaxAd maxAd) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdDisplayed");
                    showAdOnFg = false;
                }

                @Override
                public void onAdHidden(final MaxAd maxAd) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "AppLovinMAX: onAdHidden");
                    interstitialClosed();
                }

                @Override
                public void onAdClicked(final MaxAd maxAd) {
                }
            });

            if (mShouldPauseGLThread) {
                appActivity.getGLSurfaceView().onResume();
            }
        }

        currentALMaxAd.loadAd();
    }

    /**
     * The dialog is created once, but the load request and the display listener are set on every
     * call. A received ad clears ALhasAdMAX, so showInterstitial renders this classic ad instead
     * of trying MAX.
     */
    public void loadAppLovinInterstitialNormal() {

        if (ALadDialog == null) {
            ALadDialog = AppLovinInterstitialAd.create(appLovinSdk, appActivity);
        }

        // Load an ad
        appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.e("AWESOME", "AppLovin: failedToReceiveAd, error #" + errorCode);
                ALhasAd = false;
                checkIfCanProceed();
            }

            @Override
            public void adReceived(AppLovinAd ad) {
                currentALAd = ad;
                Log.i("AWESOME", "AppLovin: adReceived");

                ALhasAd = true;
                ALhasAdMAX = false;
                checkIfCanProceed();
            }
        });

        // Attach callbacks
        ALadDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                showAdOnFg = false;
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Log.i("AWESOME", "AppLovin: adHidden");
                interstitialClosed();
            }
        });
    }

    /**
     * Called after each load attempt. While networks remain and no flag is true, it loads the next
     * network. Otherwise, on its first such call, it marks the SDK initialized, cancels the timer
     * and calls adNetworksReady; later calls return. Trace for order [48, 35]: 48 fails with the
     * order now [35], so 35 is loaded. Its loader calls back with the order empty, which finishes
     * initialization.
     */
    public void checkIfCanProceed() {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "checkIfCanProceed");
        if (!adNetworksOrder.isEmpty() && FBhasAd == false && ALhasAd == false && ADhasAd == false && UNhasAd == false && IRhasAd == false && TJhasAd == false && AMhasAd == false) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Trying to load from next interstitial ad network...");
            loadInterstitials();
            return;
        }
        if (awesomeAlreadyInitialized) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Already was done with ads init");
            return;
        }

        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Finished loading interstitials");
        awesomeAlreadyInitialized = true;

        if (mAutoStartTimer != null) {
            mAutoStartTimer.cancel();
        }

        adNetworksReady();
    }

    /**
     * The minimum gap is the config's inter_interval in seconds, or 31 when that value is 0 (30
     * plus one). With inter_interval 45 and the last ad at t=1000 s, a call at t=1040 sees 40 < 45
     * and fails; a call at t=1045 passes.
     */
    public boolean enoughTimePassed() {
        long seconds = System.currentTimeMillis() / 1000;
        long interval = 30;
        long timePassed = seconds - lastShownTime;

        if ((int) mAppConfig.get("inter_interval") != 0) {
            interval = (int) mAppConfig.get("inter_interval");
        } else {
            interval++;
        }

        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", timePassed + " seconds passed since previous ad - min. interval: " + interval);
        return timePassed >= interval;
    }

    public void saveNewTime() {
        long seconds = System.currentTimeMillis() / 1000;
        lastShownTime = seconds;
    }

    /**
     * Fallback mode empties the order, so the next load starts again at the first configured
     * network. The time is saved after the close, so the interval counts from dismissal. The
     * onResume call made while showAdOnFg is set is then held back by enoughTimePassed until that
     * interval has run.
     */
    public void interstitialClosed() {
        isShowingAd = false;
        showAdOnFg = true;
        if (mInterstitialMode == AdMode.AdModeFallback) {
            adNetworksOrder.clear();
        }

        loadInterstitials();

        saveNewTime();
    }

    /**
     * Checks each blocking condition in turn and stops at the first one that applies. Only then
     * does it pick a loaded network, in the order Facebook, AppLovin, AdMob, then the others. On a
     * launch with "awesomeAlreadyUsed" unset and ads_on_first_launch 0, it sets the flag and shows
     * nothing, so only a later launch can show an ad. With nothing loaded, it clears the order so
     * the next loadInterstitials call rebuilds it from the start.
     */
    public void showInterstitial(boolean isLaunch) {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "appActivity.mIsDebug value is: " + appActivity.mIsDebug);
        boolean alreadyUsed = Cocos2dxHelper.getBoolForKey("awesomeAlreadyUsed", false);
        if (!awesomeAlreadyInitialized) {
            AwesomeSDK.CrashlyticsLog(Log.WARN, "AWESOME", "showInterstitial: Awesome SDK not yet initialized");
        } else if (isOtherPremium) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "User has Other Premium set, no ad shown");
        } else if (isNoAdsVersion) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "User purchased Remove Ads, no ad shown");
        } else if (isShowingAd) {
            AwesomeSDK.CrashlyticsLog(Log.WARN, "AWESOME", "Already showing ad");
        } else if (!canShowAds) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Won't show ad now (temporarily disabled by code)");
        } else if (!enoughTimePassed()) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Not enough time passed since previous ad");
        } else if ((int) mAppConfig.get("ads_on_launch") == 0 && isLaunch) {
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Showing ads on launch is disabled in config");
        } else if ((int) mAppConfig.get("ads_on_menu") == 0 && !isLaunch) {
            AwesomeSDK.CrashlyticsLog(Log.WARN, "AWESOME", "Showing ads on menu is disabled in config");
        } else if (isLaunch && !alreadyUsed && (int) mAppConfig.get("ads_on_first_launch") == 0) {
            Cocos2dxHelper.setBoolForKey("awesomeAlreadyUsed", true);
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Showing ads on first use launch is disabled in config");
        } else if (appActivity.mIsDebug) {
            AwesomeSDK.CrashlyticsLog(Log.WARN, "AWESOME", "DEBUG mode - interstitial is normally displayed at this point");
        } else if (FBhasAd) {
            Log.i("AWESOME", "Showing ad: Facebook");
            isShowingAd = true;
            FBhasAd = false;
            saveNewTime();
            FBInterstitialAd.show();
        } else if (ALhasAd) {
            isShowingAd = true;
            ALhasAd = false;

            // MAX is used only when the last AppLovin load came from MAX and the SDK reports it
            // ready. Otherwise the classic ad is used unless ALuseAlt is set, and the last branch
            // only records the time and, as nothing is shown, clears the flag.
            if (ALhasAdMAX && currentALMaxAd.isReady()) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Showing ad: AppLovinMAX Interstitial");
                try {
                    saveNewTime();
                    currentALMaxAd.showAd();
                } catch (Throwable t) {
                    // If showing throws, the flag is reset so that later calls do not stop at
                    // "Already showing ad".
                    isShowingAd = false;
                }
            } else if (currentALAd != null && !ALuseAlt) {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Showing ad: AppLovin");
                try {
                    saveNewTime();
                    ALadDialog.showAndRender(currentALAd);
                } catch (Throwable t) {
                    isShowingAd = false;
                }
            } else {
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Showing ad: AppLovin ALT");
                saveNewTime();
                isShowingAd = false;
            }
        } else if (ADhasAd) {
            Log.i("AWESOME", "Showing ad: AdMob");
            isShowingAd = true;
            ADhasAd = false;
            saveNewTime();
        } else if (UNhasAd || IRhasAd || TJhasAd) {
            // video networks are not shown from here
        } else if (AMhasAd) {
            isShowingAd = true;
        } else {
            AwesomeSDK.CrashlyticsLog(Log.WARN, "AWESOME", "Can't show, no interstitial ads loaded yet.");
            logEvent("sdk_interstitials_no_fill");
            adNetworksOrder.clear();
        }
    }

    /**
     * Needs mFirebaseAnalytics from launchOtherFrameworks; the event is sent with no parameters.
     */
    public void logEvent(String eventName) {
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "logEvent: " + eventName);
        mFirebaseAnalytics.logEvent(eventName, null);
    }

    /**
     * Dispatches string actions from native code by resp's "action" key; unknown actions and a
     * null resp do nothing. A key missing from resp makes getString throw JSONException, which is
     * caught here, so that action is dropped without effect.
     */
    public void nativeMethod(JSONObject resp){
        if (resp != null){
            try{
                String action = resp.getString("action");
                // Interstitials
                if (action.equals("showInterstitialForLaunch")){
                    showInterstitial(true);
                } else if (action.equals("showInterstitialForMenu")){
                    showInterstitial(false);
                } else if (action.equals("rateOrInterstitialForMenu")){
                    showInterstitial(false);
                } else if (action.equals("fixButtons")){
                    // Replies through AndroidNDKHelper with the "fixButtonsNow" message. More Apps
                    // is reported as enabled only when the store-suffixed ad_more meta-data is
                    // non-empty.
                    JSONObject info = new JSONObject();
                    try {
                        boolean isMoreAppsEnabled = true;
                        if (getMetaData("ad_more").equals("")) {
                            isMoreAppsEnabled = false;
                        }
                        info.put("hasRemovedAds", isNoAdsVersion);
                        info.put("isMoreAppsEnabled", isMoreAppsEnabled ? 1 : 0);
                        info.put("isOffline", 0);
                        info.put("canRate", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AndroidNDKHelper.SendMessageWithParameters("fixButtonsNow", info);
                }
                else if (action.equals("idleTimerOn"))
                {
                    appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else if (action.equals("idleTimerOff"))
                {
                    appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else if (action.equals("initAwesomeSDK"))
                {
                    initAwesome();
                }
                else if (action.equals("goToPremiumApp"))
                {
                    goToApp(getMetaData("ad_premium"));
                }
                else if (action.equals("showMoreApps"))
                {
                    goToApp(getMetaData("ad_more"));
                }
                else if (action.equals("logEvent"))
                {
                    String event = resp.getString("event");
                    CrashlyticsLog(Log.INFO, "Event received", event);
                    logEvent(event);
                }
                else if (action.equals("canShowAds"))
                {
                    canShowAds = true;
                }
                else if (action.equals("cannotShowAds"))
                {
                    canShowAds = false;
                }
                else if (action.equals("showStatusBar"))
                {
                    // nothing to do
                }
                else if (action.equals("hideStatusBar"))
                {
                    // nothing to do
                }
                else if (action.equals("removeAds"))
                {
                    removeAds();
                }
                else if (action.equals("removeAdsMenu"))
                {
                    removeAds();
                }
                else if (action.equals("restorePurchases"))
                {
                    // Only re-sends the no-ads state when it is already known; nothing is queried
                    // from the store here.
                    if (isNoAdsVersion()) {
                        adsRemoved("");
                    }
                }
                else if (action.equals("rateAppNow"))
                {
                    goToApp(appActivity.getPackageName());
                }
                else if (action.equals("shareApp"))
                {
                    // The share link is the Play Store page for the package, except for two
                    // packages that have their own links. The app name becomes the subject.
                    String bundle = appActivity.getPackageName();
                    String link = "https://play.google.com/store/apps/details?id=";
                    link += bundle;

                    if (bundle.equals("org.zalrovan.CallSanta")){
                        link = "https://app-one.example";
                    } else if (bundle.equals("nl.belmetsint.sinterklaasbellen")){
                        link = "https://app-two.example";
                    }

                    String shareText = resp.getString("shareMessage");
                    String shareName = getApplicationName(appActivity);
                    shareText(shareText + "\n", shareName, null, link);
                    Cocos2dxHelper.setBoolForKey("alreadyShared", true);
                }
                else if (action.equals("shareStory"))
                {
                    goToApp(appActivity.getPackageName());
                }
                else if (action.equals("showBottomBanner"))
                {
                    showBanner(Gravity.BOTTOM);
                }
                else if (action.equals("showTopBanner"))
                {
                    showBanner(Gravity.TOP);
                }
                else if (action.equals("hideBanner"))
                {
                    hideBanner();
                }
                else if (action.equals("subscribeNotifications"))
                {
                    OneSignal.disablePush(false);
                }
                else if (action.equals("unsubscribeNotifications"))
                {
                    OneSignal.disablePush(true);
                }
                else if (action.equals("setOtherPremium"))
                {
                    // Premium granted by other means is treated exactly like owning remove-ads
                    // when deciding whether to show ads.
                    isOtherPremium = true;
                    isNoAdsVersion = true;
                }
                else if (action.equals("setNoOtherPremium"))
                {
                    isOtherPremium = false;
                    isNoAdsVersion = false;
                }
                else if (action.equals("showConsent"))
                {
                    showConsent();
                }
                else if (action.equals("showInAppStore"))
                {
                    String identifier = resp.getString("id");
                    goToApp(identifier);
                }
                else if (action.equals("logme"))
                {
                    String value = resp.getString("event");
                    if (appActivity.mIsDebug) {
                        Log.i("AWESOME", value);
                    } else {
                        CrashlyticsLog(Log.INFO, "AWESOME", value);
                    }
                }
                else if (action.equals("goToSettings"))
                {
                    launchSettingsApp();
                }
                else if (action.equals("sendFeedback"))
                {
                    zendeskTicket();
                }
                else if (action.equals("updateConsent"))
                {
                    setConsentStatus();
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every non-empty message goes to Crashlytics as a "tag: message" breadcrumb and to logcat at
     * info level under "CL/" plus the tag. The level argument changes neither.
     */
    public static void CrashlyticsLog(int level, String tag, String message) {
        if (!message.equals("") && message != null) {
            FirebaseCrashlytics.getInstance().log(tag + ": " + message);
            Log.i("CL/"+tag, message);
        }
    }

    public void zendeskTicket() {
        HelpCenterActivity.builder()
                .show(appActivity);
    }

    /**
     * An id of 0 opens the whole help center. A non-zero id filters by category when filter is 1
     * and by section when filter is 2; any other filter value opens nothing.
     */
    public void zendeskHelpCenter(long id, int filter) {
        if (id != 0) {
            if (filter == 1) {
                HelpCenterActivity.builder()
                        .withArticlesForCategoryIds(id)
                        .show(appActivity);
            } else if (filter == 2) {
                HelpCenterActivity.builder()
                        .withArticlesForSectionIds(id)
                        .show(appActivity);
            }
        } else {
            HelpCenterActivity.builder()
                    .show(appActivity);
        }
    }

    /**
     * Runs only when zendesk_app_id meta-data is set. It sets an anonymous identity before Support
     * is initialized on the Zendesk instance.
     */
    private void zendeskInit() {
        String zendeskID = getMetaData("zendesk_app_id");
        if (!zendeskID.equals("")) {
            String zendeskUrl = getMetaData("zendesk_url");
            String zendeskClientID = getMetaData("zendesk_client_id");

            Zendesk.INSTANCE.init(appActivity, zendeskUrl, zendeskID, zendeskClientID);
            AnonymousIdentity identity = new AnonymousIdentity();
            Zendesk.INSTANCE.setIdentity(identity);
            Support.INSTANCE.init(Zendesk.INSTANCE);
        }
    }

    /**
     * Reads one char at a time until the end of the stream.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    /**
     * Performs a blocking GET, so it must run off the UI thread, as it does in
     * RetrieveLoadConfigTask. The body must be a JSON object containing a "cfg" object; otherwise
     * JSONException is thrown. Network failures come out as IOException.
     */
    public static Map<String, Object> readJsonFromUrl(String url) throws IOException, JSONException {
        URL obj = new URL(url);
        URLConnection conn = obj.openConnection();
        String jsonText;
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            jsonText = readAll(rd);
        }
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Finished loading config:\n" + jsonText);

        JSONObject json = new JSONObject(jsonText);
        if (json.has("cfg")) {
            return toMap(json.getJSONObject("cfg"));
        }

        throw new JSONException("missing param");
    }

    /**
     * Schedules the config task on this thread's Handler: after 1 ms on the first try, and after
     * 1000 ms once mConfigLoadTries is at least 1. The task itself performs the download in the
     * background.
     */
    private void initAwesome() {
        long delay = 1;
        if (mConfigLoadTries >= 1) { // give some time on retry
            delay = TimeUnit.SECONDS.toMillis(1);
        }

        // init AwesomeSDK with some delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                new RetrieveLoadConfigTask().execute("");
            }
        }, delay);
    }

    /**
     * Downloads the config in the background, then posts checkForNewAppUpdate to the UI thread,
     * which continues into consent and ad setup. An IOException retries through initAwesome; after
     * the sixth failed attempt, with the counter at 5, it gives up and calls adNetworksReady. A
     * JSONException calls adNetworksReady at once. In both give-up cases mAppConfig stays null and
     * the ad setup chain does not start.
     */
    class RetrieveLoadConfigTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String baseUrl = "https://config.example/in_app/config.php";
                String configUrl = getMetaData("config_url");
                if (!configUrl.equals("")) {
                    baseUrl = configUrl;
                }
                String storeName = "play";
                // A non-empty config_url meta-data value replaces the default base URL. The query
                // always names the play store and sends the version name, the package name and
                // mAwesomeVersion.
                String url = baseUrl + "?store="+storeName + "&av=" + mVersionName + "&b=" + mPackageName + "&sv=" + mAwesomeVersion;

                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Start loading config from URL " + url);

                mAppConfig = readJsonFromUrl(url);

                // Check if app version is up to date
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkForNewAppUpdate();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Error loading config - probably no network or server down");
                if (mConfigLoadTries == 5) {
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Config load keeps failing, giving up");
                    adNetworksReady();
                } else {
                    mConfigLoadTries++;
                    AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "Retrying config load, attempt #" + mConfigLoadTries);
                    // Retries go back to the UI thread, where initAwesome's Handler and
                    // AsyncTask.execute are set up.
                    // init AwesomeSDK with some delay
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAwesome();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                adNetworksReady();
            }
            return null;
        }
    }

    /**
     * Hides any banner before telling the activity which SKU removed ads; the restorePurchases
     * action passes an empty SKU.
     */
    private void adsRemoved(String sku) {
        hideBanner();

        appActivity.onProductPurchased(sku);
    }

    private void consumablePurchased(String sku) {
        appActivity.onConsumablePurchased(sku);
    }

    public void launchSettingsApp()
    {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", appActivity.getPackageName(), null);
        intent.setData(uri);
        appActivity.startActivity(intent);
    }

    /**
     * Uses the label resource when there is one, otherwise the non-localized label.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * The URL is appended to the text after a blank line, and a chooser lets the user pick the app
     * to share with.
     */
    private void shareText(String shareText, String name, Uri shareImageURI, String shareURL)
    {
        Intent share = new Intent(Intent.ACTION_SEND);

        if (shareURL != null) shareText += "\n\n" + shareURL;

        if (shareImageURI!= null) share.putExtra(Intent.EXTRA_STREAM, shareImageURI);
        if (name != null) share.putExtra(Intent.EXTRA_SUBJECT, name);
        share.putExtra(Intent.EXTRA_TEXT, shareText);

        share.putExtra(Intent.EXTRA_STREAM, shareURL);

        share.setType("text/plain");

        appActivity.startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Reads the display name from the device owner's profile contact. No row, a null name or any
     * exception, such as a missing permission, gives an empty string.
     */
    public String getName(){
        String name = "";
        try{
            //contactName
            ContentResolver cr = appActivity.getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (name == null) name = "";
            }
            cursor.close();
        } catch(Exception ignored){
        }
        return name;
    }

    /**
     * Clears delivered notifications only once OneSignal has consent, and reloads an invalidated
     * Facebook interstitial. It shows a foreground interstitial when showAdOnFg is set, subject to
     * the launch rules in showInterstitial. Once ads are initialized, it also resets banners.
     */
    public void onResume() {
        if (OneSignal.userProvidedPrivacyConsent()) {
            OneSignal.clearOneSignalNotifications();
        }

        // If facebook interstitial expired, refresh
        if (FBInterstitialAd != null && FBInterstitialAd.isAdInvalidated()) {
            CrashlyticsLog(Log.INFO, "AWESOME", "Reloading expired FB Interstitial");
            FBhasAd = false;
            FBInterstitialAd.destroy();
            loadFacebookInterstitial();
        }

        if (showAdOnFg){
            AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "App went to foreground");
            showInterstitial(true);
        }

        if (awesomeAlreadyInitialized) {
            resetBanners();
        }
    }

    /**
     * Marks that the next onResume should try a foreground interstitial.
     */
    public void onPause() {
        showAdOnFg = true;
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "App went to background");
    }

    /**
     * Releases the Facebook interstitial. Only when the current banner type is the Facebook one
     * does it cast and destroy the banner view.
     */
    public void onDestroy() {
        if (FBInterstitialAd != null) {
            FBInterstitialAd.destroy();
        }

        if (currentBanner == AdType.AdTypeFacebookBanner) {
            if (bannerView != null) {
                ((AdView)bannerView).destroy();
                bannerView = null;
            }
        }
    }

    //Handle when ad fails to load
    @Override
    public void onError(Ad ad, AdError adError) {
        // Clearing the flag before calling checkIfCanProceed lets it move on to the next network.
        FBhasAd = false;
        Log.e("AWESOME", "FacebookAudienceNetwork: onError: " + adError.getErrorMessage());
        checkIfCanProceed();
    }

    //Advertisement is loaded and ready to be displayed
    @Override
    public void onAdLoaded(Ad ad) {
        Log.i("AWESOME", "FacebookAudienceNetwork: onAdLoaded");
        // Setting the flag first makes checkIfCanProceed stop iterating and finish initialization.
        FBhasAd = true;
        checkIfCanProceed();
    }

    //Ad clicked callback
    @Override
    public void onAdClicked(Ad ad) {

    }

    //Ad impression logged callback
    @Override
    public void onLoggingImpression(Ad ad) {

    }

    //Interstitial displayed callback
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        showAdOnFg = false;
    }

    //Interstitial dismissed callback
    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.i("AWESOME", "FacebookAudienceNetwork: onInterstitialDismissed");
        interstitialClosed();
    }


    // PURCHASE HANDLING


    public void createFacebookBanner(){}
    public void createAdMobBanner(){}
    public void createAmazonBanner(){}
    void initAmazonAds(){}
    public void loadIronSourceInterstitial() {}
    public void loadUnityAdsInterstitial() {}
    public void loadTapJoyInterstitial() {}
    public void loadAmazonInterstitial() {}
    public void setConsentStatus() {}
    public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {return false;}


    /**
     * Does nothing without a remove-ads SKU. On Google Play it creates the product lists,
     * registers the three comma-separated id lists and connects; whitespace around the commas is
     * removed, so "a , b" gives ["a", "b"]. Other stores get an AmazonIapManager for mSku only.
     * Fetched and purchased products arrive through the listener callbacks below.
     */
    public void initBilling(FirstClassMediaActivity activity, String consumables, String nonconsumables, String subscriptions) {
        if (!mSku.equals("")) {
            if (!mIsForAmazon) {
                mSkuProducts = new ArrayList<SkuInfo>();
                mPurchasedSkuProducts = new ArrayList<PurchaseInfo>();

                billingConnector = new BillingConnector(activity, getMetaData("com.google.app.key"))
                        .autoAcknowledge()
                        .enableLogging();

                if (!consumables.isEmpty()) {
                    billingConnector.setConsumableIds(Arrays.asList(consumables.split("\\s*,\\s*")));
                }

                if (!nonconsumables.isEmpty()) {
                    billingConnector.setNonConsumableIds(Arrays.asList(nonconsumables.split("\\s*,\\s*")));
                }

                if (!subscriptions.isEmpty()) {
                    billingConnector.setSubscriptionIds(Arrays.asList(subscriptions.split("\\s*,\\s*")));
                }

                billingConnector.connect();

                //Init your BillingEventListener
                billingConnector.setBillingEventListener(this);
            } else {
                mAmazonIapManager = new AmazonIapManager(activity.getBaseContext(), this, mSku);
            }
        }
    }

    /**
     * Linear search that returns null while products are not yet fetched or the SKU is unknown;
     * getPriceForSku turns that null into an empty string.
     */
    public SkuInfo getProductInfo(String itemId) {
        for (int i = 0; i < mSkuProducts.size(); i++) {
            if (mSkuProducts.get(i).getSku().equals(itemId)) {
                return mSkuProducts.get(i);
            }
        }
        return null;
    }

    /**
     * The newest record for the SKU, so a consumable bought again is compared and consumed by its
     * new order.
     */
    public PurchaseInfo getPurchaseInfo(String itemId) {
        for (int i = mPurchasedSkuProducts.size() - 1; i >= 0; i--) {
            if (mPurchasedSkuProducts.get(i).getSku().equals(itemId)) {
                return mPurchasedSkuProducts.get(i);
            }
        }
        return null;
    }

    /**
     * True whenever any purchase record for the SKU is stored. Records are never removed from the
     * list here, so a consumed item still counts.
     */
    public boolean isPurchased(String itemId) {
        PurchaseInfo purchase = getPurchaseInfo(itemId);
        return purchase != null;
    }

    /**
     * Consumes the newest record for the SKU; when none is stored, it only logs.
     */
    public void consumePurchase(String consumableSku) {
        PurchaseInfo purchase = getPurchaseInfo(consumableSku);
        if (purchase != null) {
            billingConnector.consumePurchase(purchase);
        } else {
            CrashlyticsLog(Log.INFO, "AWESOME", "tried to consume unexistant puchase");
        }
    }

    public void purchaseSubscription(String sku) {
        billingConnector.subscribe(appActivity, sku);
    }

    /**
     * Returns the flag only once a Google billing connector exists, so on Amazon or before
     * initBilling it reports false. showBanner and the restorePurchases action use this method,
     * while showInterstitial and loadBanners read the field directly.
     */
    public boolean isNoAdsVersion() {
        if (billingConnector != null) {
            return isNoAdsVersion;
        }
        return false;
    }

    public void removeAds() {
        logEvent("removeads_iap_buy");

        purchase(mSku);
    }

    /**
     * Routes the purchase to Google Play billing or to Amazon according to mIsForAmazon. If the
     * matching manager has not been created yet, nothing happens.
     */
    public void purchase(String sku) {
        if (!mIsForAmazon) {
            if (billingConnector != null) {
                billingConnector.purchase(appActivity, sku);
            }
        } else {
            if (mAmazonIapManager != null) {
                mAmazonIapManager.purchase(sku);
            }
        }
    }

    public void purchaseConsumable(String sku) {
        logEvent("consumable_buy");

        purchase(sku);
    }

    public String getIapPrice() {
        if (!mSku.isEmpty()) {
            return getPriceForSku(mSku);
        } else {
            return "";
        }
    }

    public String getSubscrPrice() {
        String sku = getMetaData("sku_premium");
        if (!sku.isEmpty()) {
            return getPriceForSku(sku);
        } else {
            return "";
        }
    }

    /**
     * Builds {sku: price} for each non-empty consumable SKU from meta-data; prices not yet fetched
     * appear as empty strings.
     */
    public JSONObject getConsumableIapPrices() {
        JSONObject consumablePrices = new JSONObject();
        if (mConsumablesSku != null && !mConsumablesSku.isEmpty()) {
            for (String sku : mConsumablesSku) {
                if (sku.isEmpty()) continue;

                try {
                    consumablePrices.put(sku, getPriceForSku(sku));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return consumablePrices;
    }

    /**
     * On Google Play, returns the localized price string of a fetched product, or an empty string
     * otherwise. On Amazon it asks mAmazonIapManager, which must already exist.
     */
    String getPriceForSku(String sku){
        String price = "";
        if (!mIsForAmazon) {
            SkuInfo skuInfo = getProductInfo(sku);
            if (skuInfo != null) {
                skuInfo.getPriceCurrencyCode();
                price = skuInfo.getPrice();
            }
        } else {
            price = mAmazonIapManager.getPrice(sku); // Prices will be localized
        }
        return price;
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onBillingError() {
    }

    /**
     * Adds only SKUs not already stored, so the first fetched info for a SKU is kept.
     */
    @Override
    public void onProductsFetched(List<SkuInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            SkuInfo newSkuProduct = list.get(i);
            if (getProductInfo(newSkuProduct.getSku()) == null) {
                mSkuProducts.add(newSkuProduct);
            }
        }
    }

    /**
     * Stores each owned product once per SKU, then derives the no-ads state from the remove-ads
     * and premium SKUs. A true result is saved to Cocos2d-x storage; a false result does not clear
     * values saved earlier.
     */
    @Override
    public void onPurchasedProductsFetched(List<PurchaseInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            PurchaseInfo purchasedSkuProduct = list.get(i);
            if (getPurchaseInfo(purchasedSkuProduct.getSku()) == null) {
                mPurchasedSkuProducts.add(purchasedSkuProduct);
            }
        }

        isNoAdsVersion = isPurchased(mSku) || isPurchased(getMetaData("sku_premium"));
        AwesomeSDK.CrashlyticsLog(Log.INFO, "AWESOME", "NO ADS PURCHASED " + isNoAdsVersion);
        if (isNoAdsVersion) {Cocos2dxHelper.setBoolForKey("isFullVersion", true);
            Cocos2dxHelper.setBoolForKey("adsPurchased", true);
        }
    }

    /**
     * Marks no-ads and hides banners before notifying the activity with the SKU.
     */
    @Override
    public void onProductPurchased(String itemId) {
        logEvent("removeads_iap_purchased");
        isNoAdsVersion = true;
        adsRemoved(itemId);
    }

    @Override
    public void onProductsPurchased(List<PurchaseInfo> list) {
        for (int i = 0; i < list.size(); i++) {

            PurchaseInfo purchasedSkuProduct = list.get(i);
            PurchaseInfo oldProductFound = getPurchaseInfo(purchasedSkuProduct.getSku());
            boolean isConsumable = (purchasedSkuProduct.getSkuProductType() == SkuProductType.CONSUMABLE);
            // A record is added when none exists for the SKU, or when it is a consumable whose
            // order id differs from the stored one.
            if (oldProductFound == null || (isConsumable && !purchasedSkuProduct.getOrderId().equals(oldProductFound.getOrderId()))) {
                mPurchasedSkuProducts.add(purchasedSkuProduct);
            }
            // Every consumable in the list is logged and reported to the activity, even when its
            // record was already stored.
            if (isConsumable) {
                CrashlyticsLog(Log.INFO, "AWESOME","CONSUMABLE PURCHASED");
                logEvent("consumable_purchased");
                consumablePurchased(purchasedSkuProduct.getSku());
            }
        }
    }

    /**
     * Logs which kind of purchase was acknowledged, then sets isNoAdsVersion from whether this SKU
     * is the premium or remove-ads one. Acknowledging any other SKU therefore sets it to false.
     * Only a matching SKU hides banners and notifies the activity.
     */
    @Override
    public void onPurchaseAcknowledged(PurchaseInfo purchasedSkuProduct) {
        String sku = purchasedSkuProduct.getSku();
        CrashlyticsLog(Log.INFO, "AWESOME", sku +" IS PURCHASED!");
        if (sku.equals(getMetaData("sku_premium"))) {
            logEvent("subscription_purchased");
        } else if (sku.equals(mSku)) {
            logEvent("removeads_iap_purchased");
        }

        boolean purchaseResult = sku.equals(getMetaData("sku_premium")) || sku.equals(mSku);
        isNoAdsVersion = purchaseResult;
        if (purchaseResult) {CrashlyticsLog(Log.INFO, "AWESOME","ADS REMOVED");
            adsRemoved(sku);
        }
    }

    @Override
    public void onPurchaseConsumed(PurchaseInfo purchasedSkuProduct) {

    }

    /**
     * Treats ITEM_ALREADY_OWNED as proof of ownership: no-ads is set and the activity is notified
     * with an empty SKU. Other errors are only logged.
     */
    @Override
    public void onBillingError(BillingConnector billingConnector, BillingResponse response) {
        CrashlyticsLog(Log.INFO, "AWESOME","BILLING ERROR: " + response.getErrorType());
        switch (response.getErrorType()) {
            case ITEM_ALREADY_OWNED:
                isNoAdsVersion = true;

                appActivity.onProductPurchased("");

                break;
            default:
                break;
        }
    }

}
