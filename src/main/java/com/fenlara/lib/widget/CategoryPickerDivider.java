/*
 * A divider row that inflates its own layout and shows a BaseItem's title; setItem with null
 * leaves the previous title in place.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;

public class CategoryPickerDivider extends LinearLayout {
    
    public CategoryPickerDivider(Context context) {
        super(context);
        
        // The layout is attached to this view, so setItem can find the title view by id.
        LayoutInflater.from(context).inflate(R.layout.category_picker_divider, this, true);
    }
    
    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView) findViewById(R.id.title)).setText(item.title);
        }
    }
}
