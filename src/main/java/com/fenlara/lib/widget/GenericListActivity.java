/*
 * A base list screen that runs inside a parent activity. Back and search go to the parent, item
 * clicks call the parent's showList, showWebView or showItem, and getContext prefers the parent. A
 * subclass loads data by running DbListTask with a key and a sort code; the task fetches and sorts
 * a BaseItemList through DataAdapter in the background, then either shows the error view or stores
 * the list and wraps it in an ItemListAdapter. The sort button opens a dialog of the sort styles
 * for listType, and the chosen code sorts the shared list in place and is saved in ConfigManager
 * under key. DbItineraryTask separately fetches a category's itineraries into the itineraries
 * field.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.MainActivityGroup;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.data.DataAdapter;
import com.fenlara.lib.data.Itinerary;

import java.util.ArrayList;
import java.util.Map;

public abstract class GenericListActivity extends ListActivity {
    
    /**
     * Passed to BaseItemList.getAvailableSortStyles to choose which sort options the dialog
     * offers.
     */
    protected int listType;
    /**
     * The last chosen sort code, which DbListTask applies again when its result arrives.
     */
    protected int sort;
    protected NavBar topBar;
    /**
     * This is the same object the adapter shows, so onListItemClick can index it by row position.
     */
    protected BaseItemList list = null;
    protected ArrayList<Itinerary> itineraries = null;
    /**
     * When set, setSort saves the chosen order in ConfigManager under this key; null skips the
     * saving.
     */
    protected String key = null;
    
    private LinearLayout errorView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_list);
        
        // The left bar button opens search and the right one opens the sort dialog.
        topBar = (NavBar) findViewById(R.id.topbar);
        topBar.setLeftBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchRequested();
            }
        });
        topBar.setRightBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortBtnClick();
            }
        });
        
        errorView = (LinearLayout) findViewById(R.id.rss_service_unavailable);
        errorView.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed() {
        // The cast requires this activity to be hosted in a MainActivityGroup.
        MainActivityGroup parentActivity = (MainActivityGroup) getParent();
        parentActivity.onBackPressed();
    }
    
    @Override
    public boolean onSearchRequested() {
        return getParent().onSearchRequested();
    }
    
    public BaseItemList getList() {
        return list;
    }
    
    public void setItineraries(ArrayList<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }
    
    public ArrayList<Itinerary> getItineraries() {
        return itineraries;
    }
    
    protected void setTitle(String title) {
        ((NavBar) findViewById(R.id.topbar)).setTitle(title);
    }
    
    /**
     * Sorts the ItemListAdapter when DbListTask has set it; a list still loading takes the order
     * when it arrives.
     */
    protected void setSort(int sortOrder) {
        sort = sortOrder;
        // configure custom adapter
        if (getListAdapter() != null) {
            ((ItemListAdapter) getListAdapter()).sort(sortOrder);
        }

        // remember sort state by using current key
        if (key != null) {
            ConfigManager.getInstance().setSort(key, sortOrder);
        }
    }
    
    protected void onSortBtnClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.sort_popup));
        
        final Map<String, Integer> sortTypes = BaseItemList.getAvailableSortStyles(getContext(), listType);
        // Labels come in the map's iteration order; the index the dialog returns picks a label,
        // and that label looks up its sort code.
        final String items[] = sortTypes.keySet().toArray(new String[sortTypes.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // notify user
                Toast.makeText(getApplicationContext(),
                        getContext().getResources().getString(R.string.sort_label) + " " + items[item].toLowerCase(),
                        Toast.LENGTH_SHORT).show();
                
                int sortOrder = sortTypes.get(items[item]);
                setSort(sortOrder);
                dialog.dismiss();
            }
        });
                            
        builder.show();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // handle clicks on the right item
        int headers = l.getHeaderViewsCount();
        // Header rows come first, so their count is subtracted: with one header, row 3 opens list
        // item 2. A tap on the header gives a negative index and is ignored.
        if (position - headers >= 0) {
            BaseItem item = list.get(position - headers);
            // List types open a nested list, feed entries open a web view, everything else opens item
            // details.
            if (BaseItem.isList(item.type)) {
                ((MainActivity) getParent()).showList(item.key, item.title, item.type);
            } else if (item.type == DataAdapter.TYPE_RSS_ENTRY) {
                ((MainActivity) getParent()).showWebView(item.title, item.key);                
            } else {
                // show item details screen
                ((MainActivity) getParent()).showItem(item);
            }
        }
        
    }
    
    protected void setList(BaseItemList list) {
        this.list = list;
    }
    
    /**
     * Dialogs and data access use the parent activity when this one is hosted, and fall back to
     * this activity otherwise.
     */
    protected Context getContext() {
        Context context = null;
        if (getParent() != null) {
            context = getParent();
        } else {
            context = this;
        }
        return context;
    }
    
    public class DbListTask extends AsyncTask<Object, Void, BaseItemList> {
        DataAdapter dataAdapter = DataAdapter.getInstance(getContext());
        
        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }
        
        @Override
        protected BaseItemList doInBackground(Object... args) {
            // categoryKey, sort
            String searchArg = (String) args[0];
            Integer sort = (Integer) args[1];
            
            BaseItemList result = dataAdapter.getList(searchArg);
            // Sorting in doInBackground keeps that work off the main thread; args[1] must be a
            // boxed Integer or the cast above fails.
            result.sort(getContext(), sort);
            return result;
        }
        
        @Override
        protected void onPostExecute(BaseItemList result) {
            // On error the previous list stays in place.
            topBar.showProgress(false);
            if (result.error) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                result.sort(getContext(), sort);
                setList(result);
                // The list and the adapter share one BaseItemList, so sorting through the adapter
                // also reorders what onListItemClick indexes.
                setListAdapter(new ItemListAdapter(GenericListActivity.this, result));
            }
        }
    }
    
    /**
     * args[0] is the category key; getItineraries returns null until this task's result has been
     * stored.
     */
    public class DbItineraryTask extends AsyncTask<Object, Void, ArrayList<Itinerary>> {
        DataAdapter dataAdapter = DataAdapter.getInstance(getContext());
        
        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }
        
        @Override
        protected ArrayList<Itinerary> doInBackground(Object... args) {
            String catKey = (String) args[0];
            return dataAdapter.getItinerariesOfCategory(catKey);
        }
        
        @Override
        protected void onPostExecute(ArrayList<Itinerary> result) {
            setItineraries(result);
            topBar.showProgress(false);
        }
    }
    
    /**
     * Shows MainListCategory rows for list types and MainListItem rows for every other type.
     */
    public static class ItemListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private BaseItemList list;
        
        public ItemListAdapter(Context context, BaseItemList list) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }
        
        @Override
        public int getCount() {
            return list.size();
        }
        
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            // This must cover both values that getItemViewType returns, so ListView hands getView
            // only recycled views of the row's own type and the casts below hold.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Category rows and item rows are recycled apart
            return BaseItem.isList(list.get(position).type) ? 1 : 0;
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            int type = list.get(position).type;
            
            // A new row is built only when no recycled view is offered; in either case it is
            // refilled from the item.
            if (view == null) {
                if (BaseItem.isList(type)) {
                    view = new MainListCategory(inflater.getContext());
                } else {
                    view = new MainListItem(inflater.getContext());
                }
            }
            
            if (BaseItem.isList(type)) {
                ((MainListCategory) view).setItem(list.get(position));
            } else {
                ((MainListItem) view).setItem(list.get(position));
            }
            
            return view;
        }

        /**
         * Reorders the shared list in place and tells the ListView to redraw.
         */
        public void sort(int sortType) {
            list.sort(context, sortType);
            notifyDataSetChanged();
        }
    }
}
