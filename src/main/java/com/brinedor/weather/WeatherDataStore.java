package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * Reads the main weather app's data through its provider. Each value is null when the main app or
 * the value is not there.
 */
public class WeatherDataStore {

    /**
     * ContentResolver.call reaches the main app's provider by this authority; the method names
     * passed to call must match the ones that provider answers.
     */
    private static final Uri DATA_URI = Uri.parse("content://com.brinedor.temperature.weather.data");

    private final Context context;

    private WeatherDataStore(Context context) {
        this.context = context;
    }

    /**
     * Holds nothing but the application context, so each call gives a fresh reader.
     */
    public static WeatherDataStore getInstance(Context context) {
        return new WeatherDataStore(context.getApplicationContext());
    }

    public WeatherConfig getWeatherConfig() {
        return (WeatherConfig) call("getWeatherConfig");
    }

    public WeatherSetModel getLatestWeatherSet() {
        return (WeatherSetModel) call("getLatestWeatherSet");
    }

    /**
     * The path of the main app's latest widget background picture.
     */
    public String getLatestWidgetBackground() {
        return (String) call("getLatestWidgetBackground");
    }

    private Object call(String method) {
        try {
            Bundle bundle = context.getContentResolver().call(DATA_URI, method, null, null);
            // A provider that answers with no bundle counts as no value, like a missing app.
            if (bundle == null) return null;
            // The values are classes of this app, which the bundle's default loader cannot find
            // when it unpacks them.
            bundle.setClassLoader(WeatherDataStore.class.getClassLoader());
            // The callers cast this value, so another type under this key throws
            // ClassCastException there.
            return bundle.get("INTENT_KEY_DATA");
        } catch (IllegalArgumentException ex) {
            // Android throws this when no provider has the authority: the main app is not installed.
            return null;
        }
    }
}
