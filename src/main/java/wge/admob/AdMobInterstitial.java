/*
 * Keeps one interstitial ad per integer location and lets native code drive it. loadAd creates or
 * reuses the ad and sends a request on the UI thread, and showAd displays the ad once it has
 * loaded. The listener set on first use reports each result to the native onFinishLoadAd, using
 * this class's own error codes. The location map and the test-device list are static and shared by
 * every call, so addTestDeviceId only affects requests sent after it.
 */
package wge.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import wge.common.WGEActivity;

/**
 * 插页广告
 */
public class AdMobInterstitial {

    /**
     * Result codes passed to onFinishLoadAd: 0 means the ad loaded, and the others match the SDK's
     * kinds of failure.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_INTERNAL_ERROR = 1;
    public static final int ERROR_CODE_INVALID_REQUEST = 2;
    public static final int ERROR_CODE_NETWORK_ERROR = 3;
    public static final int ERROR_CODE_NO_FILL = 4;

    private static final String LOG_TAG = "AdMobInterstitial";

    /**
     * A non-empty list puts every later request into test mode for these devices and the emulator.
     */
    private static ArrayList<String> _testDeviceIds = new ArrayList<String>();
    /**
     * Ads are keyed by location only; an entry is added on the first loadAd for that location and
     * is never removed.
     */
    private static HashMap<Integer, InterstitialAd> _locationAds = new HashMap<Integer, InterstitialAd>();

    public static void init() {}

    public static void addTestDeviceId(String testDeviceId) {
        _testDeviceIds.add(testDeviceId);
    }

    /**
     * Looks up by location alone, so adUnitId has no effect on the result.
     */
    private static InterstitialAd getAd(final int adLocation, String adUnitId) {
        return _locationAds.get(adLocation);
    }

    /**
     * The ad goes into the map at once, on the caller's thread, before the UI thread sets its unit
     * id and listener.
     */
    private static InterstitialAd createAd(final int adLocation, String adUnitId) {
        InterstitialAd ad = new InterstitialAd(WGEActivity.getContext());
        _locationAds.put(adLocation, ad);
        return ad;
    }

    /**
     * Runs only when the ad was first created, so a later loadAd for the same location with
     * another unit id still requests the first unit id.
     */
    private static void initAd(final InterstitialAd ad, final int adLocation, final String adUnitId) {
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                Log.d(LOG_TAG, "onAdLoaded" + " adLocation=" + adLocation + " adUnitId=" + adUnitId);
                finishLoadAd(ERROR_CODE_SUCCESS, adLocation, adUnitId);
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                errorCode = convertErrorCode(errorCode);
                Log.d(LOG_TAG, "onAdFailedToLoad" + " errorCode=" + errorCode + " adLocation=" + adLocation + " adUnitId=" + adUnitId);
                finishLoadAd(errorCode, adLocation, adUnitId);
            }
        });
    }

    private static void finishLoadAd(final int errorCode, final int adLocation, final String adUnitId) {
        // The native callback runs on a new thread instead of the UI thread that delivered the
        // listener event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onFinishLoadAd(errorCode, adLocation, adUnitId);
            }
        }).start();
    }

    public static void loadAd(final int adLocation, final String adUnitId) {
        boolean adInited = true;
        InterstitialAd ad = getAd(adLocation, adUnitId);
        if (ad == null) {
            adInited = false;
            ad = createAd(adLocation, adUnitId);
        }
        final InterstitialAd fad = ad;
        final boolean fAdInited = adInited;

        WGEActivity activity = WGEActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setup happens on the UI thread just before the first request, so the listener is
                // in place before any result can arrive.
                if (!fAdInited) {
                    initAd(fad, adLocation, adUnitId);
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                if (!_testDeviceIds.isEmpty()) {
                    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                    for (String testDeviceId : _testDeviceIds) {
                        builder.addTestDevice(testDeviceId);
                    }
                }

                fad.loadAd(builder.build());
            }
        });
    }

    /**
     * Does nothing if loadAd was never called for this location; an ad that is still loading is
     * only logged, and showing is not retried.
     */
    public static void showAd(final int adLocation, final String adUnitId) {
        final InterstitialAd ad = getAd(adLocation, adUnitId);
        if (ad != null) {
            WGEActivity activity = WGEActivity.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ad.isLoaded()) {
                        ad.show();
                    } else {
                        Log.d(LOG_TAG, "Interstitial not loaded for adLocation=" + adLocation + " adUnitId=" + adUnitId);
                    }
                }
            });
        }
    }

    private static int convertErrorCode(int errorCode) {
        // Any code outside the four listed falls back to internal error, 1.
        int nErrorCode = ERROR_CODE_INTERNAL_ERROR;
        switch(errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            nErrorCode = ERROR_CODE_INTERNAL_ERROR;
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            nErrorCode = ERROR_CODE_INVALID_REQUEST;
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            nErrorCode = ERROR_CODE_NETWORK_ERROR;
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            nErrorCode = ERROR_CODE_NO_FILL;
            break;
        }
        return nErrorCode;
    }

    /**
     * Implemented in native code; it receives 0 on success or one of the failure codes above.
     */
    private static native void onFinishLoadAd(int errorCode, int adLocation, String adUnitId);
}
