/*
 * Turns a stored JSON record into a posted notification. showLocalNotification parses the record
 * and loads the activity class, returning -1 on any failure and the notification id otherwise.
 * showNotification builds a notification that opens that activity and posts it.
 * setSoundVibrateAndLight chooses sound, vibration and light based on the hour of day.
 */
package wge.localnotif;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import wge.utils.Utils;

public class NotificationUtil {
	
	/**
	 * Callers treat -1 as not shown, and in that case AlarmReceiver keeps the stored record.
	 */
	public static int showLocalNotification(Context context, String jsonStr) {
		
		int icon;
		String ticker, title, content, sound, activityClassName;
		int notificationId;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			icon = jsonObj.getInt(LocalNotification.JSON_ICON);
			ticker = jsonObj.getString(LocalNotification.JSON_TICKER);
			title = jsonObj.getString(LocalNotification.JSON_TITLE);
			content = jsonObj.getString(LocalNotification.JSON_CONTENT);
			sound = jsonObj.getString(LocalNotification.JSON_SOUND);
			notificationId = jsonObj.getInt(LocalNotification.JSON_NOTIFICATION_ID);
			activityClassName = jsonObj.getString(LocalNotification.JSON_ACTIVITY_CLASS);
		} catch (JSONException e) {
			return -1;
		}

		Class<?> activityClass;
		try {
			activityClass = Class.forName(activityClassName);
		} catch (ClassNotFoundException e) {
			return -1;
		}
		
		showNotification(context, activityClass, notificationId, title, content, ticker, icon, sound);
		
		return notificationId;
	}
	
	private static void showNotification(Context context,
			Class<?> activityClass, int notificationId, String title,
			String content, String ticker, int icon, String sound) {

		// intent that opens the activity when the notification is tapped
		Intent cintent = new Intent(context, activityClass);
		// Using the notification id as the request code gives each notification its own
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, cintent, PendingIntent.FLAG_UPDATE_CURRENT);

		// build the notification
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

		notificationBuilder.setContentTitle(title).setContentText(content)
				.setTicker(ticker).setSmallIcon(icon)
				.setContentIntent(contentIntent).setAutoCancel(true);

		setSoundVibrateAndLight(context, notificationBuilder, sound);
		
		final Notification notification = notificationBuilder.build();

		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// If posting throws SecurityException, vibration is removed from the built notification
		// and it is posted once more; a failure on that retry is ignored.
		try{
			notificationMgr.notify(notificationId, notificationBuilder.build());
		}catch(SecurityException e){
			// retry without vibration
			notification.defaults&=~Notification.DEFAULT_VIBRATE;
			notification.vibrate = null;
			try {
				notificationMgr.notify(notificationId, notification);
			} catch (Exception e1) {
			}
		}
	}
	
	public static void setSoundVibrateAndLight(Context context, NotificationCompat.Builder notificationBuilder, String sound) {

		// check whether the current time support notification sound or vibration
		// or not
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Effects apply only from 08:00 through 22:59. For example, hour 7 or hour 23 goes to the
		// else branch, which clears all defaults.
		if (hour > 7 && hour < 23) {
			notificationBuilder.setLights(Color.WHITE, 1000, 4000);
			notificationBuilder.setVibrate(new long[] { 0, 100, 200, 300 });

			// A null or empty sound means the device default sound, while "none" leaves sound
			// unset but keeps the lights and vibration.
			if (sound != null && sound.length() > 0) {
				if (!sound.equals(LocalNotification.SOUND_NONE)) {
					// make sure sound exists
					try {
						// The raw resource is looked up by its name without the extension; an id
						// of 0 means it is absent, so the default sound is used.
						int resId = context.getResources().getIdentifier(Utils.removeFileExt(sound), "raw", context.getPackageName());
						if (resId != 0) {
							notificationBuilder.setSound(Uri.parse(Utils.getRawResourceUri(context, sound)));
						} else {
							// use mobile default sound
							notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
						}
					} catch (Exception e) {
						// use mobile default sound
						notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
					}
				}
			} else {
				// use mobile default sound
				notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}
		// no sound, no vibration, no light
		else {
			notificationBuilder.setDefaults(0);
		}
	}
	
	/**
	 * Clears defaults, sound, vibration and lights on a fresh builder before applying the hour
	 * rules, so none of the earlier settings carry over.
	 */
	public static void setSoundVibrateAndLight(Context context, Notification notification, String sound) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.mNotification = notification;
		builder.setDefaults(0);
		builder.setSound(null);
		builder.setVibrate(null);
		builder.setLights(0, 0, 0);
		
		setSoundVibrateAndLight(context, builder, sound);
	}

}
