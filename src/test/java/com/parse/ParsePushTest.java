/*
 * Robolectric tests of the Parse push path, with a fresh game activity for each test. Registration
 * and push intents are fed straight into GcmRegistrar and ParsePushReceiver. Their calls toward
 * native go to shadows that record into Natives. push() delivers one intent and returns the
 * notification it posted, if any. The tests check that the device token reaches native only once
 * Parse holds it, that a foreground push goes to native silently, and that background pushes
 * become notifications built from the app's string resources.
 */
package com.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wge.Natives;
import wge.parse.ParsePushHelper;
import wge.parse.ParsePushReceiver;

/** In Parse's package, to play the push service's answers to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ParsePushTest.ShadowParsePushHelper.class, ParsePushTest.ShadowParsePushReceiver.class })
public class ParsePushTest
{
    // Replaces the native token callback, so the test can see when the token arrives and how
    // often.
    @Implements(ParsePushHelper.class)
    public static class ShadowParsePushHelper
    {
        @Implementation protected static void onGetDeviceToken(String token) { Natives.record("token " + token); }
    }

    @Implements(ParsePushReceiver.class)
    public static class ShadowParsePushReceiver
    {
        /**
         * A foreground push lands here with its raw JSON as the data string.
         */
        @Implementation protected void onReceivedPush(String data) { Natives.record("push " + data); }
    }

    private ActivityController<DiceManiaWithFriends> controller;

    @Before
    public void launch()
    {
        // Must run before the activity is built, so that listeners left by earlier tests' bridges
        // don't also see this activity.
        Natives.reset();
        controller = Robolectric.buildActivity(DiceManiaWithFriends.class).setup();
    }

    private Notification push(String data)
    {
        Intent intent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data);
        new ParsePushReceiver().onReceive(controller.get().getApplicationContext(), intent);
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is returned; null means the push showed nothing.
        Notification shown = shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
        // Cancelling here keeps one push's notification from being read as the next push's.
        manager.cancelAll();
        return shown;
    }

    @Test
    public void theDeviceTokenReachesNativeOnceParseHoldsIt() throws Exception
    {
        ParsePushHelper.init();
        // The wait gives the helper's own thread time to act; with no token held yet, nothing may
        // reach native.
        Thread.sleep(2500);
        assertTrue(Natives.calls.isEmpty());

        Intent registered = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-token");
        // A registration intent carrying registration_id is how the token reaches Parse; the
        // second wait then checks it is passed on exactly once.
        GcmRegistrar.getInstance().handleRegistrationIntentAsync(registered);
        Natives.until("token device-token");
        Thread.sleep(2500);
        assertEquals(1, Natives.calls.size());
    }

    @Test
    public void aForegroundPushGoesToNativeAndShowsNothing() throws Exception
    {
        assertNull(push("{\"alert\":\"Your turn\"}"));
        Natives.until("push {\"alert\":\"Your turn\"}");
    }

    @Test
    public void aBackgroundPushIsLocalizedFromTheAppStrings()
    {
        // Pausing puts the game in the background, where pushes become notifications instead of
        // native calls.
        controller.pause();
        Notification shown = push("{\"alert\":{\"loc-key\":\"button_return\",\"loc-args\":[\"x\"],\"body\":\"b\",\"title-loc-key\":\"app_name\"},\"sound\":\"none\"}");
        assertEquals("Return", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Dice Mania With Friends", shown.extras.getString(Notification.EXTRA_TITLE));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Vibration is expected only from 08:00 to 22:59: at hour 7 or hour 23, shown.vibrate must
        // be null.
        assertEquals(hour > 7 && hour < 23, shown.vibrate != null);

        // A body with no loc-key is shown as is, and so is a plain string alert.
        assertEquals("Hi", push("{\"alert\":{\"body\":\"Hi\"}}").extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Plain", push("{\"alert\":\"Plain\"}").extras.getString(Notification.EXTRA_TEXT));
        // A loc-key with no matching string resource posts no notification at all.
        assertNull(push("{\"alert\":{\"loc-key\":\"no_such_string\"}}"));
        // None of the background pushes reached native.
        assertTrue(Natives.calls.isEmpty());
    }
}
