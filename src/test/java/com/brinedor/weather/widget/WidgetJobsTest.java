/*
 * Drives the widget through HomeScreen and checks the string describe() builds. That string covers
 * the visible views, the alarm state, and the service starts and opened activities since the
 * previous call. Weather comes from stubs/weather.json, or from an edited copy once serveWeather
 * points the "weather" property at it; tearDown clears that property so each test starts from the
 * unedited file. Because describe() drains starts and activities, setup calls it once so later
 * checks see only what followed.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.HomeScreen;

/**
 * The jobs of the widget, each run as the home screen and Android run it, with the main app's
 * stand-in serving stubs/weather.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {
    /**
     * describe() prints the component's class name for a started activity without data, so this is
     * how launching the main app shows up.
     */
    private static final String MAIN_ACTIVITY = "opened=com.brinedor.temperature.weather.MainActivity";

    private final HomeScreen home = new HomeScreen();

    @After
    public void tearDown() {
        System.clearProperty("weather");
    }

    /**
     * The main app serves stubs/weather.json with one text replaced.
     */
    private void serveWeather(String text, String replacement) throws Exception {
        File file = File.createTempFile("weather", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), Files.readString(Path.of("stubs/weather.json")).replace(text, replacement));
        System.setProperty("weather", file.getPath());
    }

    private void placeWithMainApp() {
        home.installMainApp();
        home.placeWidget();
        home.describe();
    }

    @Test
    public void placingDrawsTheLatestWeatherAndSetsTheAlarm() throws Exception {
        home.installMainApp();
        home.placeWidget();
        String shown = home.describe();
        // The served config has temperatureUnit 0, so the high and low appear in Celsius.
        assertTrue(shown, shown.contains("icon_weather=rain, city=Lisbon, weather_des=Light rain, temp=bitmap, max_min=19°/12°"));
        assertTrue(shown, shown.contains("iv_setting=icon_settings, iv_skin=icon_skin, iv_refresh=icon_refresh, alarm set"));
        // The system's copy of the widget holds all of it.
        home.perform("rotate");
        shown = home.describe();
        assertTrue(shown, shown.contains("city=Lisbon") && shown.contains("iv_setting=icon_settings"));
    }

    @Test
    public void arrivingWeatherDrawsFourForecastDaysInFahrenheitWhenTheUnitIsNotZero() throws Exception {
        placeWithMainApp();
        // Any unit other than 0 means Fahrenheit.
        serveWeather("\"temperatureUnit\": 0", "\"temperatureUnit\": 1");
        // The extra crosses Android in a Parcel.
        Parcel parcel = Parcel.obtain();
        // Writing and reading back runs WeatherSetModel.writeToParcel and its CREATOR, so the two
        // parts must come back in the order they were written.
        parcel.writeParcelable(WeatherDataStore.getInstance(home.app).getLatestWeatherSet(), 0);
        parcel.setDataPosition(0);
        WeatherSetModel received = parcel.readParcelable(WeatherSetModel.class.getClassLoader());
        home.app.sendBroadcast(new Intent("com.brinedor.weather.widget.graffiti.ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", received));
        home.settle();
        String shown = home.describe();
        // 66°/54° match 19° and 12° in Fahrenheit, rounded: 19 × 9/5 + 32 = 66.2 and 12 × 9/5 + 32
        // = 53.6.
        assertTrue(shown, shown.contains("city=Lisbon, weather_des=Light rain, temp=bitmap, max_min=66°/54°, "
                + "item_week=Thu, item_weather=brokenclouds, item_temp=64°/52°, item_week=Fri"));
        assertTrue(shown, shown.contains("item_week=Sun, item_weather=tstorms, item_temp=62°/50°, iv_setting"));
        // Splitting on item_week= gives 5 pieces, so the text occurs four times: four forecast
        // days.
        assertEquals(5, shown.split("item_week=").length);
    }

    @Test
    public void refreshShowsTheSpinnerRedrawsFreshWeatherAndBringsTheIconBackAfterFiveSeconds() throws Exception {
        placeWithMainApp();
        serveWeather("Lisbon", "Porto");
        home.perform("tap:iv_refresh");
        String shown = home.describe();
        assertTrue(shown, shown.contains("city=Porto") && shown.contains("progress=spinning"));
        // describe() skips views that are not VISIBLE, so the hidden refresh icon leaves no entry.
        assertFalse(shown, shown.contains("iv_refresh"));
        home.perform("wait:6");
        // Rebuilding from AppWidgetManager's copy checks that the icon's return reached the
        // system, not only the current view.
        home.perform("rotate");
        shown = home.describe();
        assertTrue(shown, shown.contains("city=Porto") && shown.contains("iv_refresh=icon_refresh"));
    }

    @Test
    public void skinDrawsTheMainAppsBackgroundAndAMissingPictureChangesNothing() throws Exception {
        placeWithMainApp();
        // The service stores a path only when its file exists, so the missing picture leaves the
        // layout's own background resource.
        serveWeather("stubs/background.png", "stubs/missing.png");
        home.perform("tap:iv_skin");
        assertTrue(home.describe().contains("widget_background=widget_background"));
        System.clearProperty("weather");
        home.perform("tap:iv_skin");
        home.perform("rotate");
        String shown = home.describe();
        // describe() writes bitmap for an image with no resource id, that is, a decoded picture.
        assertTrue(shown, shown.contains("widget_background=bitmap") && shown.contains("city=Lisbon"));
        // A redraw keeps it.
        home.perform("alarm");
        home.perform("rotate");
        // The path stayed in the widget's preferences, where the service put it.
        assertTrue(home.describe().contains("widget_background=bitmap"));
    }

    @Test
    public void tappingTheWidgetOpensTheMainAppOrElseItsStorePage() throws Exception {
        placeWithMainApp();
        home.perform("rotate");
        // With the main app installed, the service's CLICK_WIDGET branch opens its launcher.
        home.perform("tap:relativeLayout");
        assertTrue(home.describe().contains(MAIN_ACTIVITY));
        home.perform("remove-main");
        // With the package gone, AppHelper finds no main app, so the store page opens; describe()
        // prints that intent's data.
        home.perform("tap:relativeLayout");
        assertTrue(home.describe().contains("opened=market://details?id=com.brinedor.temperature.weather"));
    }

    @Test
    public void settingsOpensTheMainApp() throws Exception {
        placeWithMainApp();
        home.perform("rotate");
        home.perform("tap:iv_setting");
        assertTrue(home.describe().contains(MAIN_ACTIVITY));
    }

    @Test
    public void installingTheMainAppBindsSettingsLaunchesItAndSetsTheAlarmAndRemovingShowsTheLogo() throws Exception {
        home.placeWidget();
        assertTrue(home.describe().contains("no alarm"));
        // install-main also sends PACKAGE_ADDED, which the widget answers with the settings icon,
        // the alarm and a launch of the main app.
        home.perform("install-main");
        String shown = home.describe();
        assertTrue(shown, shown.contains("iv_setting=icon_settings") && shown.contains("alarm set")
                && shown.contains(MAIN_ACTIVITY));
        home.perform("remove-main");
        assertTrue(home.describe().contains("iv_setting=weather_logo"));
    }

    @Test
    public void theAlarmRedrawsFreshWeatherAndAsksNothingWithoutAConfig() throws Exception {
        placeWithMainApp();
        serveWeather("Lisbon", "Porto");
        home.perform("alarm");
        assertTrue(home.describe().contains("city=Porto"));
        // Deleting the weatherConfig entry leaves the main app with no config to hand out.
        serveWeather("\"weatherConfig\": {\"temperatureUnit\": 0},", "");
        home.perform("alarm");
        // endsWith shows that only the alarm's own service start ran: no weather request and
        // nothing opened.
        assertTrue(home.describe().endsWith("alarm set, ran=PERIODIC_ALARM, "));
    }

    @Test
    public void theAlarmAsksNothingWhileNoWidgetIsPlaced() throws Exception {
        home.perform("install-main");
        // Drains what installing logged, so the next check sees only the alarm.
        home.describe();
        home.perform("alarm");
        assertEquals("no widget, alarm set, ran=PERIODIC_ALARM, ", home.describe());
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() throws Exception {
        placeWithMainApp();
        home.perform("screen-on");
        assertTrue(home.describe().contains("ran=REQUEST_WEATHER_DAT"));
        home.perform("screen-on");
        // No ran= entry means the second screen-on started no service.
        assertFalse(home.describe().contains("ran="));
        // The last refresh is now ten minutes ago, by the wall clock the receiver reads.
        PrefsUtil.putLong(home.app, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        home.perform("screen-on");
        assertTrue(home.describe().contains("ran=REQUEST_WEATHER_DAT"));
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndItsScreenListenerAndCancelsTheAlarm() throws Exception {
        placeWithMainApp();
        home.perform("remove-widget");
        home.perform("screen-on");
        // No ran= entry shows the screen-on reached no listener, since stopping the service ran
        // onDestroy; no alarm shows it was cancelled.
        assertEquals("no widget, no alarm, ", home.describe());
    }
}
