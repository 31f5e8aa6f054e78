// Stand-in for the cocos2d-x extension org.cocos2dx.extensions.NotifyAlarm (local notifications
// scheduled through AlarmManager).
package org.cocos2dx.extensions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotifyAlarm {
	public static final String ACTION = "org.cocos2dx.extensions.NOTIFY_ALARM";
	private static final String PREFS = "NotifyAlarm";
	private static final String COUNT = "count";

	public static void setNotifyAlarm(Context context, long delayMs, String msg, boolean sound) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int requestCode = prefs.getInt(COUNT, 0);
		Intent intent = intent(context).putExtra("msg", msg).putExtra("sound", sound);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		alarms(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pi);
		prefs.edit().putInt(COUNT, requestCode + 1).commit();
	}

	public static void clearAll(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int count = prefs.getInt(COUNT, 0);
		for (int requestCode = 0; requestCode < count; requestCode++) {
			PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent(context), PendingIntent.FLAG_IMMUTABLE);
			alarms(context).cancel(pi);
			pi.cancel();
		}
		prefs.edit().putInt(COUNT, 0).commit();
	}

	private static Intent intent(Context context) {
		return new Intent(ACTION).setPackage(context.getPackageName());
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
