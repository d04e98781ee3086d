/*
 * Starts Parse once per process, before any activity exists, so push handling has its backend; the
 * tests' ParseResetApplication extends this class to reset Parse first.
 */
package com.torlelix.dicemaniawithfriends;

import android.app.Application;

import com.parse.Parse;

public class DiceManiaWithFriendsApplication extends Application
{
    /**
     * Parse is started here, before any activity, since a push can arrive while none runs. The
     * app id and client key come from the manifest meta-data.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Parse.initialize(this);
    }
}
