/*
 * Checks how MoPubHelper loads and shows interstitials and rewarded videos, which result codes it
 * passes to the native side, and that the activity's life cycle and Back key reach the SDK. The
 * shadow turns the three native callbacks into Natives records of code, location and unit.
 * MoPubHelper keeps its state in static fields, so launch sets _inited back to false before each
 * test. The third test drives the helper's SDK listener directly through its static field.
 */
package wge.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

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
@Config(shadows = MoPubHelperTest.ShadowMoPubHelper.class)
public class MoPubHelperTest
{
    @Implements(MoPubHelper.class)
    public static class ShadowMoPubHelper
    {
        @Implementation protected static void onFinishLoadInterstitial(int code, int adLocation, String unit) { Natives.record("interstitial " + code + " " + adLocation + " " + unit); }
        @Implementation protected static void onFinishLoadRewardedVideo(int code, int adLocation, String unit) { Natives.record("video " + code + " " + adLocation + " " + unit); }
        @Implementation protected static void onCompleteRewardedVideo(int adLocation, String unit, int amount) { Natives.record("reward " + adLocation + " " + unit + " " + amount); }
    }

    private ActivityController<DiceManiaWithFriends> controller;

    @Before
    public void launch()
    {
        Natives.reset();
        ReflectionHelpers.setStaticField(MoPubHelper.class, "_inited", false);
        controller = Robolectric.buildActivity(DiceManiaWithFriends.class).setup();
    }

    @Test
    public void interstitialsLoadShowAndReloadOnceStarted() throws Exception
    {
        MoPubHelper.loadInterstitial(1, "early");
        MoPubHelper.loadRewardedVideo(1, "early");
        // Before init, both loads are expected to report code 1, and nothing is cached.
        Natives.until(() -> Natives.calls.containsAll(java.util.Arrays.asList("interstitial 1 1 early", "video 1 1 early")));
        assertFalse(MoPubHelper.hasRewardedVideo(1, "early"));

        MoPubHelper.init();
        MoPubHelper.loadInterstitial(2, "inter");
        Natives.until("interstitial 0 2 inter");
        // Clearing the records means the next check needs a fresh "interstitial 0 2 inter", the
        // one from reloading after the show.
        Natives.calls.clear();
        MoPubHelper.showInterstitial(2, "inter");
        Natives.until("interstitial 0 2 inter");
    }

    @Test
    public void rewardedVideosLoadShowAndReward() throws Exception
    {
        MoPubHelper.init();
        MoPubHelper.loadRewardedVideo(3, "video");
        Natives.until("video 0 3 video");
        assertTrue(MoPubHelper.hasRewardedVideo(3, "video"));
        MoPubHelper.showRewardedVideo(3, "video");
        Natives.until("reward 3 video " + MoPub.REWARD);
        // Showing the video uses up the cached one.
        assertFalse(MoPubHelper.hasRewardedVideo(3, "video"));
    }

    @Test
    public void sdkAnswersReachNativeConverted() throws Exception
    {
        MoPubHelper.init();
        MoPubHelper.loadRewardedVideo(4, "unit");
        Natives.until("video 0 4 unit");
        MoPubHelper.showRewardedVideo(4, "unit");
        Natives.until("reward 4 unit " + MoPub.REWARD);
        Natives.calls.clear();

        MoPubRewardedVideoListener listener = ReflectionHelpers.getStaticField(MoPubHelper.class, "_rewardedVideoListener");
        List<String> expected = new ArrayList<String>();
        int[] codes = { 2, 2, 3, 3, 4, 1 };
        for (MoPubErrorCode error : MoPubErrorCode.values())
        {
            listener.onRewardedVideoLoadFailure("unit", error);
            // Failures are mapped to codes by the error's ordinal, so the first error value is
            // expected as code 2 and the last as code 1.
            expected.add("video " + codes[error.ordinal()] + " 4 unit");
        }
        // A failure for a unit the helper has not loaded is expected to give no record.
        listener.onRewardedVideoLoadFailure("unknown", MoPubErrorCode.NO_FILL);
        // A completion that names no unit rewards the unit last shown, once.
        ReflectionHelpers.setStaticField(MoPubHelper.class, "_showingRewardedVideoAdUnitId", "unit");
        // A reward built with false gives nothing. The first one built with true, amount 8, is
        // reported, and the later one with 9 is not.
        listener.onRewardedVideoCompleted(Collections.<String>emptySet(), new MoPubReward(false, 7));
        listener.onRewardedVideoCompleted(Collections.<String>emptySet(), new MoPubReward(true, 8));
        listener.onRewardedVideoCompleted(Collections.<String>emptySet(), new MoPubReward(true, 9));
        expected.add("reward 4 unit 8");
        Natives.until(() -> Natives.calls.size() >= expected.size());
        // The short sleep lets any extra record arrive before the size check, which catches one
        // record too many.
        Thread.sleep(100);
        // TreeSet ignores the order in which records arrive, and the size check then catches
        // duplicates that the set would merge.
        assertEquals(new TreeSet<String>(expected).toString(), new TreeSet<String>(Natives.calls).toString());
        assertEquals(expected.size(), Natives.calls.size());
    }

    @Test
    public void lifeCycleAndBackReachTheSdk()
    {
        MoPubHelper.init();
        controller.pause().stop().restart().resume();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // The activity was already resumed when init ran, yet the expected list begins with
        // onCreate and onStart and has no onResume before the first onPause.
        assertEquals("[initializeRewardedVideo, onCreate, onStart, onPause, onStop, onRestart, onStart, onResume, onBackPressed, onPause, onStop, onDestroy]", Natives.logged("MoPub").toString());
    }
}
