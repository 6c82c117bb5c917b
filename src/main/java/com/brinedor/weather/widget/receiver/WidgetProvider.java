/*
 * Draws the weather widget and routes its broadcasts. onReceive maps custom actions to redraws:
 * new weather data goes to updateWidget, refresh clicks show a spinner for five seconds, skin
 * clicks redraw the background, and main-app install or removal swaps the setting button and the
 * whole-widget click. Each change builds a fresh RemoteViews for the weather_widget layout and
 * pushes it as a partial update to every widget id of this provider, so several small updates
 * stack on the one full update made in updateWidget. Clicks are pending intents to
 * WeatherClientService carrying click actions, and lifecycle callbacks start and stop the periodic
 * refresh alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.DateFormatUtil;
import com.brinedor.weather.widget.util.FontUtil;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.PrefsUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收信息，并显示天气小部件
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by updateWidget once it gets a model with current weather; onUpdate reads cached data
     * only while this is false.
     */
    private boolean dataLoaded = false;

    /**
     * Last background image path read from preferences by applyCustomBackground.
     */
    private String latestBackground;

    /**
     * Sends an implicit broadcast that carries only the action; the action strings used with it
     * match the cases in onReceive. Failures are printed, not thrown.
     */
    public static void sendAction(Context context, String action) {
        try {
            Intent sendIntent = new Intent(action);
            context.sendBroadcast(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled before the custom actions are checked.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case "com.brinedor.weather.widget.graffiti.ACTION_UPDATE_WEATHER":
                // The weather set arrives as a parcelable extra; a null extra is ignored inside
                // updateWidget.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, weatherSetModel);
                break;
            case "com.brinedor.weather.widget.graffiti.CLICK_REFRESH":
                Logger.log("点击刷新按钮");
                showRefreshProgress(context);
                break;
            case "com.brinedor.weather.widget.graffiti.CLICK_SKIN":
                applyCustomBackground(context);
                break;
            case "com.brinedor.weather.widget.graffiti.INSTALLED_MAINAPP":
                Logger.log("激活天气主app");
                bindSettingButton(context);
                bindMainAppClick(context);
                break;
            case "com.brinedor.weather.widget.graffiti.REMOVE_MAINAPP":
                Logger.log("移除主天气app");
                bindLogoView(context);
                bindGooglePlayClick(context);
                break;
        }
    }

    private void applyCustomBackground(Context context) {
        // A null or empty stored path leaves the current background untouched.
        latestBackground =
                PrefsUtil.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (latestBackground != null && !latestBackground.equals("")) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            Bitmap bitmap = BitmapUtil.loadBitmap(latestBackground);
            // The loaded image is blurred with radius argument 2 before it is set, then pushed to
            // every widget instance.
            bitmap = BitmapUtil.blur(bitmap, 2);
            views.setImageViewBitmap(R.id.widget_background, bitmap);
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);

        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Rescheduling here also sends an immediate data request through scheduleAlarm.
        PeriodicRefreshReceiver.scheduleAlarm(context);
        // Until this instance has drawn data, the newest cached set from the store fills the
        // widget while a fresh response is pending.
        if (!dataLoaded) {
            WeatherDataStore dataStore = WeatherDataStore.getInstance(context);
            WeatherSetModel weatherSetModel = dataStore.getLatestWeatherSet();
            if (weatherSetModel != null) {
                updateWidget(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("添加桌面小部件");
        PeriodicRefreshReceiver.scheduleAlarm(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.log("移除桌面小部件");
        // Runs when the last widget instance is removed: the service refresh stops and the alarm
        // is cancelled so no further periodic requests are scheduled.
        WeatherClientService.stopRefresh(context);
        PeriodicRefreshReceiver.cancelAlarm(context);
        super.onDisabled(context);
    }

    private void showRefreshProgress(final Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // The refresh icon is made invisible rather than gone, so it keeps its space in the layout
        // while the progress bar shows.
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        // Requests new data right away and restarts the half-hour schedule from now.
        PeriodicRefreshReceiver.scheduleAlarm(context);
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread after 5000 ms and restores the icon whatever the
                // request's outcome.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
                timer.cancel();
            }
        };
        // A new Timer thread per click, ended once its single task has run.
        timer.schedule(task, 5 * PeriodicRefreshReceiver.ONE_SECOND_MS);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    public void updateWidget(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        // Without a model or its current weather, nothing is drawn and dataLoaded stays false, so
        // a later onUpdate still tries the cache.
        if (weatherSetModel == null || weatherSetModel.getWeatherModel() == null) return;
        // The flag is set before the config check, so a missing config also stops onUpdate from
        // trying the cache later.
        dataLoaded = true;
        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) return;
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // A full update of the still unchanged views clears what earlier partial updates added;
        // the updates below each add to it.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, views);
        views.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        views.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        views.setViewVisibility(R.id.loading_error, View.GONE);
        views.setTextViewText(R.id.city, weatherModel.getCity());
        views.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());

        // Pushes its own partial update, before this method's views are added.
        applyCustomBackground(context);

        // The temperature is drawn as a white bitmap in the default typeface at this pixel size,
        // not as text.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

        views.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));
        // Unit 0 uses the plain temperature getters and any other value uses the Fah getters. The
        // cast truncates toward zero: 21.8 shows as "21°" and -3.7 as "-3°".
        if (weatherConfig.getTemperatureUnit() == 0) {
            Bitmap temperaturebitmap = BitmapUtil.createTextBitmap(context,
                    String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), FontUtil.getDefaultTypeface(), textSize, Color.WHITE);
            views.setImageViewBitmap(R.id.temp, temperaturebitmap);
        } else {
            Bitmap temperaturebitmap = BitmapUtil.createTextBitmap(context,
                    String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), FontUtil.getDefaultTypeface(), textSize, Color.WHITE);
            views.setImageViewBitmap(R.id.temp, temperaturebitmap);
        }

        // Only the skin and refresh clicks are set on these views.
        bindClickHandlers(context, views);

        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();

        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> weathers;
            // subList returns a view of the first five entries. Example: seven days gives five,
            // where day 0 fills the max/min header and days 1 to 4 become rows.
            if (weatherDailyModel.getWeathers().size() > 5) {
                weathers = weatherDailyModel.getWeathers().subList(0, 5);
            } else {
                weathers = weatherDailyModel.getWeathers();
            }
            // Clearing the row container first keeps rows from the last update from piling up; an
            // empty list leaves the container empty and the header unchanged.
            views.removeAllViews(R.id.linearLayout);

            // Entry 0 sets today's max/min text; every later entry becomes its own item layout
            // appended to the container.
            for (int i = 0; i < weathers.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weathers.get(i);
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        views.setTextViewText(R.id.max_min,
                                String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                    } else {
                        views.setTextViewText(R.id.max_min,
                                String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }
                } else {
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.item);
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        remoteView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",
                                (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                    } else {
                        remoteView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°",
                                (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }
                    // The weekday label is formatted from the entry's dt value.
                    String week = DateFormatUtil.formatWeekday(weatherDailyInfo.getDt());
                    remoteView.setTextViewText(R.id.item_week, week);
                    remoteView.setImageViewResource(R.id.item_weather, getWeatherIconRes(weatherDailyInfo.getWeatherIconID()));
                    views.addView(R.id.linearLayout, remoteView);
                }
            }
        }
        // Pushes the header, temperature, forecast rows and the two click handlers as one partial
        // update over the full update made above.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * Maps ids 1 to 19 to icons, with several ids sharing one; any other id, including 0 or a
     * negative one, falls back to the clear icon.
     */
    public int getWeatherIconRes(int id) {
        int resId = R.mipmap.clear;
        switch (id) {
            case 1:
                resId = R.mipmap.nt_clear;
                break;
            case 2:
                resId = R.mipmap.fewclouds;
                break;
            case 3:
                resId = R.mipmap.nt_fewclouds;
                break;
            case 4:
                resId = R.mipmap.scatteredclouds;
                break;
            case 5:
                resId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                resId = R.mipmap.brokenclouds;
                break;
            case 7:
                resId = R.mipmap.brokenclouds;
                break;

            case 8:
                resId = R.mipmap.fog;
                break;
            case 9:
                resId = R.mipmap.fog;
                break;
            case 10:
                resId = R.mipmap.hazy;
                break;

            case 11:
                resId = R.mipmap.rain;
                break;
            case 12:
                resId = R.mipmap.rain;
                break;
            case 13:
                resId = R.mipmap.rain;
                break;
            case 14:
                resId = R.mipmap.rain;
                break;

            case 15:
                resId = R.mipmap.snow;
                break;
            case 16:
                resId = R.mipmap.tstorms;
                break;
            case 17:
                resId = R.mipmap.snow;
                break;
            case 18:
                resId = R.mipmap.snow;
                break;
            case 19:
                resId = R.mipmap.rain;
                break;
        }
        return resId;
    }

    // open the main weather app
    public void openMainApp(Context context) {
        // A missing launch intent throws inside the try and is only printed, so nothing opens when
        // the main app is absent.
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *  未安装天气主app前显示logo
     */
    public void bindLogoView(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Puts the logo in the setting slot; its click sends CLICK_WIDGET to the service, which
        // yields the same pending intent the whole-widget click uses.
        views.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent
                    .getService(context, 0,
                            new Intent(context, WeatherClientService.class)
                                    .setAction("com.brinedor.weather.widget.graffiti.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * 安装天气主app后显示设置按钮
     */
    public void bindSettingButton(Context context) {
        //设置按钮
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        views.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        // Every pending intent here uses request code 0, so they stay distinct only because their
        // actions differ; FLAG_UPDATE_CURRENT updates an existing one in place.
        views.setOnClickPendingIntent(R.id.iv_setting, PendingIntent
                .getService(context, 0,
                        new Intent(context, WeatherClientService.class)
                                .setAction("com.brinedor.weather.widget.graffiti.CLICK_SETTING"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
        Logger.log("点击设置按钮");
    }

    /**
     * 未安装天气主app， 跳转google play
     */
    public void bindGooglePlayClick(Context context) {
        Logger.log("点击widget跳到googleplay");
        //全局点击， 跳转google play
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            // Binds the whole relativeLayout, so taps on the widget area send CLICK_WIDGET to the
            // service.
            views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent
                    .getService(context, 0,
                            new Intent(context, WeatherClientService.class)
                                    .setAction("com.brinedor.weather.widget.graffiti.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * 打开天气主app
     */
    public void bindMainAppClick(Context context) {
        Logger.log("点击widget进入主天气app");
        //全局点击， 进入天气主app
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Builds the same CLICK_WIDGET pending intent as bindGooglePlayClick and bindLogoView, so
        // what a tap does depends on how the service handles that action.
        views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent
                .getService(context, 0,
                        new Intent(context, WeatherClientService.class)
                                .setAction("com.brinedor.weather.widget.graffiti.CLICK_WIDGET"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    /**
     * The four bind calls each push a separate partial update to the widget, apart from the views
     * passed in here.
     */
    private void bindClickHandlers(Context context, RemoteViews views) {
        // The installed check runs once per pair: a missing app gives the logo and the store-link
        // click, and an installed app gives the setting button and the main-app click.
        if (!AppHelper.isMainAppInstalled(context)) {
            bindLogoView(context);
        } else {
            bindSettingButton(context);
        }

        if (!AppHelper.isMainAppInstalled(context)) {
            bindGooglePlayClick(context);
        } else {
            bindMainAppClick(context);
        }

        // Skin and refresh clicks also go to the service, not to this provider; their action names
        // match the onReceive cases.
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.brinedor.weather.widget.graffiti.CLICK_SKIN");
        views.setOnClickPendingIntent(R.id.iv_skin,
                PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.brinedor.weather.widget.graffiti.CLICK_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent
                .getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    }

}
