/*
 * Bridges native code to the MoPub SDK for interstitial and rewarded-video ads, keyed by an
 * integer ad location plus an ad unit id. init registers a lifecycle listener that forwards
 * activity events to MoPub and sets up rewarded video on the UI thread before setting _inited.
 * Until that flag is set, load calls report an internal error and show calls do nothing. Loads
 * record a unit-to-location mapping in _locationMap, so SDK callbacks that carry only the unit id
 * can be routed back to a location. Results reach native code through three native methods, each
 * called on a freshly started thread.
 */
package wge.mopub;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import wge.common.WGEActivity;

public class MoPubHelper {
    private static final String LOG_TAG = "MoPubHelper";
    
    /**
     * Result codes passed to the native callbacks; convertErrorCode maps MoPub error codes onto
     * them.
     */
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_INTERNAL_ERROR = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_USER_CANCELLED = 4;
    
    /**
     * Written on the UI thread at the end of init's runnable, but read from whatever thread calls
     * the public methods.
     */
    private static boolean _inited = false;
    
    /**
     * Maps an ad unit id to the location it was first loaded for. Written by both load methods and
     * read by the rewarded-video callbacks, which know only the unit id; entries are never
     * removed.
     */
    private static HashMap<String, Integer> _locationMap = new HashMap<String, Integer>();
    /**
     * Holds one interstitial per location, created lazily on the UI thread by createInterstitial.
     */
    private static HashMap<Integer, MoPubInterstitial> _locationInterstitials = new HashMap<Integer, MoPubInterstitial>();
    
    /**
     * Forwards each WGEActivity lifecycle event to the matching MoPub static call; registered by
     * init.
     */
    private static WGEActivity.ActivityLifeCycleListener _lifeCycleListener = new WGEActivity.ActivityLifeCycleListener() {
        @Override
        public void onStart(Activity activity) {
            MoPub.onStart(activity);
        }

        @Override
        public void onRestart(Activity activity) {
            MoPub.onRestart(activity);
        }

        @Override
        public void onResume(Activity activity) {
            MoPub.onResume(activity);
        }

        @Override
        public void onPause(Activity activity) {
            MoPub.onPause(activity);
        }

        @Override
        public void onStop(Activity activity) {
            MoPub.onStop(activity);
        }

        @Override
        public void onDestroy(Activity activity) {
            MoPub.onDestroy(activity);
        }
        
        @Override
        public boolean onBackPressed(Activity activity) {
            MoPub.onBackPressed(activity);
            // Returns true after MoPub sees the back press, whatever MoPub did with it.
            return true;
        }
    };
    
