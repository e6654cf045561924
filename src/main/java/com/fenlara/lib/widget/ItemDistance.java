/*
 * Shows the distance to a BaseItem's location as text, computed and formatted by LocationHelper,
 * with an optional fallback text and colour read from XML attributes.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.LocationHelper;

public class ItemDistance extends LinearLayout {
    
    private String defaultText = null;
    
    public ItemDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.distance, this, true);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.distance, 0, 0);
        
        // Styleable index 0 is the text colour and index 1 the fallback text; a colour of 0 counts
        // as unset and keeps the layout's colour.
        int color = styles.getColor(0, 0);
        if (color != 0) {
            setTextColor(color);
        }
        defaultText = styles.getString(1);
        styles.recycle();
    }
    
    public void setTextColor(int textColor) {
        ((TextView) findViewById(R.id.text)).setTextColor(textColor);
    }
    
    public void setItem(BaseItem item) {
        Location loc = item.getLocation();
        
        TextView text = (TextView) findViewById(R.id.text);
        
        // The fallback is written first and replaced only when a distance is found. With neither,
        // the text from an earlier item stays.
        if (defaultText != null) {
            text.setText(defaultText);
        }
        
        if (loc != null) {
            Float dist = LocationHelper.getDistance(getContext(), loc);
            if (dist != null) {
                text.setText(LocationHelper.distanceToString(dist));
            }
        }
    }
}
