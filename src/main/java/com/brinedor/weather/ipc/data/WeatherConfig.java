package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * The main weather app's settings that the widget follows.
 */
public class WeatherConfig implements Serializable {

    /**
     * 0 is Celsius; any other value is Fahrenheit.
     */
    private int temperatureUnit;

    /**
     * Nothing here sets the unit; it comes with the config the provider returns.
     */
    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
