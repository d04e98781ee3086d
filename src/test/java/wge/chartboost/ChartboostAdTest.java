/*
 * Tests the Chartboost bridge against the Chartboost classes on the test classpath, which log each
 * call under the "Chartboost" tag. Before init, every cache request is refused at once with code
 * 1. After init, the delegate kept in the bridge's _delegate field turns SDK callbacks into native
 * calls that carry a result code, the game's ad location and the Chartboost location. _inited is
 * reset in setup because it survives between tests, and the recording shadows replace the native
 * callbacks.
 */
package wge.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import wge.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChartboostAdTest.ShadowChartboostAd.class)
public class ChartboostAdTest
{
    @Implements(ChartboostAd.class)
    public static class ShadowChartboostAd
    {
        @Implementation protected static void onFinishCacheInterstitial(int code, int adLocation, String location) { Natives.record("interstitial " + code + " " + adLocation + " " + location); }
        @Implementation protected static void onFinishCacheRewardedVideo(int code, int adLocation, String location) { Natives.record("video " + code + " " + adLocation + " " + location); }
        @Implementation protected static void onCompleteRewardedVideo(int adLocation, String location, int reward) { Natives.record("reward " + adLocation + " " + location + " " + reward); }
        @Implementation protected static void onFinishCacheMoreApps(int code, int adLocation, String location) { Natives.record("more " + code + " " + adLocation + " " + location); }
    }

    private ActivityController<DiceManiaWithFriends> controller;

    @Before
    public void launch()
    {
        Natives.reset();
        // Without this, an init from an earlier test would let the early requests below go to the
        // SDK.
        ReflectionHelpers.setStaticField(ChartboostAd.class, "_inited", false);
        controller = Robolectric.buildActivity(DiceManiaWithFriends.class).setup();
    }

    @Test
    public void cachesAndShowsOnlyOnceStarted() throws Exception
    {
        // Before init, each request fails at once with code 1 and nothing is cached.
        ChartboostAd.cacheInterstitial(1, "early");
        ChartboostAd.cacheRewardedVideo(1, "early");
        ChartboostAd.cacheMoreApps(1, "early");
        Natives.until(() -> Natives.calls.size() == 3);
        assertTrue(Natives.calls.containsAll(java.util.Arrays.asList("interstitial 1 1 early", "video 1 1 early", "more 1 1 early")));
        assertFalse(ChartboostAd.hasRewardedVideo(1, "early"));

        ChartboostAd.init("app", "signature");
        ChartboostAd.cacheInterstitial(2, "home");
        Natives.until("interstitial 0 2 home");
        ChartboostAd.showInterstitial(2, "home");
        // Showing consumes the cached interstitial.
        assertFalse(Chartboost.hasInterstitial("home"));

        ChartboostAd.cacheRewardedVideo(3, "bonus");
        Natives.until("video 0 3 bonus");
        assertTrue(ChartboostAd.hasRewardedVideo(3, "bonus"));
        ChartboostAd.showRewardedVideo(3, "bonus");
        // A finished rewarded video reports the SDK's REWARD amount with its locations.
        Natives.until("reward 3 bonus " + Chartboost.REWARD);

        ChartboostAd.cacheMoreApps(4, "more");
        Natives.until("more 0 4 more");
        ChartboostAd.showMoreApps(4, "more");
        assertFalse(Chartboost.hasMoreApps("more"));
    }

    @Test
    public void sdkFailuresReachNativeConverted() throws Exception
    {
        ChartboostAd.init("app", "signature");
        ChartboostAd.cacheInterstitial(5, "fail");
        Natives.until("interstitial 0 5 fail");
        Natives.calls.clear();

        ChartboostDelegate delegate = ReflectionHelpers.getStaticField(ChartboostAd.class, "_delegate");
        List<String> expected = new ArrayList<String>();
        // Native code expected for each CBImpressionError, indexed by ordinal; the loop assumes
        // six values in declaration order, three of which give 2.
        int[] codes = { 1, 2, 2, 2, 3, 4 };
        for (CBError.CBImpressionError error : CBError.CBImpressionError.values())
        {
            delegate.didFailToLoadInterstitial("fail", error);
            expected.add("interstitial " + codes[error.ordinal()] + " 5 fail");
        }
        delegate.didFailToLoadRewardedVideo("fail", CBError.CBImpressionError.NO_AD_FOUND);
        delegate.didFailToLoadMoreApps("fail", CBError.CBImpressionError.USER_CANCELLATION);
        // This location was never cached, so its failure is dropped: expected has no entry for it.
        delegate.didFailToLoadInterstitial("unknown", CBError.CBImpressionError.NO_AD_FOUND);
        expected.add("video 3 5 fail");
        expected.add("more 4 5 fail");
        Natives.until(() -> Natives.calls.size() >= expected.size());
        // The short sleep lets any extra call arrive, so the size check below can catch it.
        Thread.sleep(100);
        // Three errors produce the same string, so sorted sets compare the distinct calls
        // regardless of thread order; the size assertion then checks the total count.
        assertEquals(new java.util.TreeSet<String>(expected).toString(), new java.util.TreeSet<String>(Natives.calls).toString());
        assertEquals(expected.size(), Natives.calls.size());
    }

    @Test
    public void lifeCycleAndBackReachTheSdk() throws Exception
    {
        ChartboostAd.init("app", "signature");
        controller.pause().resume();
        ChartboostAd.cacheInterstitial(6, "back");
        Natives.until("interstitial 0 6 back");

        // Back closes a showing ad instead of leaving the game.
        ChartboostAd.showInterstitial(6, "back");
        // The first back press is taken by the SDK to close the shown ad, logged as true; the
        // second is not, so the activity finishes.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // The log shows each lifecycle step forwarded to the SDK after startWithAppId, in platform
        // order.
        assertEquals("[startWithAppId app, onCreate, onStart, onPause, onResume, shown back, onBackPressed true, onBackPressed false, onPause, onStop, onDestroy]", Natives.logged("Chartboost").toString());
    }
}
