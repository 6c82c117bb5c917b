/*
 * Watches package install and removal broadcasts and acts only when the package is the main
 * weather app. The package name is the scheme-specific part of the broadcast's package URI. An
 * install tells the widget to switch to its main-app buttons, then launches the main app and
 * schedules the periodic refresh. A removal tells the widget to switch back to its logo and
 * store-link click.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.Logger;

/**
 * 描述：应用安装和卸载监听广播
 *
 **/
public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a data URI there is no package name to compare, so the broadcast is ignored.
        if (intent == null || intent.getData() == null)
            return;

        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                //天气主app 激活
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    Logger.log("激活天气主app");
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.graffiti.INSTALLED_MAINAPP");
                    if (AppHelper.isMainAppInstalled(context)) {
                        PackageManager packageManager = context.getPackageManager();
                        // Any exception while resolving or starting the launch intent, including a
                        // null launch intent, is swallowed so the refresh alarm below is still
                        // scheduled.
                        try {
                            Intent intentApp = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intentApp);
                        } catch (Exception ex) {
                        }
                        PeriodicRefreshReceiver.scheduleAlarm(context);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                //天气主app 移除
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    Logger.log("移除主天气app");
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.graffiti.REMOVE_MAINAPP");
                }
                break;
        }
    }
}
