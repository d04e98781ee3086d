/*
 * Tests the activity base class the game extends. On launch it sets a Cocos2dx GL view as content,
 * keeps the screen on, enters sticky immersive mode and registers itself as the current activity
 * for both WGE and Cocos2dx code. It forwards lifecycle steps and back presses to the static
 * ActivityLifeCycleListener list, and a back press finishes the activity only when every listener
 * returns true.
 */
package wge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WGEActivityTest
{
    @Test
    public void launchShowsTheGlViewKeepsTheScreenOnAndHidesTheBars() throws Exception
    {
        DiceManiaWithFriends activity = Robolectric.setupActivity(DiceManiaWithFriends.class);

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        // The chooser's private fields hold the requested bit depths: RGB 5-6-5, no alpha, 16-bit
        // depth and 8-bit stencil.
        Object chooser = ReflectionHelpers.getField(content, "mEGLConfigChooser");
        int[] sizes = new int[6];
        String[] names = { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize" };
        for (int i = 0; i < names.length; i++)
        {
            sizes[i] = (Integer) ReflectionHelpers.getField(chooser, names[i]);
        }
        assertEquals("[5, 6, 5, 0, 16, 8]", java.util.Arrays.toString(sizes));

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        // Only these three bits are compared, so other system UI flags the activity sets don't
        // matter.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        assertSame(activity, WGEActivity.getActivity());
        assertSame(activity, Cocos2dxActivity.getContext());

        // The system clears the flags on user interaction; the listener puts them back.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }

    @Test
    public void listenersFollowTheLifeCycleInOrder()
    {
        final List<String> calls = new ArrayList<String>();
        WGEActivity.addActivityLifeCycleListener(new WGEActivity.ActivityLifeCycleListener()
        {
            public void onStart(Activity a) { calls.add("start"); }
            public void onRestart(Activity a) { calls.add("restart"); }
            // isInBackground is read inside the callbacks: it is already false during onResume and
            // already true during onPause.
            public void onResume(Activity a) { calls.add("resume " + WGEActivity.isInBackground()); }
            public void onPause(Activity a) { calls.add("pause " + WGEActivity.isInBackground()); }
            public void onStop(Activity a) { calls.add("stop"); }
            public void onDestroy(Activity a) { calls.add("destroy"); }
        });

        ActivityController<DiceManiaWithFriends> controller = Robolectric.buildActivity(DiceManiaWithFriends.class);
        controller.setup().pause().stop().restart().resume().pause().stop().destroy();

        // restart brings onRestart and then onStart before resume, and after destroy the activity
        // still counts as in the background.
        assertEquals("[start, resume false, pause true, stop, restart, start, resume false, pause true, stop, destroy]", calls.toString());
        assertTrue(WGEActivity.isInBackground());
    }

    @Test
    public void backFinishesOnlyWhenEveryListenerAgrees()
    {
        final int[] asked = new int[1];
        final boolean[] answer = { false };
        WGEActivity.addActivityLifeCycleListener(new WGEActivity.ActivityLifeCycleListener()
        {
            // The first listener's answer is switched between presses to show that a single
            // refusal keeps the activity open.
            public boolean onBackPressed(Activity a) { asked[0]++; return answer[0]; }
        });
        WGEActivity.addActivityLifeCycleListener(new WGEActivity.ActivityLifeCycleListener()
        {
            public boolean onBackPressed(Activity a) { asked[0]++; return true; }
        });
        DiceManiaWithFriends activity = Robolectric.setupActivity(DiceManiaWithFriends.class);

        activity.onBackPressed();
        // Both listeners are asked even though the first one refused.
        assertEquals(2, asked[0]);
        assertFalse(activity.isFinishing());

        answer[0] = true;
        activity.onBackPressed();
        // Once both agree, the default back handling runs and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
