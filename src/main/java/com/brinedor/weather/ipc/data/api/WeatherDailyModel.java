/*
 * Holds the forecast as a list of per-day entries, each with a day time in Unix seconds, a high
 * and a low in two temperature fields apiece, and an icon id. Both classes arrive by Java
 * serialization and declare no serialVersionUID, so changing their fields changes the computed one
 * and breaks reading data written with the old layout.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The daily forecast, today first.
 */
public class WeatherDailyModel implements Serializable {

    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo implements Serializable {

        /**
         * The day, as a Unix time in seconds.
         */
        private long dt;

        private double tempMax;

        private double tempMin;

        private double tempMaxFah;

        private double tempMinFah;

        private int weatherIconID;

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return tempMaxFah;
        }

        public double getTempMinFah() {
            return tempMinFah;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
