/*
 * Bridges Chartboost interstitial, rewarded-video and more-apps ads to native code. Native code
 * calls init, then the cache and show methods, each keyed by a Chartboost location name plus an
 * int adLocation. Each cache request records the pair of location and adLocation in locationMap.
 * SDK results arrive through the shared delegate, which looks the location back up, turns any SDK
 * error into one of the ERROR_CODE values and hands the result to a native callback on a fresh
 * thread. The lifecycle listener that init registers forwards the host activity's lifecycle and
 * back-button events to the SDK.
 */
package wge.chartboost;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

import wge.common.WGEActivity;

@SuppressLint("Assert")
public class ChartboostAd
{
    /**
     * Result codes passed as errorCode to the native callbacks: the delegate's success paths pass
     * 0, and convertErrorCode produces 1 to 4 from SDK errors.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_INTERNAL_ERROR = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_USER_CANCELLED = 4;


    /**
     * Becomes true only at the end of the UI-thread runnable queued by init. Until that runnable
     * has run, cache calls report ERROR_CODE_INTERNAL_ERROR, show calls do nothing and
     * hasRewardedVideo returns false.
     */
    private static boolean _inited = false;

    /**
     * Receives SDK results for all three ad types. Every callback drops results for locations
     * missing from locationMap, so only locations first passed to a cache method reach native
     * code.
     */
    private static ChartboostDelegate _delegate = new ChartboostDelegate()
    {
        @Override
        public void didCacheInterstitial(String location)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                finishCacheInterstitial(ERROR_CODE_SUCCESS, adLocation.intValue(), location);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location,
                                              CBError.CBImpressionError error)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                int errorCode = convertErrorCode(error);
                finishCacheInterstitial(errorCode, adLocation.intValue(), location);
            }
        }

        @Override
        public void didFailToLoadMoreApps(String location,
                                          CBError.CBImpressionError error)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                int errorCode = convertErrorCode(error);
                finishCacheMoreApps(errorCode, adLocation.intValue(), location);
            }
        }

        @Override
        public void didCacheMoreApps(String location)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                finishCacheMoreApps(ERROR_CODE_SUCCESS, adLocation.intValue(), location);
            }
        }

        @Override
        public void didCacheRewardedVideo(String location)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                finishCacheRewardedVideo(ERROR_CODE_SUCCESS, adLocation.intValue(), location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                int errorCode = convertErrorCode(error);
                finishCacheRewardedVideo(errorCode, adLocation.intValue(), location);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward)
        {
            Integer adLocation = locationMap.get(location);
            if (adLocation != null)
            {
                // The reward value from the SDK is passed through unchanged.
                completeRewardedVideo(adLocation.intValue(), location, reward);
            }
        }
    };

    /**
     * Registered with WGEActivity by init, and forwards each lifecycle event to the SDK; onRestart
     * keeps the base no-op.
     */
    private static WGEActivity.ActivityLifeCycleListener listener = new WGEActivity.ActivityLifeCycleListener()
    {
        @Override
        public void onStart(Activity activity)
        {
            Chartboost.onStart(activity);
        }

        @Override
        public void onResume(Activity activity)
        {
            Chartboost.onResume(activity);
        }

        @Override
        public void onPause(Activity activity)
        {
            Chartboost.onPause(activity);
        }

        @Override
        public void onStop(Activity activity)
        {
            Chartboost.onStop(activity);
        }

        @Override
        public void onDestroy(Activity activity)
        {
            Chartboost.onDestroy(activity);
        }

        @Override
        public boolean onBackPressed(Activity activity)
        {
            // Inverted because WGEActivity skips its default back action when any listener returns
            // false: when Chartboost.onBackPressed returns true, the activity does not run its own
            // back handling.
            return !Chartboost.onBackPressed();
        }
    };

    /**
     * Maps a location name to the first adLocation registered for it. All three ad types share
     * this map, so a location name resolves to one adLocation whatever type was cached. Entries
     * are never removed.
     */
    private static HashMap<String, Integer> locationMap = new HashMap<String, Integer>();

    /**
     * Must run before any cache or show call. The SDK start sequence runs on the UI thread, so
     * this returns before initialisation finishes. Calling it again adds the listener a second
     * time.
     */
    public static void init(final String appId, final String appSignature)
    {
        WGEActivity.addActivityLifeCycleListener(listener);

        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Chartboost.startWithAppId(activity, appId, appSignature);
                Chartboost.setImpressionsUseActivities(true);
                Chartboost.setDelegate(_delegate);
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                _inited = true;
            }
        });
    }

    /**
     * Asks the SDK to download only when no interstitial is cached for the location; if one is
     * already cached, this call triggers no callback at all. Before init completes, native code
     * gets ERROR_CODE_INTERNAL_ERROR at once.
     */
    public static void cacheInterstitial(int adLocation, final String location)
    {
        if (!_inited)
        {
            finishCacheInterstitial(ERROR_CODE_INTERNAL_ERROR, adLocation, location);
            return;
        }

        if (!Chartboost.hasInterstitial(location))
        {
            // The first adLocation stored for a location wins. A later call with a different
            // adLocation leaves the map unchanged, and the assert checks this only when assertions
            // are enabled.
            Integer mapAdLocation = locationMap.get(location);
            if (mapAdLocation != null)
            {
                assert mapAdLocation.equals(adLocation);
            } else
            {
                locationMap.put(location, adLocation);
            }

            Chartboost.cacheInterstitial(location);
        }
    }

    /**
     * Shows nothing if no interstitial for this location has been cached yet, and the caller gets
     * no notice either way.
     */
    public static void showInterstitial(int adLocation, String location)
    {
        if (!_inited)
        {
            return;
        }

        if (Chartboost.hasInterstitial(location))
        {
            Chartboost.showInterstitial(location);
        }
    }

    @SuppressLint("Assert")
    public static void cacheRewardedVideo(int adLocation, final String location)
    {
        if (!_inited)
        {
            finishCacheRewardedVideo(ERROR_CODE_INTERNAL_ERROR, adLocation, location);
            return;
        }

        // Same rule as cacheInterstitial: the SDK is asked to download only when nothing is
        // cached, and the first adLocation for the location is kept.
        if (!Chartboost.hasRewardedVideo(location))
        {
            Integer mapAdLocation = locationMap.get(location);
            if (mapAdLocation != null)
            {
                assert mapAdLocation.equals(adLocation);
            } else
            {
                locationMap.put(location, adLocation);
            }

            Chartboost.cacheRewardedVideo(location);
        }
    }

    /**
     * Returns false until init completes; after that, returns whether the SDK currently holds a
     * cached video for the location.
     */
    public static boolean hasRewardedVideo(int adLocation, String location)
    {
        if (!_inited)
        {
            return false;
        }

        return Chartboost.hasRewardedVideo(location);
    }

    public static void showRewardedVideo(int adLocation, String location)
    {
        if (!_inited)
        {
            return;
        }

        if (Chartboost.hasRewardedVideo(location))
        {
            Chartboost.showRewardedVideo(location);
        }
    }

    public static void cacheMoreApps(int adLocation, final String location)
    {
        if (!_inited)
        {
            finishCacheMoreApps(ERROR_CODE_INTERNAL_ERROR, adLocation, location);
            return;
        }

        // Same rule as cacheInterstitial, applied to more-apps content.
        if (!Chartboost.hasMoreApps(location))
        {
            Integer mapAdLocation = locationMap.get(location);
            if (mapAdLocation != null)
            {
                assert mapAdLocation.equals(adLocation);
            } else
            {
                locationMap.put(location, adLocation);
            }

            Chartboost.cacheMoreApps(location);
        }
    }

    public static void showMoreApps(int adLocation, String location)
    {
        if (!_inited)
        {
            return;
        }

        if (Chartboost.hasMoreApps(location))
        {
            Chartboost.showMoreApps(location);
        }
    }

    /**
     * Each result runs its native callback on its own new thread, so the caller returns at once.
     * Callbacks fired close together may reach native code in any order.
     */
    private static void finishCacheInterstitial(final int errorCode, final int adLocation, final String location)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                onFinishCacheInterstitial(errorCode, adLocation, location);
            }
        }).start();
    }

    private static void finishCacheRewardedVideo(final int errorCode, final int adLocation, final String location)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                onFinishCacheRewardedVideo(errorCode, adLocation, location);
            }
        }).start();
    }

    private static void completeRewardedVideo(final int adLocation, final String location, final int reward)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                onCompleteRewardedVideo(adLocation, location, reward);
            }
        }).start();
    }

    private static void finishCacheMoreApps(final int errorCode, final int adLocation, final String location)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                onFinishCacheMoreApps(errorCode, adLocation, location);
            }
        }).start();
    }

    /**
     * For example, NO_AD_FOUND gives 3 and INTERNET_UNAVAILABLE gives 2. Any SDK error not listed
     * here falls to ERROR_CODE_INTERNAL_ERROR (1).
     */
    private static int convertErrorCode(CBError.CBImpressionError error)
    {
        int errorCode;
        switch (error)
        {
            case NETWORK_FAILURE:
            case INTERNET_UNAVAILABLE:
            case TOO_MANY_CONNECTIONS:
                errorCode = ERROR_CODE_NETWORK_ERROR;
                break;
            case NO_AD_FOUND:
                errorCode = ERROR_CODE_NO_FILL;
                break;
            case USER_CANCELLATION:
                errorCode = ERROR_CODE_USER_CANCELLED;
                break;
            default:
                errorCode = ERROR_CODE_INTERNAL_ERROR;
        }
        return errorCode;
    }


    // JNI Methods

    native private static void onFinishCacheInterstitial(int errorCode, int adLocation, String location);

    /**
     * Implemented in native code. Like the other native methods here, it is invoked only from a
     * helper that starts a new thread, never from the UI thread directly.
     */
    native private static void onFinishCacheRewardedVideo(int errorCode, int adLocation, String location);

    native private static void onCompleteRewardedVideo(int adLocation, String location, int reward);

    native private static void onFinishCacheMoreApps(int errorCode, int adLocation, String location);
}
