/*
 * Checks LocalNotification scheduling, the receivers that show due notifications and restore saved
 * ones after boot, and the sound rules in NotificationUtil. Each scheduled notification is kept
 * twice: as an AlarmManager alarm whose intent targets AlarmReceiver, and as a JSON string in the
 * LocalNotification.PREF_NAME preferences under its id. The tests check that both stay in step.
 * The shadow alarm and notification managers let the tests read back what was set, and setHour
 * moves the JVM default time zone, which restoreZone puts back after each test.
 */
package wge.localnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;
import com.torlelix.dicemaniawithfriends.R;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    private static final String ACTIVITY = DiceManiaWithFriends.class.getName();
    private DiceManiaWithFriends activity;
    private SharedPreferences prefs;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void launch()
    {
        activity = Robolectric.setupActivity(DiceManiaWithFriends.class);
        // Entries are keyed by the notification id as a string, such as "7", and hold the same
        // JSON that rides in the alarm intent.
        prefs = activity.getSharedPreferences(LocalNotification.PREF_NAME, Context.MODE_PRIVATE);
    }

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(zone);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms()
    {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private NotificationManager notifications()
    {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sets the default time zone so that the local hour now is the given one. */
    private void setHour(int hour)
    {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The raw offset moves local time by whole hours from UTC: if the UTC hour is 20 and hour
        // is 8, the offset is -12 h, and 20 - 12 gives 8.
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
    }

    private Intent alarmIntent(int id, long time, String activityClass) throws Exception
    {
        // Builds an alarm's JSON extra with the same keys the scheduler saves, so tests can hand
        // the receivers or the preferences an entry with any id, time and activity class.
        JSONObject json = new JSONObject().put("ICON", R.drawable.icon).put("TICKER", "tick").put("TITLE", "Dice")
                .put("CONTENT", "Play").put("SOUND", "none").put("NOTIFICATION_ID", id).put("TIME", time)
                .put("CLASS", activityClass);
        return new Intent().putExtra("JSON", json.toString());
    }

    @Test
    public void scheduleSetsAlarmsAndSavesThemAndCancelAllClearsThem() throws Exception
    {
        long before = System.currentTimeMillis();
        LocalNotification.scheduleNotification(7, "tick", "Dice", "Play", 60, "none");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 gives a trigger 60000 ms after the call, allowing 2 s for
        // the time the call takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 60000) < 2000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The action is the activity class name plus .LN and the id, so alarms for different ids
        // don't match as the same PendingIntent.
        assertEquals(ACTIVITY + ".LN7", fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(prefs.getString("7", null), fired.getStringExtra("JSON"));
        JSONObject json = new JSONObject(prefs.getString("7", null));
        assertEquals(R.drawable.icon, json.getInt("ICON"));
        assertEquals(ACTIVITY, json.getString("CLASS"));

        LocalNotification.scheduleNotifications(new int[] { 8, 9 }, new String[] { "a", "b" }, new String[] { "A", "B" },
                new String[] { "x", "y" }, new long[] { 10, 20 }, "");
        // Two more ids give three alarms in all, so the earlier alarm for 7 stays.
        assertEquals(3, alarms().size());
        assertEquals("B", new JSONObject(prefs.getString("9", null)).getString("TITLE"));

        LocalNotification.cancelAllNotifications();
        assertEquals(0, alarms().size());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void aDueAlarmShowsItsNotificationAndDropsItsEntry() throws Exception
    {
        LocalNotification.scheduleNotification(7, "tick", "Dice", "Play", 60, "none");
        Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();

        new AlarmReceiver().onReceive(activity.getApplicationContext(), fired);

        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("Dice", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("tick", shown.tickerText);
        assertEquals(R.drawable.icon, shown.icon);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(ACTIVITY, shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Showing the notification also removes the id's saved entry, so a later boot does not
        // show it again.
        assertFalse(prefs.contains("7"));
    }

    @Test
    public void anUnreadableAlarmShowsNothingAndKeepsItsEntry() throws Exception
    {
        prefs.edit().putString("7", "saved").putString("8", "saved").commit();

        new AlarmReceiver().onReceive(activity, new Intent().putExtra("JSON", "{broken"));
        // This JSON is readable, but its CLASS names no activity, which also ends in no
        // notification; in neither case is a preference entry removed.
        new AlarmReceiver().onReceive(activity, alarmIntent(8, 0, "no.such.Activity"));

        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(2, prefs.getAll().size());
    }

    @Test
    public void bootShowsOverdueEntriesReschedulesTheOthersAndDropsTheUnreadable() throws Exception
    {
        long now = System.currentTimeMillis();
        // Entry 1 is overdue, 2 is due in ten minutes, 3 is due in half a second, and 4 cannot be
        // parsed.
        prefs.edit().putString("1", alarmIntent(1, now - 1000, ACTIVITY).getStringExtra("JSON"))
                .putString("2", alarmIntent(2, now + 600000, ACTIVITY).getStringExtra("JSON"))
                .putString("3", alarmIntent(3, now + 500, ACTIVITY).getStringExtra("JSON"))
                .putString("4", "{broken").commit();

        new AlarmRestoreOnBoot().onReceive(activity.getApplicationContext(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNotNull(shadowOf(notifications()).getNotification(1));
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals(2, alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
        {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            // For LN3 the check accepts any trigger from now to now + 4000 ms, which covers both
            // its saved time, now + 500, and a slightly later one.
            long expected = action.endsWith("LN2") ? now + 600000 : now + 2000;
            assertTrue(action, Math.abs(alarm.getTriggerAtMs() - expected) < 2000);
        }
        // Entry 1 is dropped once shown, and entry 4 because it is unreadable. TreeSet sorts the
        // keys so the string compares in a fixed order.
        assertEquals("[2, 3]", new java.util.TreeSet<String>(prefs.getAll().keySet()).toString());
    }

    @Test
    public void soundVibrationAndLightFollowTheHour()
    {
        setHour(8);
        // By day, an empty sound name gives the default sound, a four-step vibration pattern and a
        // light that stays on for 1000 ms; a sound name that is not found also falls back to the
        // default sound.
        Notification daytime = build("");
        assertEquals(Notification.DEFAULT_SOUND, daytime.defaults);
        assertEquals(4, daytime.vibrate.length);
        assertEquals(1000, daytime.ledOnMS);
        assertEquals(Notification.DEFAULT_SOUND, build("missing.ogg").defaults);
        // "none" drops the sound but keeps the vibration.
        Notification silent = build("none");
        assertEquals(0, silent.defaults);
        assertNull(silent.sound);
        assertNotNull(silent.vibrate);

        setHour(23);
        // At 23 o'clock everything is off: no defaults, no sound, no vibration and no light.
        Notification night = build("");
        assertEquals(0, night.defaults);
        assertNull(night.vibrate);
        assertNull(night.sound);
        assertEquals(0, night.ledOnMS);
    }

    private Notification build(String sound)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity).setSmallIcon(R.drawable.icon);
        NotificationUtil.setSoundVibrateAndLight(activity, builder, sound);
        return builder.build();
    }
}
