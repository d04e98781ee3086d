/*
 * A shared recorder standing in for the native side. Shadows append strings to calls, and tests
 * poll them with until, which drains the main looper between checks so that callbacks posted there
 * also run. Call reset before each test builds its activity, since both the list and WGEActivity's
 * static listener list persist across tests in one JVM.
 */
package wge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import wge.common.WGEActivity;

/**
 * What the C++ game would receive: the tests' shadows of the bridges record each native call
 * here. The bridges call them from threads of their own, so tests wait for them.
 */
public final class Natives
{
    /**
     * Synchronized because bridge threads add to it while the test thread polls it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void record(String call)
    {
        calls.add(call);
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void until(Callable<Boolean> done) throws Exception
    {
        // Checks every 20 ms for up to 20000 ms; on timeout the failure message lists the calls
        // seen so far.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            // Idling runs whatever the bridges posted to the main thread, which a check may depend
            // on.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
            {
                return;
            }
        }
        assertTrue("timed out; native calls: " + calls, false);
    }

    public static void until(final String call) throws Exception
    {
        // Exact match on a whole recorded string.
        until(() -> calls.contains(call));
    }

    /** The messages a stand-in logged under its tag, in order. */
    public static List<String> logged(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Forgets the calls, and the listeners that earlier tests' bridges left on the activity. */
    public static void reset()
    {
        calls.clear();
        ((List<?>) ReflectionHelpers.getStaticField(WGEActivity.class, "activityLifeCycleListeners")).clear();
    }
}
