/*
 * A radio button standing for one tab and configured from a JSON description. setJson gives it a
 * random UUID id and writes that into the JSON, picks a title for the device language with a
 * fallback language from resources, and loads its icon from density-specific asset folders through
 * getDrawable. getIntent later builds an Intent for the activity class named by "type", adding the
 * "options" object as a string and the clear-stack flag. getIntent needs setJson to have stored
 * the JSON first.
 */
package com.fenlara.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RadioButton;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TabButton extends RadioButton {
    private static final String TAG = "TabButton";
    
    /**
     * Extra keys under which getIntent stores the options JSON as a string and the clear-stack
     * boolean.
     */
    public static final String EXTRA_OPTIONS   = "com.fenlara.extra.options";
    public static final String EXTRA_CLEARSTACK   = "com.fenlara.extra.clearstack";

    /**
     * Held by reference, so later changes to it, such as TabBar's "view" entry, show up in
     * getIntent.
     */
    private JSONObject json;
    public String id;
    public String title;
    public boolean clearStack;
    
    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        id = null;
        title = null;
        clearStack = false;
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        id = null;
        title = null;
        clearStack = false;
    }

    public TabButton(Context context) {
        super(context);
        id = null;
        title = null;
        clearStack = false;
    }
    
    public void setJson(JSONObject json, boolean clearStack) {
        // A new UUID on each call; TabBar.setSelected matches against this value.
        this.id = UUID.randomUUID().toString();
        try {
            json.put("id", id);
            this.json = json;
            Log.d(TAG, "create: " + json.toString(2));
            
            String lang = Locale.getDefault().getLanguage();
            // A missing "title" object throws here, and the catch below then leaves title, text,
            // clear-stack flag and icon unset although id and json are already stored.
            JSONObject titleObject =  json.getJSONObject("title");
            // For example, with device language "it" the "it" entry is used if present, otherwise
            // the entry for the R.string.default_lang key; optString gives an empty string if
            // neither exists.
            if (titleObject.has(lang)) {
                title = titleObject.optString(lang);
            } else {
                String lang_default = getContext().getResources().getString(R.string.default_lang);
                title = titleObject.optString(lang_default);
            }
            setText(title);

            // Clear tab stack?
            this.clearStack = clearStack;
            
            // Add icon
            setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(json.optString("icon")), null, null);

        } catch (JSONException e) {
            Log.e(TAG, "Error setting JSON: " + e.getMessage());
        }
    }
    
    public Intent getIntent() {
        Intent intent = null;
        
        try {
            // A missing "type" becomes an empty class name, Class.forName throws, and null is
            // returned.
            intent = new Intent(getContext(), Class.forName(json.optString("type")));
            if (json.optJSONObject("options") != null) {
                intent.putExtra(EXTRA_OPTIONS, json.optJSONObject("options").toString());
            }
            intent.putExtra(EXTRA_CLEARSTACK, clearStack);
            Log.d(TAG, intent.toString());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error class not found: " + e.getMessage());
        }
        
        return intent;
    }
    
    /**
     * getContext must be an Activity for this cast. Only exact low, medium and high densities get
     * their own folders and any other density uses xhdpi; for example "home.png" at 240 dpi loads
     * "tabs/icons-hdpi/home.png".
     */
    public BitmapDrawable getDrawable(String name) {
        BitmapDrawable drawable = null;
        String density = "xhdpi";
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            density = "ldpi";
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            density = "mdpi";
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            density = "hdpi";
        }

        String icon = "tabs/icons-" + density + "/" + name;
        Log.d(TAG, "Using icon: " + icon);
        try {
            InputStream in = getContext().getAssets().open(icon);
            drawable = new BitmapDrawable(getContext().getResources(), in);
            in.close();
            // Scales the bitmap for the screen density so icons keep their intended size.
            drawable.setTargetDensity(metrics);
        } catch (IOException e) {
            // A missing asset returns null, which leaves the button with no top icon.
            Log.e(TAG, "Error getting drawable: " + e.getMessage());
        }
        return drawable;
    }
    
}
