/*
 * Stores the running Application in a static field during onCreate, so code without a Context can
 * reach it, and fetches the main app's config afresh through WeatherDataStore on each call.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The main weather app's config, or null when there is none.
     */
    public WeatherConfig getWeatherConfig() {
        return WeatherDataStore.getInstance(this).getWeatherConfig();
    }
}
