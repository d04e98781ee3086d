/*
 * Handles a fired alarm by showing the notification described by its JSON extra. When the
 * notification is shown, it also deletes that notification's record from the LocalNotification
 * preferences, so the record is not restored again after a reboot.
 */
package wge.localnotif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String jsonStr = intent.getExtras().getString("JSON");
		if(jsonStr != null) {
			int notificationId = NotificationUtil.showLocalNotification(context, jsonStr);
			if (notificationId != -1) {
				// remove the sent notification pref
				SharedPreferences pref = context.getSharedPreferences(LocalNotification.PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = pref.edit();
				// Keys are the id written in decimal, e.g. 7 becomes "7", which matches how
				// scheduling stores them.
				String strNotificationId = "" + notificationId;
				prefEditor.remove(strNotificationId);
				prefEditor.commit();
			}
		}
	}
	

}
