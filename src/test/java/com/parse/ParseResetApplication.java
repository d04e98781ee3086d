/*
 * Lets each Robolectric test start Parse anew: any Parse left in the JVM by an earlier test is
 * torn down before the app's own onCreate initializes it.
 */
package com.parse;

import com.torlelix.dicemaniawithfriends.DiceManiaWithFriendsApplication;

/**
 * The app's Application for tests: Parse's static state outlives each test's Application, and
 * Parse refuses a second start, so the previous test's Parse is dropped before the app starts it.
 */
public class ParseResetApplication extends DiceManiaWithFriendsApplication
{
    @Override
    public void onCreate()
    {
        if (Parse.isInitialized())
        {
            // The queue, never started here, cannot be destroyed.
            Parse.eventuallyQueue = null;
            Parse.destroy();
        }
        super.onCreate();
    }
}
