/*
 * Runs as a started service that turns each start intent's action into work. That work is one of:
 * fetching the latest weather set and broadcasting it, forwarding the periodic alarm to
 * PeriodicRefreshReceiver, storing a new background path, passing clicks to WidgetProvider, or
 * opening the main app or its store page. Callers start it with sendRequest and end it with
 * stopRefresh. The screen-on receiver lives from onCreate to onDestroy, so screen events are heard
 * only while the service exists.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.PrefsUtil;

import java.io.File;

/**
 * Takes the widget's clicks, the periodic alarm and the weather requests, and listens for the
 * screen while it runs.
 */
public class WeatherClientService extends Service {

    private ScreenListenerReceiver screenListenerReceiver;

    /**
     * Each call delivers a fresh onStartCommand to the one running instance, creating it first if
     * needed; an action the switch does not know does nothing and leaves the service running.
     */
    public static void sendRequest(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stopRefresh(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SCREEN_ON reaches only receivers registered at run time.
        screenListenerReceiver = new ScreenListenerReceiver();
        registerReceiver(screenListenerReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate; after this the screen listener receives
        // nothing.
        unregisterReceiver(screenListenerReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent; the screen listener is back.
        if (intent == null || intent.getAction() == null) return START_STICKY;
        String action = intent.getAction();
        // Switching on a null String throws NullPointerException, so the null check above is
        // required.
        switch (action) {
            case "com.brinedor.weather.widget.graffitiservice.REQUEST_WEATHER_DAT":
                WeatherSetModel weatherSetModel = WeatherDataStore.getInstance(this).getLatestWeatherSet();
                // A null set, when the main app or its data is absent, means no broadcast is sent.
                if (weatherSetModel != null) {
                    sendBroadcast(new Intent("com.brinedor.weather.widget.graffiti.ACTION_UPDATE_WEATHER")
                            .putExtra("INTENT_KEY_DATA", weatherSetModel));
                }
                break;
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                // Copies the alarm intent with its extras and names the receiver class, so only
                // PeriodicRefreshReceiver gets it.
                sendBroadcast(new Intent(intent).setClass(this, PeriodicRefreshReceiver.class));
                break;
            case "com.brinedor.weather.widget.graffiti.CLICK_SKIN":
                String background = WeatherDataStore.getInstance(this).getLatestWidgetBackground();
                // A picture that is not there would blank the background: the stored one stays.
                if (background != null && new File(background).exists()) {
                    PrefsUtil.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", background);
                }
                // The click is passed on even when no new path was stored.
                WidgetProvider.sendAction(this, action);
                break;
            case "com.brinedor.weather.widget.graffiti.CLICK_REFRESH":
                WidgetProvider.sendAction(this, action);
                break;
            case "com.brinedor.weather.widget.graffiti.CLICK_WIDGET":
                if (AppHelper.isMainAppInstalled(this)) {
                    new WidgetProvider().openMainApp(this);
                } else {
                    // A Service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.brinedor.temperature.weather"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "com.brinedor.weather.widget.graffiti.CLICK_SETTING":
                // The widget's settings live in the main app.
                new WidgetProvider().openMainApp(this);
                break;
        }
        // If Android kills the process, it later recreates the service with a null intent, which
        // the check above absorbs.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
