/*
 * Shows one forecast day: it inflates a detail layout and fills day, condition, min and max
 * temperatures and an icon fetched from a URL. setData drives it, and setRemoteImage downloads on
 * a new thread and posts the result to the main looper. The three-argument constructor skips
 * inflation so a subclass can inflate its own layout, which WeatherMainView does.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.weather.WeatherForecastCondition;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WeatherDetailView extends LinearLayout {
    private static final String TAG = "WeatherDetailView";

    protected static final String str_c = "°C";
    protected static final String str_f = "°F";

    public WeatherDetailView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.weather_detail, this, true);
    }

    public WeatherDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.weather_detail, this, true);
    }

    /**
     * The flag is ignored; no layout is inflated, so the caller must supply views with the ids
     * that setData looks up.
     */
    public WeatherDetailView(Context context, AttributeSet attrs, boolean flag) {
        super(context, attrs);
    }

    public void setData(WeatherForecastCondition data, boolean displayCelsius) throws MalformedURLException {
        Log.d(TAG, data.toString());

        // A malformed URL throws before any view is changed, and the exception goes to the caller.
        setRemoteImage(new URL(data.iconURL));
        setMinMax(data.tempMin, data.tempMax, displayCelsius);
        ((TextView) findViewById(R.id.day)).setText(data.dayofWeek);
        ((TextView) findViewById(R.id.condition)).setText(data.condition);
    }

    /**
     * Downloads the icon off the calling thread and shows it on the main thread; on any I/O
     * failure a platform placeholder drawable is shown instead.
     */
    protected void setRemoteImage(final URL aURL) {
        // Each call starts its own thread with no cancellation, so when calls overlap the download
        // that finishes last sets the icon.
        new Thread(new Runnable() {
            public void run() {
                Drawable drawable;
                try {
                    URLConnection conn = aURL.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Bytes that are not an image give a null bitmap instead of an exception, so
                    // the placeholder is not used in that case.
                    Bitmap bm = BitmapFactory.decodeStream(bis);
                    bis.close();
                    is.close();
                    drawable = new BitmapDrawable(getResources(), bm);
                } catch (IOException e) {
                    drawable = getResources().getDrawable(android.R.drawable.spinner_background);
                }
                final Drawable shown = drawable;
                // Views may only be changed on the main thread, hence the post.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ((ImageView) findViewById(R.id.icon)).setImageDrawable(shown);
                    }
                });
            }
        }).start();
    }

    /**
     * For example, min 12 and max 20 in Celsius give the meteo_tmin text followed by " 12°C" and
     * the meteo_tmax text followed by " 20°C".
     */
    private void setMinMax(int min, int max, boolean celsius) {
        String units = celsius ? str_c : str_f;
        String szMin = this.getResources().getString(R.string.meteo_tmin) + " " + min + units;
        String szMax = this.getResources().getString(R.string.meteo_tmax) + " " + max + units;
        ((TextView) findViewById(R.id.min)).setText(szMin);
        ((TextView) findViewById(R.id.max)).setText(szMax);
    }

}
