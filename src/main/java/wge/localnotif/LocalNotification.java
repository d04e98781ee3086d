/*
 * Schedules local notifications through AlarmManager and keeps each pending one as a JSON record
 * in the LocalNotification preferences, keyed by its id as text. Every public scheduling path
 * leads into the ten-argument scheduleNotification. That method builds the JSON, arms an
 * RTC_WAKEUP alarm aimed at AlarmReceiver, and puts the record on an editor that the caller
 * commits. AlarmReceiver and AlarmRestoreOnBoot read the same keys and record format.
 */
package wge.localnotif;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import wge.utils.Utils;

public class LocalNotification {
	
	public static final String SOUND_NONE = "none";

	/**
	 * Preference file shared with AlarmReceiver and AlarmRestoreOnBoot; the JSON_ keys below name
	 * the fields of each stored record.
	 */
	public static final String PREF_NAME = "LocalNotification";
	public static final String JSON_ICON = "ICON";
	public static final String JSON_TICKER = "TICKER";
	public static final String JSON_TITLE = "TITLE";
	public static final String JSON_CONTENT = "CONTENT";
	public static final String JSON_SOUND = "SOUND";
	public static final String JSON_NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String JSON_TIME = "TIME";
	public static final String JSON_ACTIVITY_CLASS = "CLASS";
	public static final String INTENT_JSON = "JSON";
	
	
	public static void scheduleNotification(int notificationId, String ticker, String title,
			String content, long timeFromNowInSecond, String sound) {

		Context ctx = Cocos2dxActivity.getContext();
		SharedPreferences.Editor prefEditor = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit(); 
		scheduleNotification(notificationId, Utils.getIconId(), ticker, title, content, timeFromNowInSecond, sound, ctx, ctx.getClass().getName(), prefEditor);
		prefEditor.commit();
	}

	
	/**
	 * The arrays are read in parallel by index, so each must be at least as long as
	 * notificationIds. All alarms share one icon, one sound and one editor, which is committed
	 * once.
	 */
	public static void scheduleNotifications(int[] notificationIds, String[] tickers, String[] titles,
			String[] contents, long[] timeFromNowInSeconds, String sound) {

		Context ctx = Cocos2dxActivity.getContext();
		String activityClassName = ctx.getClass().getName();
		int iconId = Utils.getIconId(ctx);
		SharedPreferences.Editor prefEditor = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		int length = notificationIds.length;
		for(int i=0; i<length; i++) {
			scheduleNotification(notificationIds[i], iconId, tickers[i], titles[i], contents[i],
					timeFromNowInSeconds[i], sound, ctx, activityClassName, prefEditor);
		}
		prefEditor.commit();
	}
	
	/**
	 * Does not commit prefEditor; callers batch several calls and commit afterwards.
	 */
	public static void scheduleNotification(int notificationId, int iconId,
			String ticker, String title, String content,
			long timeFromNowInSecond, String sound, Context ctx,
			String activityClassName, SharedPreferences.Editor prefEditor) {

		Calendar cal = Calendar.getInstance();
		// The target time is now plus the delay. For example, a delay of 60 at 10:00:00 gives an
		// alarm at 10:01:00, stored in the record as epoch milliseconds.
		cal.add(Calendar.SECOND, (int) timeFromNowInSecond);
		long timeInMillis = cal.getTimeInMillis();
		
		String jsonStr;
		try {
			// generate json
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(JSON_ICON, iconId);
			jsonObj.put(JSON_TICKER, ticker);
			jsonObj.put(JSON_TITLE, title);
			jsonObj.put(JSON_CONTENT, content);
			jsonObj.put(JSON_SOUND, sound);
			jsonObj.put(JSON_NOTIFICATION_ID, notificationId);
			jsonObj.put(JSON_TIME, timeInMillis);
			jsonObj.put(JSON_ACTIVITY_CLASS, activityClassName);
			jsonStr = jsonObj.toString();
		} catch (JSONException e) {
			// On a JSON error, nothing is scheduled or stored.
			return;
		}
		
		String strNotificationId = "" + notificationId;

		Intent intent = new Intent(ctx, AlarmReceiver.class);
		// Request code 0 is shared, so distinct actions such as "Main.LN7" keep the PendingIntents
		// for different ids apart. Scheduling the same id again updates the extra via
		// FLAG_UPDATE_CURRENT, and set replaces the earlier alarm.
		intent.setAction(getIntentActionName(activityClassName, strNotificationId));
		intent.putExtra(INTENT_JSON, jsonStr);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		getAlarmManager(ctx).set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
		prefEditor.putString(strNotificationId, jsonStr);
	}
	
	
	/**
	 * Cancels the alarm for every stored id, then empties the preferences in a single commit
	 * instead of one per id.
	 */
	public static void cancelAllNotifications() {
		SharedPreferences pref = Cocos2dxActivity.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Set<String> notificationIds = pref.getAll().keySet();
		for (String notificationId : notificationIds) {
			cancelNotification(notificationId, false);
		}
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.clear();
		prefEditor.commit();
	}
	
	private static String getIntentActionName(String activityClassName, String notificationId) {
		return activityClassName + ".LN" + notificationId;
	}
	
	/**
	 * Rebuilds an intent equal to the scheduled one (same target, action and request code), so the
	 * matching PendingIntent, and with it the alarm, can be cancelled.
	 */
	private static void cancelNotification(String notificationId, boolean removePref) {
		Context ctx = Cocos2dxActivity.getContext();
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.setAction(getIntentActionName(ctx.getClass().getName(), notificationId));
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		getAlarmManager(ctx).cancel(pi);
		if(removePref){
			SharedPreferences.Editor prefEditor = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
			prefEditor.remove(notificationId);
			prefEditor.commit();
		}
	}
	
	private static AlarmManager getAlarmManager(Context ctx){
		return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}

}
