/*
 * Plain stand-in for the Chartboost ad service (no ad server is reachable). Caching answers
 * through the delegate on the main thread; showing plays the ad at once: it is shown, then
 * dismissed on the main thread, and a rewarded video then completes with REWARD. The Back key
 * closes an ad that is still showing, with no reward. Every call is logged.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    public static final int REWARD = 10;
    private static final String TAG = "Chartboost";

    private static ChartboostDelegate delegate = new ChartboostDelegate()
    {
    };
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();
    private static final Set<String> moreApps = new HashSet<String>();
    private static String showing = null;

    /**
     * Only logs the id and ignores the signature and the activity, whereas the real SDK starts its
     * session with the app id and signature here.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        Log.d(TAG, "startWithAppId " + appId);
    }

    public static void setImpressionsUseActivities(boolean impressionsUseActivities)
    {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate)
    {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity)
    {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity)
    {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity)
    {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity)
    {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity)
    {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity)
    {
        Log.d(TAG, "onDestroy");
    }

    /**
     * True when an ad was showing and the Back key closed it.
     */
    public static boolean onBackPressed()
    {
        boolean closed = showing != null;
        Log.d(TAG, "onBackPressed " + closed);
        showing = null;
        return closed;
    }

    public static boolean hasInterstitial(String location)
    {
        return interstitials.contains(location);
    }

    public static void cacheInterstitial(final String location)
    {
        // Caching here always succeeds after one post to the main looper, with no download, so no
        // failure callback such as didFailToLoadInterstitial ever comes, unlike the real SDK.
        post(new Runnable()
        {
            public void run()
            {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(String location)
    {
        show(interstitials, location, false);
    }

    public static boolean hasRewardedVideo(String location)
    {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(final String location)
    {
        post(new Runnable()
        {
            public void run()
            {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showRewardedVideo(String location)
    {
        show(rewardedVideos, location, true);
    }

    public static boolean hasMoreApps(String location)
    {
        return moreApps.contains(location);
    }

    public static void cacheMoreApps(final String location)
    {
        post(new Runnable()
        {
            public void run()
            {
                moreApps.add(location);
                delegate.didCacheMoreApps(location);
            }
        });
    }

    public static void showMoreApps(String location)
    {
        show(moreApps, location, false);
    }

    private static void show(Set<String> cached, final String location, final boolean rewarded)
    {
        cached.remove(location);
        showing = location;
        Log.d(TAG, "shown " + location);
        post(new Runnable()
        {
            public void run()
            {
                if (!location.equals(showing))
                {
                    return;
                }
                if (rewarded)
                {
                    delegate.didCompleteRewardedVideo(location, REWARD);
                }
                showing = null;
                Log.d(TAG, "dismissed " + location);
            }
        });
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
