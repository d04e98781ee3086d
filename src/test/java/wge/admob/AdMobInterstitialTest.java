/*
 * Tests the AdMob interstitial bridge against the real SDK under Robolectric. loadAd creates one
 * InterstitialAd for each ad location and keeps it in the bridge's static _locationAds map. Its
 * listener's results reach native through onFinishLoadAd, shadowed here to record "load code
 * location unit". The map is cleared in setup because it outlives each test. One test lets the SDK
 * fail to load for real; the other drives the listener by hand to check how SDK result codes are
 * converted.
 */
package wge.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import wge.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdMobInterstitialTest.ShadowAdMobInterstitial.class)
public class AdMobInterstitialTest
{
    @Implements(AdMobInterstitial.class)
    public static class ShadowAdMobInterstitial
    {
        @Implementation protected static void onFinishLoadAd(int code, int adLocation, String unit) { Natives.record("load " + code + " " + adLocation + " " + unit); }
    }

    private Map<Integer, InterstitialAd> ads;

    @Before
    public void launch()
    {
        Natives.reset();
        // The private static map is read by reflection, so the tests can inspect the ad created
        // for each location.
        ads = ReflectionHelpers.getStaticField(AdMobInterstitial.class, "_locationAds");
        ads.clear();
        Robolectric.setupActivity(DiceManiaWithFriends.class);
    }

    @Test
    public void loadAsksTheSdkAndItsAnswerReachesNative() throws Exception
    {
        // Test device ids are passed before the load so they go into its request.
        AdMobInterstitial.addTestDeviceId("device");
        AdMobInterstitial.loadAd(1, "unit");
        InterstitialAd ad = ads.get(1);
        assertEquals("unit", ad.getAdUnitId());
        assertTrue(ad.isLoading());

        // No ad server answers here: the SDK reports its load failure.
        Natives.until(() -> Natives.calls.toString().matches(".*load [1-4] 1 unit.*"));

        // Showing an ad that never loaded only logs, with the location in the message.
        AdMobInterstitial.showAd(1, "unit");
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdMobInterstitial");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("Interstitial not loaded for adLocation=1"));
    }

    @Test
    public void sdkCodesAreConvertedAndUnknownLocationsIgnored() throws Exception
    {
        // A location that was never loaded shows nothing and gains no map entry.
        AdMobInterstitial.showAd(2, "none");
        assertNull(ads.get(2));

        AdMobInterstitial.loadAd(3, "codes");
        InterstitialAd ad = ads.get(3);
        assertFalse(ad.isLoaded());
        // Four SDK error codes plus 99, which is not an SDK code; with the success below, six
        // calls are expected.
        int[] sdk = { AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_INVALID_REQUEST, AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_NO_FILL, 99 };
        for (int code : sdk)
        {
            ad.getAdListener().onAdFailedToLoad(code);
        }
        ad.getAdListener().onAdLoaded();
        // Calls may arrive from other threads in any order, so they are sorted before comparing.
        // The result holds codes 0 to 4, with 1 twice, so every input maps into that range.
        Natives.until(() -> Natives.calls.size() >= 6);
        java.util.List<String> calls = new java.util.ArrayList<String>(Natives.calls);
        java.util.Collections.sort(calls);
        assertEquals("[load 0 3 codes, load 1 3 codes, load 1 3 codes, load 2 3 codes, load 3 3 codes, load 4 3 codes]", calls.toString());
    }
}
