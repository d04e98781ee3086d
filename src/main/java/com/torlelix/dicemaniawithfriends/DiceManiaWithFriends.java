package com.torlelix.dicemaniawithfriends;

import android.os.Bundle;

import wge.common.WGEActivity;

public class DiceManiaWithFriends extends WGEActivity
{
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // All startup work is left to WGEActivity; this subclass adds nothing.
        super.onCreate(savedInstanceState);
    }

}
