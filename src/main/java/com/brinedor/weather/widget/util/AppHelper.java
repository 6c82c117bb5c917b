package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class AppHelper {

    /**
     * The main weather app is installed when the package manager knows it.
     */
    public static boolean isMainAppInstalled(Context context) {
        try {
            // Flag 0 asks for no details, as only existence matters. From Android 11 on, another
            // package is found only if the manifest declares it visible.
            context.getPackageManager().getPackageInfo("com.brinedor.temperature.weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Active while at least one widget is placed.
     */
    public static boolean isAppActive(Context context) {
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        // An empty array means no widget is placed.
        return ids != null && ids.length > 0;
    }
}
