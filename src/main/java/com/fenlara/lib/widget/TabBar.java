/*
 * A tab bar built on an inflated layout with a radio group, where each tab is a container holding
 * a TabButton as its first child and a badge view. addButton configures the button from JSON,
 * appends it to the group, writes the container id into the JSON's "options" and attaches one
 * shared checked-change listener. That listener passes newly checked buttons to the listener set
 * with setOnButtonClickListener. setSelected checks the tab whose generated id matches and mutes
 * that listener while it does so, and the index accessors read containers by their position in the
 * group.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.Log;

import org.json.JSONObject;

public class TabBar extends RelativeLayout {
    private static final String TAG = "TabBar";

    /**
     * Container ids start at 0 and go up by one for each button this bar adds, so the first three
     * tabs get 0, 1 and 2.
     */
    private int childId = 0;
    private OnClickListener clickListener;

    /* Callback when a navigation bar option is selected */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // Only the newly checked button is forwarded, so switching tabs in the radio group gives
        // one callback rather than one for the button that was unchecked too; nothing happens
        // while the listener is null.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && clickListener != null) {
                clickListener.onClick(buttonView);
            }
        }

    };

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tabbar, this, true);
    }

    public void addButton(JSONObject json, boolean clearStack) {
        RelativeLayout buttonContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tabbar_btn, this, false);
        buttonContainer.setId(childId++);

        /* Configure button */
        TabButton button = getTabButton(buttonContainer);
        // setJson gives the button a random id and writes it into the same JSON object under "id".
        button.setJson(json, clearStack);

        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
        group.addView(buttonContainer);

        /* Store the container id in the options */
        try {
            // The JSON is shared with the button, so this "view" entry ends up in the options
            // extra that TabButton.getIntent sends; if there is no "options" object the error is
            // only logged and the tab stays added.
            json.getJSONObject("options").put("view", buttonContainer.getId());
        } catch (Exception e) {
            Log.e(TAG, "Error parsing JSON: " + e.getMessage());
        }

        // Width is the bar's current width split by its own child count, with weight 1 on every
        // tab; before layout getWidth is 0, and the equal weights then share the space.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWidth() / getChildCount(), LayoutParams.WRAP_CONTENT, 1.0f);
        buttonContainer.setLayoutParams(lp);

        button.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
    }

    /***
     * Returns a tab button
     * @param index
     * @return TabButton
     */
    public TabButton getButtonAt(int index) {
        RelativeLayout buttonContainer = getButtonContainerAt(index);
        return getTabButton(buttonContainer);
    }

    private TabButton getTabButton(RelativeLayout buttonContainer) {
        // Relies on the tabbar_btn layout putting the TabButton first in its container.
        return (TabButton) buttonContainer.getChildAt(0);
    }

    /***
     * Returns the RelativeLayout container with a TabButton and a badge
     * @param index
     */
    public RelativeLayout getButtonContainerAt(int index) {
        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
        // An index outside the group gives null here, so getButtonAt and the badge methods then
        // fail with a NullPointerException.
        return (RelativeLayout) group.getChildAt(index);
    }

    /***
     * Sets the tab with this ID to be active
     * @param id
     */
    public void setSelected(String id) {
        Log.d(TAG, "setSelected " + id);

        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Exact class equality is used, so subclasses of RelativeLayout or TabButton are
            // skipped.
            if (RelativeLayout.class.equals(view.getClass())) {
                TabButton btn = getTabButton((RelativeLayout) view);
                if (TabButton.class.equals(btn.getClass())) {
                    Boolean selected = id.equals(btn.id);
                    btn.setSelected(selected);

                    // Disable listener when setting selected
                    OnClickListener oldListener = clickListener;
                    clickListener = null;
                    btn.setChecked(selected);
                    clickListener = oldListener;
                }
            }
        }
    }

    public void setOnButtonClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showBadge(int index) {
        RelativeLayout buttonContainer = getButtonContainerAt(index);
        View badge = buttonContainer.findViewById(R.id.badge);
        badge.setVisibility(View.VISIBLE);
    }

    public void hideBadge(int index) {
        RelativeLayout buttonContainer = getButtonContainerAt(index);
        View badge = buttonContainer.findViewById(R.id.badge);
        // INVISIBLE keeps the badge's space in the layout, so hiding it doesn't shift the button.
        badge.setVisibility(View.INVISIBLE);
    }

}
