/*
 * A top bar with left and right image buttons, a title, a progress indicator and a logo image, set
 * up from XML attributes and then driven by its host. Styleable index 0 gives the left drawable,
 * index 1 the right drawable and index 2 the title. A button without a drawable is hidden with
 * GONE, so a click action set on it later cannot be triggered.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;

public class NavBar extends RelativeLayout {

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.navbar, this, true);
        
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.topbar, 0, 0);
        
        ImageButton btn;
        Drawable d;
        String text;
        
        btn = (ImageButton) findViewById(R.id.button_left);
        d = styles.getDrawable(0);
        if (d != null) {
            btn.setImageDrawable(d);
        } else {
            btn.setVisibility(View.GONE);
        }
        
        btn = (ImageButton) findViewById(R.id.button_right);
        d = styles.getDrawable(1);
        if (d != null) {
            btn.setImageDrawable(d);
        } else {
            btn.setVisibility(View.GONE);
        }
        
        text = styles.getString(2);
        if (text != null) {
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setText(text);
        }
        styles.recycle();
    }
    
    /**
     * A null title is ignored and the previous text stays.
     */
    public void setTitle(String text) {
        if (text != null) {
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setText(text);
        }
    }
    
    /**
     * GONE rather than INVISIBLE, so the indicator's space is released while it is hidden.
     */
    public void showProgress(boolean val) {
        if (val) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }
    
    public void setLeftBtnAction(OnClickListener listener) {
        findViewById(R.id.button_left).setOnClickListener(listener);
    }
    
    /**
     * Sets the selected state, which a state-list drawable on the button can use to show a toggled
     * look.
     */
    public void setLeftBtnSelected(Boolean value) {
        ImageButton btn = (ImageButton) findViewById(R.id.button_left);
        btn.setSelected(value);
    }
    
    public void setRightBtnAction(OnClickListener listener) {
        findViewById(R.id.button_right).setOnClickListener(listener);
    }
    
    public void setRightBtnSelected(Boolean value) {
        ImageButton btn = (ImageButton) findViewById(R.id.button_right);
        btn.setSelected(value);
    }
    
    /**
     * Replaces the right icon; a button that was hidden for lack of an XML drawable stays hidden.
     */
    public void setRightDrawableResource(int resId) {
        ImageButton btn = (ImageButton) findViewById(R.id.button_right);
        btn.setImageResource(resId);
    }
    
    public void setLogoVisibility(Boolean value) {
        View v = findViewById(R.id.bgimage);
        if (value) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }
    
}
