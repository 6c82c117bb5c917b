/*
 * Holds one city's current weather: its name, description, icon id and a temperature in each of
 * two fields. It is deserialized from the main app's data, so its fields must keep matching the
 * sender's layout.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * The current weather of one city.
 */
public class WeatherModel implements Serializable {

    private String city;

    private String weatherDesc;

    private int weatherIconID;

    private double currentTemp;

    private double currentTempFah;

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return currentTempFah;
    }
}
