package com.fenlara.lib.weather;

/**
 * Today's weather, as WeatherMainView shows it.
 */
public class WeatherCurrentCondition {
	public String iconURL;
	/**
	 * Whole degrees with no unit; WeatherMainView shows 21 as "21°".
	 */
	public int temp;
	public String dayofWeek;
	public String condition;
	public String wind;
	public String humidity;
}
