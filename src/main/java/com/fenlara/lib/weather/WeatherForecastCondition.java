package com.fenlara.lib.weather;

/**
 * One day of a forecast, as WeatherDetailView shows it.
 */
public class WeatherForecastCondition {
	public String iconURL;
	/**
	 * Whole degrees; WeatherDetailView's setData flag picks the unit shown: true gives °C, false
	 * gives °F.
	 */
	public int tempMin;
	public int tempMax;
	public String dayofWeek;
	public String condition;
}
