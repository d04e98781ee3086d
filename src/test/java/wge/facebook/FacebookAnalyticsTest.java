/*
 * Checks that FacebookAnalytics ties the SDK's app activation to the game activity's life cycle
 * and turns each of its calls into the expected SDK app event. The shadow logger records
 * activation calls into Natives. Events are read back from the SDK's own debug log, which
 * ShadowLog captures once debug logging for app events is switched on. The activity must exist,
 * and the SDK and FacebookAnalytics must be initialised, before the activity is paused and
 * resumed.
 */
package wge.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import wge.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookAnalyticsTest.ShadowAppEventsLogger.class)
public class FacebookAnalyticsTest
{
    /** Records the SDK's activation calls, which it otherwise keeps to itself. */
    @Implements(AppEventsLogger.class)
    public static class ShadowAppEventsLogger
    {
        @Implementation protected static void activateApp(Context context) { Natives.record("activate"); }
        @Implementation protected static void deactivateApp(Context context) { Natives.record("deactivate"); }
    }

    @Test
    public void activationFollowsTheActivityAndEventsReachTheSdkLogger()
    {
        Natives.reset();
        // Makes any bindService call for the advertising-id service action return false instead of
        // binding.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ActivityController<DiceManiaWithFriends> controller = Robolectric.buildActivity(DiceManiaWithFriends.class).setup();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSDK.init("1234");
        FacebookAnalytics.init();
        // init runs with the activity already resumed and is expected to give the first activate.
        // Pause then gives deactivate, and resume gives a second activate.
        controller.pause().resume();
        assertEquals("[activate, deactivate, activate]", Natives.calls.toString());

        // Only the first argument shows up in the expected event, as fb_registration_method "2";
        // "mail" appears nowhere in it.
        FacebookAnalytics.signUp(2, "mail");
        FacebookAnalytics.rated("dice", "d1", 5);
        FacebookAnalytics.completeTutorial("t1");
        FacebookAnalytics.unlockedAchievement("a1");
        FacebookAnalytics.purchaseStart(1.5f, "USD", "coins", "c1", 3);
        FacebookAnalytics.purchaseCompleted(0.5f, "EUR", "coins", "c2", 1);
        FacebookAnalytics.achievedLevel(4);
        FacebookAnalytics.spendCredits(2f, "spin", 1);
        FacebookAnalytics.logEvent("plain");
        FacebookAnalytics.logEvent("with", Collections.singletonMap("k", "v"));

        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents"))
        {
            // Keeps only the SDK's event-creation lines. The regex then strips the leading text
            // and its quote, the time-dependent _logTime, the _ui field naming the activity and
            // the closing quote, so each entry compares as the bare event JSON.
            if (item.msg.startsWith("Created app event"))
                events.add(item.msg.replaceAll("^Created app event '|,\"_logTime\":\\d+,\"_ui\":\"DiceManiaWithFriends\"|'$", ""));
        }
        // The order follows the calls, and the fixed values come from FacebookAnalytics itself:
        // fb_success and fb_payment_info_available are "1", spendCredits uses content type
        // SpendCredits with its name as content id, and the float amounts become _valueToSum.
        assertEquals("[{\"_eventName\":\"fb_mobile_complete_registration\",\"fb_registration_method\":\"2\"}, "
                + "{\"_eventName\":\"fb_mobile_rate\",\"fb_max_rating_value\":\"5\",\"fb_content_type\":\"dice\",\"fb_content_id\":\"d1\"}, "
                + "{\"_eventName\":\"fb_mobile_tutorial_completion\",\"fb_success\":\"1\",\"fb_content_id\":\"t1\"}, "
                + "{\"_eventName\":\"fb_mobile_achievement_unlocked\",\"fb_description\":\"a1\"}, "
                + "{\"_eventName\":\"fb_mobile_initiated_checkout\",\"_valueToSum\":1.5,\"fb_content_type\":\"coins\",\"fb_currency\":\"USD\",\"fb_num_items\":\"3\",\"fb_content_id\":\"c1\",\"fb_payment_info_available\":\"1\"}, "
                + "{\"_eventName\":\"fb_mobile_purchase\",\"_valueToSum\":0.5,\"fb_content_type\":\"coins\",\"fb_currency\":\"EUR\",\"fb_num_items\":\"1\",\"fb_content_id\":\"c2\"}, "
                + "{\"_eventName\":\"fb_mobile_level_achieved\",\"fb_level\":\"4\"}, "
                + "{\"_eventName\":\"fb_mobile_spent_credits\",\"_valueToSum\":2,\"fb_content_type\":\"SpendCredits\",\"fb_num_items\":\"1\",\"fb_content_id\":\"spin\"}, "
                + "{\"_eventName\":\"plain\"}, {\"_eventName\":\"with\",\"k\":\"v\"}]", events.toString());
    }
}