    /**
     * The listener is registered at once, but MoPub setup runs later, when the UI thread executes
     * the posted runnable. Calls made right after init can therefore still see _inited as false.
     */
    public static void init()
    {
        WGEActivity.addActivityLifeCycleListener(_lifeCycleListener);
        final WGEActivity activity = WGEActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoPub.initializeRewardedVideo(activity);
                // onCreate and onStart are invoked here directly rather than through the lifecycle
                // listener.
                MoPub.onCreate(activity);
                MoPub.setRewardedVideoListener(_rewardedVideoListener);
                MoPub.onStart(activity);
                
                // Set last, so loadRewardedVideo can reach MoPub only after the rewarded-video
                // listener is installed.
                _inited = true;
            }});
    }
    
    /**
     * Looks up by location alone; adUnitId is not consulted, so a location keeps the interstitial
     * first created for it.
     */
    private static MoPubInterstitial getInterstitial(final int adLocation, final String adUnitId)
    {
        return _locationInterstitials.get(adLocation);
    }
    
    /**
     * Runs on the UI thread, called from loadInterstitial's runnable. The listener captures this
     * location and unit id, and the ad is cached under the location, replacing any earlier entry.
     */
    private static
    MoPubInterstitial createInterstitial(final int adLocation, final String adUnitId)
    {
        MoPubInterstitial ad = new MoPubInterstitial(WGEActivity.getActivity(), adUnitId);
        
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.d(LOG_TAG, "onInterstitialLoaded adLocation=" + adLocation + " adUnitId=" + adUnitId);
                // Going through finishLoadInterstitial means native code is notified on a new
                // thread, not on the UI thread.
                finishLoadInterstitial(MoPubHelper.ERROR_CODE_SUCCESS, adLocation, adUnitId);
            }
    
            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.d(LOG_TAG, "onInterstitialFailed errorCode=" + errorCode.toString() + " adLocation=" + adLocation + " adUnitId=" + adUnitId);
                // Every MoPub failure is reported as ERROR_CODE_INTERNAL_ERROR here; the
                // rewarded-video path instead uses convertErrorCode.
                finishLoadInterstitial(MoPubHelper.ERROR_CODE_INTERNAL_ERROR, adLocation, adUnitId);
            }
    
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }
    
            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }
    
            // Dismissal triggers loadInterstitial again for the same location, which reloads the
            // cached ad when it is not ready.
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Preload
                loadInterstitial(adLocation, adUnitId);
            }
        });
        
        _locationInterstitials.put(adLocation, ad);
        return ad;
    }
    
    /**
     * Hands the result to native code on a new thread, so the caller returns immediately.
     */
    private static
    void finishLoadInterstitial(final int errorCode, final int adLocation, final String adUnitId)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onFinishLoadInterstitial(errorCode, adLocation, adUnitId);
            }}).start();
    }
    
    /**
     * When the cached ad for this location is already ready, nothing happens and no callback
     * fires. Otherwise the unit mapping is recorded and the ad is loaded on the UI thread, created
     * there on first use.
     */
    public static void loadInterstitial(final int adLocation, final String adUnitId)
    {
        if (!_inited)
        {
            finishLoadInterstitial(ERROR_CODE_INTERNAL_ERROR, adLocation, adUnitId);
        }
        else
        {
            MoPubInterstitial ad = getInterstitial(adLocation, adUnitId);
            if (ad == null || !ad.isReady())
            {
                Integer mapAdLocation = _locationMap.get(adUnitId);
                if (mapAdLocation != null)
                {
                    // This is checked only when assertions are enabled; a unit id first seen with
                    // another location keeps its first mapping.
                    assert(mapAdLocation == adLocation);
                }
                else
                {
                    _locationMap.put(adUnitId, adLocation);
                }

                // A final copy lets the runnable capture it; a null ad is created later on the UI
                // thread.
                final MoPubInterstitial fad = ad;
                final WGEActivity activity = WGEActivity.getActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubInterstitial a = fad;
                        if (a == null)
                            a = createInterstitial(adLocation, adUnitId);
                        a.load();
                    }});
            }
        }
    }
    
    /**
     * Does nothing before init or when no ad exists for the location; an ad that is not ready is
     * only logged.
     */
    public static void showInterstitial(final int adLocation, final String adUnitId)
    {
        if (_inited)
        {
            final WGEActivity activity = WGEActivity.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubInterstitial ad = getInterstitial(adLocation, adUnitId);
                    if (ad != null)
                    {
                        if (ad.isReady())
                        {
                            ad.show();
                        }
                        else
                        {
                            Log.d(LOG_TAG, "Interstitial not loaded for adLocation=" + adLocation + " adUnitId=" + adUnitId);
                        }
                    }
                }});
        }
    }
    
    /**
     * Unlike the interstitial path, MoPub is called here on the caller's thread. When a video is
     * already available, nothing is requested and no result is reported.
     */
    public static void loadRewardedVideo(final int adLocation, final String adUnitId)
    {
        if (!_inited)
        {
            finishLoadRewardedVideo(ERROR_CODE_INTERNAL_ERROR, adLocation, adUnitId);
        }
        else if (!MoPub.hasRewardedVideo(adUnitId))
        {
            Integer mapAdLocation = _locationMap.get(adUnitId);
            if (mapAdLocation != null)
            {
                assert(mapAdLocation == adLocation);
            }
            else
            {
                _locationMap.put(adUnitId, adLocation);
            }

            // The outcome arrives through _rewardedVideoListener, which finds the location through
            // the mapping written just above.
            MoPub.loadRewardedVideo(adUnitId);
        }
    }
    
    private static
    void finishLoadRewardedVideo(final int errorCode, final int adLocation, final String adUnitId)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onFinishLoadRewardedVideo(errorCode, adLocation, adUnitId);
            }}).start();
    }
    
    public static boolean hasRewardedVideo(final int adLocation, final String adUnitId)
    {
        // adLocation is not consulted; availability depends only on the unit id.
        return _inited && MoPub.hasRewardedVideo(adUnitId);
    }
    
    /**
     * Remembers the last unit shown, so a completion callback with an empty unit set can still be
     * attributed.
     */
    private static String _showingRewardedVideoAdUnitId = "";
    
    public static void showRewardedVideo(final int adLocation, final String adUnitId)
    {
        if (_inited && MoPub.hasRewardedVideo(adUnitId))
        {
            _showingRewardedVideoAdUnitId = adUnitId;
            MoPub.showRewardedVideo(adUnitId);
        }
    }
    
    /**
     * Registered in init. Callbacks for unit ids that have no _locationMap entry are dropped.
     */
    private static MoPubRewardedVideoListener _rewardedVideoListener = new MoPubRewardedVideoListener() {

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            Integer adLocation = _locationMap.get(adUnitId);
            if (adLocation != null)
            {
                finishLoadRewardedVideo(MoPubHelper.ERROR_CODE_SUCCESS, adLocation, adUnitId);
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            Integer adLocation = _locationMap.get(adUnitId);
            if (adLocation != null)
            {
                // For example, NO_FILL or NETWORK_NO_FILL becomes ERROR_CODE_NO_FILL (3).
                int errCode = convertErrorCode(errorCode);
                finishLoadRewardedVideo(errCode, adLocation, adUnitId);
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // Only successful rewards are reported. Each unit id in the set with a known location
            // gets its own completion call; when the set is empty, the unit recorded by
            // showRewardedVideo is used instead.
            boolean success = reward.isSuccessful();
            if (success)
            {
                if (!adUnitIds.isEmpty())
                {
                    Iterator<String> iterator = adUnitIds.iterator();
                    while (iterator.hasNext())
                    {
                        String adUnitId = iterator.next();
                        Integer adLocation = _locationMap.get(adUnitId);
                        if (adLocation != null)
                        {
                            completeRewardedVideo(adLocation, adUnitId, reward.getAmount());
                        }
                    }
                }
                else
                {
                    if (!_showingRewardedVideoAdUnitId.isEmpty())
                    {
                        Integer adLocation = _locationMap.get(_showingRewardedVideoAdUnitId);
                        if (adLocation != null)
                        {
                            completeRewardedVideo(adLocation, _showingRewardedVideoAdUnitId, reward.getAmount());
                        }
                    }
                }
                // Cleared only on success; an unsuccessful reward leaves the recorded unit in
                // place.
                _showingRewardedVideoAdUnitId = "";
            }
        }};
        
    /**
     * Delivers the reward amount to native code on a new thread.
     */
    private static void
    completeRewardedVideo(final int adLocation, final String adUnitId, final int reward)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onCompleteRewardedVideo(adLocation, adUnitId, reward);
            }}).start();
    }
    
    /**
     * NO_CONNECTION maps to 2 and CANCELLED to 4. INTERNAL_ERROR and every unlisted code fall
     * through to ERROR_CODE_INTERNAL_ERROR (1).
     */
    private static
    int
    convertErrorCode(MoPubErrorCode error)
    {
        int errorCode = 0;
        switch (error)
        {
        case NO_CONNECTION:
            errorCode = ERROR_CODE_NETWORK_ERROR;
            break;
        case NO_FILL:
        case NETWORK_NO_FILL:
            errorCode = ERROR_CODE_NO_FILL;
            break;
        case CANCELLED:
            errorCode = ERROR_CODE_USER_CANCELLED;
            break;
        case INTERNAL_ERROR:
        default:
            errorCode = ERROR_CODE_INTERNAL_ERROR;
            break;
        }
        
        return errorCode;
    }
    
    /**
     * Each native method is called from a new thread started by the matching finish or complete
     * helper.
     */
    private static native void onFinishLoadInterstitial(int errorCode, int adLocation, String adUnitId);
    private static native void onFinishLoadRewardedVideo(int errorCode, int adLocation, String adUnitId);
    private static native void onCompleteRewardedVideo(int adLocation, String adUnitId, int amount);
}
