/*
 * A list row for a single BaseItem, built by ItemListAdapter for types that are not lists. The
 * context-only constructor inflates main_list_item, while the XML constructor inflates list_item
 * and applies optional colours. setItem fills in the title, the HTML summary and the icon. It then
 * sets each optional part (rating, favourite mark, media badge, distance, event dates) to shown or
 * hidden in every branch, because a recycled row may still show a previous item's parts.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.StringHelper;

public class MainListItem extends RelativeLayout {
    
    public MainListItem(Context context) {
        super(context);
        
        LayoutInflater.from(context).inflate(R.layout.main_list_item, this, true);

    }
    
    
    public MainListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.list_item, this, true);
        
        // Styleable indexes 0, 1 and 2 colour the title, the description and the distance; a
        // colour of 0 counts as unset.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.listitem, 0, 0);
        
        int color = styles.getColor(0, 0);
        if (color != 0) {
            ((TextView) findViewById(R.id.title)).setTextColor(color);
        }

        color = styles.getColor(1, 0);
        if (color != 0) {
            ((TextView) findViewById(R.id.description)).setTextColor(color);
        }

        color = styles.getColor(2, 0);
        if (color != 0) {
            ((ItemDistance) findViewById(R.id.distance)).setTextColor(color);
        }
        styles.recycle();
    }

    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView) findViewById(R.id.title)).setText(item.title);
            ((TextView) findViewById(R.id.description)).setText(Html.fromHtml(item.summary));
            
            AssetHelper.fetchBitmapOnThread(getContext(), item.iconSquare,
                    (ImageView) findViewById(R.id.icon));
            
            if (item.rating > 0) {
                ((StarRating) findViewById(R.id.rating)).setValue(item.rating);
                findViewById(R.id.rating).setVisibility(View.VISIBLE);
            } else {
                // Hidden with INVISIBLE so the space is kept.
                findViewById(R.id.rating).setVisibility(View.INVISIBLE);
            }
            
            if (item.isfave) {
                findViewById(R.id.fave).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fave).setVisibility(View.GONE);
            }
            
            ImageView audiovideo = (ImageView) findViewById(R.id.audiovideo);
            // Video takes precedence, so an item with both videos and audios shows only the video
            // badge.
            if (item.nvideos > 0) {
                audiovideo.setImageResource(R.drawable.label_has_video);
                audiovideo.setVisibility(View.VISIBLE);
            } else if (item.naudios > 0) {
                audiovideo.setImageResource(R.drawable.label_has_audio);
                audiovideo.setVisibility(View.VISIBLE);
            } else {
                audiovideo.setVisibility(View.GONE);
            }
            
            // The container is shown only when the item has a location; ItemDistance reads the
            // same location again to fill in the text.
            if (item.getLocation() != null) {
                findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
                
                ((ItemDistance) findViewById(R.id.distance)).setItem(item);
            } else {
                findViewById(R.id.distance_container).setVisibility(View.GONE);
            }
            
            if (item.startDate != null) {
                findViewById(R.id.event_container).setVisibility(View.VISIBLE);
                
                TextView eventTextView = (TextView) findViewById(R.id.event);
                // StringHelper formats the start and end dates into one text; the container stays
                // hidden when there is no start date.
                eventTextView.setText(StringHelper.eventToString(item.startDate, item.endDate));
            } else {
                findViewById(R.id.event_container).setVisibility(View.GONE);
            }
            
        }
    }
}
