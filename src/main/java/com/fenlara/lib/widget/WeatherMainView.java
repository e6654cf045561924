/*
 * Shows current weather for a city by reusing the remote-icon loading of WeatherDetailView. It
 * calls the parent constructor that skips inflation, inflates its own main layout, and its setData
 * fills city, day, condition, wind, humidity, temperature and the icon.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class WeatherMainView extends WeatherDetailView {
    private static final String TAG = "WeatherMainView";
    
    public WeatherMainView(Context context) {
        this(context, null);
    }
    
    public WeatherMainView(Context context, AttributeSet attrs) {
        // The false argument picks the parent constructor that does not inflate weather_detail, so
        // only weather_main's views are present.
        super(context, attrs, false);
        LayoutInflater.from(context).inflate(R.layout.weather_main, this, true);
    }

    public void setData(WeatherForecastInfo info, WeatherCurrentCondition data, boolean celsius) throws MalformedURLException {
        Log.d(TAG, data.toString());
        
        setRemoteImage(new URL(data.iconURL));
        setTemp(data.temp, celsius);
        ((TextView) findViewById(R.id.city)).setText            (info.city);
        ((TextView) findViewById(R.id.day)).setText             (data.dayofWeek);
        ((TextView) findViewById(R.id.condition)).setText       (data.condition);
        ((TextView) findViewById(R.id.wind)).setText            (data.wind);
        ((TextView) findViewById(R.id.humidity)).setText        (data.humidity);
    }
    
    /**
     * Shows the number with a degree sign and no unit letter, for example 18 as "18°".
     */
    private void setTemp(int temp, boolean celsius) {
        String szTemp = temp + "°";
        ((TextView) findViewById(R.id.temp)).setText(szTemp);
    }

}
