// Stand-in for the home screen, the user and the Android system around the widget, run under
// Robolectric (the host): it installs or removes the main app's stand-in, places and removes the
// widget, taps, turns the phone, fires the alarm, turns the screen on, and after each step runs the
// started and stopped services and the pending broadcasts as Android would. The widget's own
// classes do the work. The start: mvn -q test -Dtest=HomeScreen -Dweather=FILE -Dactions=ACTION,...
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {
    public static final String MAIN_APP = "com.brinedor.temperature.weather";

    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * The action of each service start, in order.
     */
    public final List<String> serviceActions = new ArrayList<>();

    private ServiceController<WeatherClientService> service;
    private int startId;
    private int widgetId;
    private boolean placed;
    private int described;

    @Test
    public void start() throws Exception {
        if (new File(System.getProperty("weather", "stubs/weather.json")).exists()) {
            installMainApp();
        }
        placeWidget();
        System.out.println("placed: " + describe());
        for (String action : System.getProperty("actions", "").split(",")) {
            if (action.isEmpty()) continue;
            perform(action);
            System.out.println(action + ": " + describe());
        }
        if (placed) {
            saveWidget(new File("target/widget.png"));
            System.out.println("saved target/widget.png");
        }
    }

    public void perform(String action) throws Exception {
        String[] parts = action.split(":");
        switch (parts[0]) {
            case "tap":
                widgetView().findViewById(app.getResources().getIdentifier(parts[1], "id", app.getPackageName()))
                        .performClick();
                break;
            case "screen-on":
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                break;
            case "alarm":
                ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
                // Sends the alarm's PendingIntent at once, not at its trigger time as AlarmManager
                // does, and peekNextScheduledAlarm leaves it scheduled, which a fired one-shot
                // alarm on Android would not be.
                if (alarm != null) alarm.operation.send();
                break;
            case "install-main":
                installMainApp();
                // Sent without the EXTRA_UID extra that Android's PACKAGE_ADDED carries.
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAIN_APP)));
                break;
            case "remove-main":
                shadowOf(app.getPackageManager()).removePackage(MAIN_APP);
                ShadowContentResolver.registerProviderInternal(MAIN_APP + ".data", null);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + MAIN_APP)));
                break;
            case "remove-widget":
                ((HomeScreenWidgetManager) shadowOf(AppWidgetManager.getInstance(app))).removeWidget(widgetId);
                placed = false;
                app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                        .setClass(app, WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                // DISABLED follows every removal here, whereas Android sends it only when the
                // provider's last widget is deleted.
                app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
                break;
            case "rotate":
                // The home screen draws the widget anew from the system's copy, as on turning.
                shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
                break;
            case "wait":
                // The refresh icon comes back on a timer of real time; the device clock moves too.
                Duration wait = Duration.ofSeconds(Long.parseLong(parts[1]));
                Thread.sleep(wait.toMillis());
                shadowOf(Looper.getMainLooper()).idleFor(wait);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        settle();
    }

    /**
     * The main app's package, its launcher activity and its data provider.
     */
    public void installMainApp() {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = MAIN_APP;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Robolectric.setupContentProvider(MainAppProvider.class, MAIN_APP + ".data");
        // Robolectric drops the manifest's <data android:scheme="package"/>.
        for (var receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)
                    && !receiver.intentFilter.hasDataScheme("package")) {
                receiver.intentFilter.addDataScheme("package");
            }
        }
    }

    /**
     * Places the widget: Robolectric sends APPWIDGET_ENABLED for the first one and calls onUpdate.
     */
    public void placeWidget() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.weather_widget);
        placed = true;
        settle();
    }

    /**
     * Runs what Android would until nothing is left: pending broadcasts, and the service, one
     * instance, for each start and stop.
     */
    public void settle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                serviceActions.add(started.getAction());
                if (service == null) service = Robolectric.buildService(WeatherClientService.class, started).create();
                service.withIntent(started).startCommand(0, ++startId);
            } else if (shadowOf(app).getNextStoppedService() != null) {
                if (service != null) service.destroy();
                service = null;
            } else {
                return;
            }
        }
    }

    public ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    public View widgetView() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /**
     * What the widget shows: each visible view's text, image resource or spinner; whether an alarm
     * is set, and the activities started since the last call.
     */
    public String describe() {
        StringBuilder out = new StringBuilder();
        if (placed) describe(widgetView(), out);
        else out.append("no widget, ");
        out.append(nextAlarm() == null ? "no alarm, " : "alarm set, ");
        for (String action : serviceActions.subList(described, serviceActions.size())) {
            out.append("ran=").append(action.substring(action.lastIndexOf('.') + 1)).append(", ");
        }
        described = serviceActions.size();
        Intent activity;
        while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
            out.append("opened=").append(activity.getData() != null ? activity.getData() : activity.getComponent()
                    .getClassName()).append(", ");
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId()) + "=";
        if (view instanceof TextView) {
            out.append(name).append(((TextView) view).getText()).append(", ");
        } else if (view instanceof ImageView) {
            int resId = Shadow.<ShadowDrawable>extract(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append(name).append(resId == 0 ? "bitmap" : app.getResources().getResourceEntryName(resId)).append(", ");
        } else if (view instanceof ProgressBar) {
            out.append(name).append("spinning, ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public void saveWidget(File file) throws Exception {
        View view = widgetView();
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 220);
        Bitmap bitmap = Bitmap.createBitmap(360, 220, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
