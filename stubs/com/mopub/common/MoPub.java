/*
 * Plain stand-in for the MoPub ad service (no ad server is reachable). A rewarded video load
 * answers through the listener on the main thread; showing plays the video at once: started,
 * completed with REWARD for its unit, closed. Life cycle calls are logged.
 */
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub
{
    public static final int REWARD = 5;
    private static final String TAG = "MoPub";

    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static final Set<String> rewardedVideos = new HashSet<String>();

    public static void initializeRewardedVideo(Activity activity)
    {
        Log.d(TAG, "initializeRewardedVideo");
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener)
    {
        rewardedVideoListener = listener;
    }

    public static void onCreate(Activity activity)
    {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity)
    {
        Log.d(TAG, "onStart");
    }

    public static void onRestart(Activity activity)
    {
        Log.d(TAG, "onRestart");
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

    public static void onBackPressed(Activity activity)
    {
        Log.d(TAG, "onBackPressed");
    }

    public static boolean hasRewardedVideo(String adUnitId)
    {
        return rewardedVideos.contains(adUnitId);
    }

    /**
     * Always succeeds on the next main-thread turn and never calls onRewardedVideoLoadFailure; the
     * real MoPub fetches an ad over the network.
     */
    public static void loadRewardedVideo(final String adUnitId)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                rewardedVideos.add(adUnitId);
                rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    /**
     * Fires started, completed and closed at once, with a fixed REWARD, without showing any video;
     * the real MoPub plays the ad first.
     */
    public static void showRewardedVideo(String adUnitId)
    {
        rewardedVideos.remove(adUnitId);
        rewardedVideoListener.onRewardedVideoStarted(adUnitId);
        rewardedVideoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, REWARD));
        rewardedVideoListener.onRewardedVideoClosed(adUnitId);
    }
}
