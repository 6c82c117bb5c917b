/*
 * Refreshes the weather when the screen turns on, at most once per ten minutes; screen-off and
 * other actions do nothing. With the main app installed, the refresh goes through scheduleAlarm,
 * which also requests data at once; otherwise a refresh-click broadcast goes to the widget.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.PrefsUtil;

/**
 * 描述：屏幕锁屏解锁 监听
 *
 **/

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    private static final long MIN_SCREEN_ON_INTERVAL_MS = 10 * PeriodicRefreshReceiver.ONE_MINUTE_MS;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null){
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                handleScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
            default:
                break;
        }
    }

    private void handleScreenOn(Context context) {
        long lastOn = PrefsUtil.getLong(context, "screen_on", 0);
        long now = System.currentTimeMillis();
        // Example: last accepted at 12:00, screen on at 12:05 gives 300000 < 600000, so it returns
        // without saving and the window stays tied to 12:00. The first call reads 0 and always
        // passes.
        if (now - lastOn < MIN_SCREEN_ON_INTERVAL_MS) {
            return;
        }
        PrefsUtil.putLong(context, "screen_on", now);
        if (AppHelper.isMainAppInstalled(context)){ // 选择天气主app
            PeriodicRefreshReceiver.scheduleAlarm(context);
        } else {
            WidgetProvider.sendAction(context, "com.brinedor.weather.widget.graffiti.CLICK_REFRESH");
        }
    }
}
