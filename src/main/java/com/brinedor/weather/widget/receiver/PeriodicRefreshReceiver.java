/*
 * Sets up, handles and removes a repeating half-hour weather refresh. scheduleAlarm asks the
 * client service for data at once, then arms an inexact repeating alarm whose pending intent
 * targets that service with the periodic action. cancelAlarm rebuilds a matching intent to remove
 * it. onReceive turns the periodic action into a weather data request.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.WidgetConfigChecker;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final String PERIODIC_ALARM_ACTION = "com.brinedor.weather.widget.graffiti.receiver.action.widget.PERIODIC_ALARM";
    public static final int ONE_MINUTE_MS = 60000;
    public static final int ONE_HOUR_MS = 3600000;
    public static final int ONE_SECOND_MS = 1000;

    public static final long ALARM_TIMEOUT_MS = 1000000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the configuration check and the active-app check must pass, or the broadcast is
        // dropped.
        if (!WidgetConfigChecker.isConfigured() || !AppHelper.isAppActive(context)) return;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case PERIODIC_ALARM_ACTION:
                        WeatherClientService.sendRequest(context, "com.brinedor.weather.widget.graffitiservice.REQUEST_WEATHER_DAT");
                        break;
                }
            }
        }
    }

    public static void scheduleAlarm(Context context) {
        // If the widget is not configured, no request is sent and any earlier alarm is left as it
        // was.
        if (!WidgetConfigChecker.isConfigured()) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.sendRequest(context, "com.brinedor.weather.widget.graffitiservice.REQUEST_WEATHER_DAT");
        Intent intent = new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION);
        PendingIntent pendingIntent = PendingIntent
                .getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first keeps repeated calls from stacking alarms.
        alarmManager.cancel(pendingIntent);

        // Elapsed real time ignores wall-clock changes and the wakeup type wakes the device; the
        // first run is one interval away because a request was just sent.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Must match scheduleAlarm's intent (same service, action and request code 0) for the
        // cancel to find that alarm.
        Intent intent = new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

}
