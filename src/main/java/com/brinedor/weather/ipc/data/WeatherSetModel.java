/*
 * Carries one weather snapshot, a WeatherModel and a WeatherDailyModel, across Android as a
 * Parcelable by writing each part as a Java-serialized object. The Parcel constructor must read
 * the parts in the order writeToParcel wrote them, because a Parcel is read back in write order.
 * CREATOR is the hook Android calls to rebuild an instance, and it is the only way one is made.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * One set of weather from the main app: the current weather and the daily forecast. Handed on as
 * an intent extra.
 */
public class WeatherSetModel implements Parcelable {

    private WeatherModel weatherModel;

    private WeatherDailyModel dailyModel;

    protected WeatherSetModel(Parcel in) {
        weatherModel = (WeatherModel) in.readSerializable();
        dailyModel = (WeatherDailyModel) in.readSerializable();
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            return new WeatherSetModel(in);
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(weatherModel);
        dest.writeSerializable(dailyModel);
    }
}
