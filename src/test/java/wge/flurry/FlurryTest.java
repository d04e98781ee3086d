/*
 * Checks that Flurry opens a session when started, ends it when the game activity pauses and opens
 * it again on resume, and that events are logged in between. The expected list is read back
 * through Natives.logged for FlurryAgent.
 */
package wge.flurry;

import static org.junit.Assert.assertEquals;

import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wge.Natives;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest
{
    @Test
    public void sessionsFollowTheActivityAndEventsAreRecorded()
    {
        Natives.reset();
        ActivityController<DiceManiaWithFriends> controller = Robolectric.buildActivity(DiceManiaWithFriends.class).setup();
        Flurry.startSession("key");
        Flurry.logEvent("roll");
        controller.pause();
        // An event logged while paused is expected with false where the others carry true.
        Flurry.logEvent("away");
        controller.resume();
        Flurry.logEvent("win", Collections.singletonMap("score", "6"));

        assertEquals("[init key, onStartSession key true, logEvent roll true, onEndSession, logEvent away false, "
                + "onStartSession key true, logEvent win {score=6} true]", Natives.logged("FlurryAgent").toString());
    }
}
