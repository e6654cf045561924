package com.fenlara.lib.weather;

/**
 * The place a forecast is for.
 */
public class WeatherForecastInfo {
	/**
	 * Shown as given in WeatherMainView's city field.
	 */
	public String city;
}
