// Stand-in for the main weather app's data provider (another program): it answers the widget's
// three calls from a JSON file, -Dweather=FILE (default stubs/weather.json). A field left out of
// the file gives null.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Answers each call by reading and parsing the JSON file afresh, returning null when the file
 * cannot be read, the method is unknown, or the chosen field is null; the other provider methods
 * return null or zero.
 */
public class MainAppProvider extends ContentProvider {

    /**
     * The file's form.
     */
    static class MainAppData {
        WeatherConfig weatherConfig;
        WeatherSetModel latestWeatherSet;
        String latestWidgetBackground;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        MainAppData data;
        try (Reader reader = new FileReader(System.getProperty("weather", "stubs/weather.json"))) {
            data = new Gson().fromJson(reader, MainAppData.class);
        } catch (IOException e) {
            return null;
        }
        Bundle bundle = new Bundle();
        switch (method) {
            case "getWeatherConfig":
                bundle.putSerializable("INTENT_KEY_DATA", data.weatherConfig);
                break;
            case "getLatestWeatherSet":
                bundle.putParcelable("INTENT_KEY_DATA", data.latestWeatherSet);
                break;
            case "getLatestWidgetBackground":
                bundle.putString("INTENT_KEY_DATA", data.latestWidgetBackground);
                break;
        }
        return bundle.get("INTENT_KEY_DATA") == null ? null : bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
