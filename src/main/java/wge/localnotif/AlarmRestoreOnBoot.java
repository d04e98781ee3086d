/*
 * Re-arms stored notifications after a device restart, because AlarmManager alarms do not survive
 * a reboot. It reads every saved JSON record and clears the preferences. For each record, it shows
 * the notification now if its time has passed, or schedules it again otherwise. Rescheduling
 * writes a fresh record through the shared editor, which is committed once at the end.
 */
package wge.localnotif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmRestoreOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = context.getSharedPreferences(LocalNotification.PREF_NAME, Context.MODE_PRIVATE);
		Map<String, ?> notificationDatas = pref.getAll();
		int length = notificationDatas.size();
		if(length > 0){
			SharedPreferences.Editor prefEditor = context.getSharedPreferences(LocalNotification.PREF_NAME, Context.MODE_PRIVATE).edit();
			// Clearing first and re-adding only the rescheduled entries drops records that were
			// shown here or failed to parse. An editor applies clear() before its puts at commit,
			// whatever the call order.
			prefEditor.clear();
			long now = System.currentTimeMillis();
			for (Map.Entry<String, ?> entry : notificationDatas.entrySet()) {
				try {
					String jsonStr = (String)entry.getValue();
					JSONObject jsonObj = new JSONObject(jsonStr);
					long timeInMillis = jsonObj.getLong(LocalNotification.JSON_TIME);
					if(timeInMillis <= now) {
						// should be sent now directly
						NotificationUtil.showLocalNotification(context, jsonStr);
					}
					else {
						int icon = jsonObj.getInt(LocalNotification.JSON_ICON);
						String ticker = jsonObj.getString(LocalNotification.JSON_TICKER);
						String title = jsonObj.getString(LocalNotification.JSON_TITLE);
						String content = jsonObj.getString(LocalNotification.JSON_CONTENT);
						String sound = jsonObj.getString(LocalNotification.JSON_SOUND);
						int notificationId = jsonObj.getInt(LocalNotification.JSON_NOTIFICATION_ID);
						String activityClassName = jsonObj.getString(LocalNotification.JSON_ACTIVITY_CLASS);

						// Converts the remaining time to whole seconds, with a floor of 2. For
						// example, 1500 ms left gives 1, which is raised to 2, so the alarm is
						// still set in the future.
						long timeFromNowInSecond = (timeInMillis - now) / 1000;
						if (timeFromNowInSecond < 2) {
							timeFromNowInSecond = 2;
						}
						LocalNotification.scheduleNotification(notificationId, icon,
								ticker, title, content, timeFromNowInSecond,
								sound, context, activityClassName, prefEditor);
					}
				} catch (JSONException e) {
					continue;
				}
			}
			prefEditor.commit();
		}
	}
	
	
}
