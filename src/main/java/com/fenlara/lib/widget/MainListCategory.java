/*
 * Shows a BaseItem's title and square icon as a category row; ItemListAdapter uses it for items
 * whose type is a list type.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;

public class MainListCategory extends RelativeLayout {
    
    public MainListCategory(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.main_list_category, this, true);
    }

    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView) findViewById(R.id.title)).setText(item.title);
            
            // The icon path goes to AssetHelper.fetchBitmapOnThread with its target image view; a
            // null item changes nothing.
            AssetHelper.fetchBitmapOnThread(getContext(), item.iconSquare,
                    (ImageView) findViewById(R.id.icon));
        }
    }
}
