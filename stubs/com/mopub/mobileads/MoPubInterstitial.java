/*
 * Plain stand-in for the MoPub ad service's interstitial (no ad server is reachable). load answers
 * through the listener on the main thread; show plays the ad at once: shown, then dismissed.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial
{
    public interface InterstitialAdListener
    {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready = false;

    public MoPubInterstitial(Activity activity, String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void load()
    {
        Log.d("MoPub", "load interstitial " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                ready = true;
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    /**
     * Fires shown then dismissed at once and returns true even when not ready; the real MoPub
     * displays an ad and returns false when none is loaded.
     */
    public boolean show()
    {
        ready = false;
        listener.onInterstitialShown(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
