package wge.flurry;

import static org.junit.Assert.assertEquals;

import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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
        Flurry.logEvent("away");
        controller.resume();
        Flurry.logEvent("win", Collections.singletonMap("score", "6"));

        List<String> agent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
        {
            agent.add(item.msg);
        }
        assertEquals("[init key, onStartSession key true, logEvent roll true, onEndSession, logEvent away false, "
                + "onStartSession key true, logEvent win {score=6} true]", agent.toString());
    }
}
