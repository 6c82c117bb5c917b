package com.brinedor.weather.widget;

public class WidgetConfigChecker {

    /**
     * The widget is configured once the main weather app hands out its config.
     */
    public static boolean isConfigured() {
        // One provider call each time; throws NullPointerException if App.onCreate has not yet
        // run.
        return App.getInstance().getWeatherConfig() != null;
    }
}
