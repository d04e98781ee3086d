/*
 * A diagnostic run of the launcher activity. It prints, rather than asserts, the class of the
 * first content view, whether the window keeps the screen on, and the decor view's system UI flags
 * in hex.
 */
package com.torlelix.dicemaniawithfriends;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as Android would (create, start, resume of the launcher activity)
 * and prints what it shows. Not part of the test run: see the README for its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start()
    {
        DiceManiaWithFriends activity = Robolectric.buildActivity(DiceManiaWithFriends.class).create().start().resume().visible().get();
        // Child 0 of android.R.id.content is the view the activity set as its content.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("content view: " + content.getClass().getName());
        // Prints true only when the FLAG_KEEP_SCREEN_ON bit is set among the window's flags.
        System.out.println("FLAG_KEEP_SCREEN_ON: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        System.out.println("system UI visibility: 0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
    }
}
