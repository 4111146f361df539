/*
 * Supplies one grid cell per AppItem in the list given to the constructor, showing that item's
 * icon and name. Cells are inflated from layout_grid_single once and then reused. Each new cell
 * keeps its two child views in an AppViewHolder stored as the view tag, so a recycled cell skips
 * the findViewById lookups. The list is kept by reference and is not copied.
 */
package obneren.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.batman.obneren.R;

import obneren.model.AppItem;
import obneren.util.Logger;

import java.util.ArrayList;

public class AppGridAdapter extends BaseAdapter {
    private ArrayList<AppItem> items;
    LayoutInflater inflater = null;
    private Context context;
    private String tag = "LayoutAdapter";

    public AppGridAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View grid = convertView;
        AppViewHolder holder = new AppViewHolder();
        // A null convertView means there is no cell to recycle, so one is inflated and its holder
        // attached. Otherwise the holder saved on the recycled cell is read back.
        if (convertView == null) {
            grid = inflater.inflate(R.layout.layout_grid_single, null);
            holder.title = (TextView) grid.findViewById(R.id.adapter_grid_text);
            holder.icon = (ImageView) grid.findViewById(R.id.adapter_grid_image);
            grid.setTag(holder);
        }else{
            holder = (AppViewHolder) grid.getTag();
        }
        AppItem item = items.get(position);
        Logger.log(tag, "touchItem1 position " + position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getName());

        return grid;
    }

    /**
     * Holds the title and icon views found once when the cell is first inflated.
     */
    static class AppViewHolder{
      TextView title;
      ImageView icon;
    }
}
