/*
 * Shows a rating as five star images from an inflated layout, where each star stands for two
 * points of one integer score. setValue shifts the score down by two for each later star, and
 * setStar turns what is left into a full, half or empty star.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;

public class StarRating extends LinearLayout {
    
    private static final int STAR_EMPTY = R.drawable.star_empty;
    private static final int STAR_FULL  = R.drawable.star_full;
    private static final int STAR_HALF  = R.drawable.star_half_full;
    
    public StarRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rating, this, true);
    }
    
    /**
     * Each star gets the score minus two points for every star before it; for example 7 gives
     * star1 7 (full), star2 5 (full), star3 3 (full), star4 1 (half) and star5 -1 (empty), and
     * zero or negative scores leave all stars empty.
     */
    public void setValue(int value) {
        setStar(R.id.star1, value);
        setStar(R.id.star2, value - 2);
        setStar(R.id.star3, value - 4);
        setStar(R.id.star4, value - 6);
        setStar(R.id.star5, value - 8);
    }
    
    private void setStar(int id, int value) {
        ImageView iv = (ImageView) findViewById(id);
        // Two or more remaining points fill the star, exactly one gives a half star, and zero or
        // less gives an empty one.
        if (value > 1) {
            iv.setBackgroundResource(STAR_FULL);
        } else if (value == 1) {
            iv.setBackgroundResource(STAR_HALF);
        } else {
            iv.setBackgroundResource(STAR_EMPTY);
        }
    }

}
