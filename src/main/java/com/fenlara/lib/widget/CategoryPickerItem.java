/*
 * A checkable picker row that shows a BaseItem's title and square icon and keeps its checked state
 * in its checkbox. setChecked, isChecked and toggle all delegate to that box, so a list that
 * checks rows through Checkable drives the box directly.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;

public class CategoryPickerItem extends LinearLayout implements Checkable {
    
    public CategoryPickerItem(Context context) {
        super(context);
        
        LayoutInflater.from(context).inflate(R.layout.category_picker_item, this, true);
        
        // keep the checkbox from taking clicks itself
        ((CheckBox) findViewById(R.id.checkbox)).setClickable(false);
    }
    
    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView) findViewById(R.id.title)).setText(item.title);

            // The icon path is passed to AssetHelper.fetchBitmapOnThread together with its target
            // image view. A null item skips both title and icon and keeps the previous content.
            AssetHelper.fetchBitmapOnThread(getContext(), item.iconSquare,
                    (ImageView) findViewById(R.id.icon));
        }
    }

    @Override
    public void setChecked(boolean value) {
        ((CheckBox) findViewById(R.id.checkbox)).setChecked(value);
    }

    @Override
    public boolean isChecked() {
        return ((CheckBox) findViewById(R.id.checkbox)).isChecked();
    }

    @Override
    public void toggle() {
        ((CheckBox) findViewById(R.id.checkbox)).toggle();
    }
}
