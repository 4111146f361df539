/*
 * Feeds a list of AppItem objects into a grid, turning each entry into a recycled cell view that
 * shows the item's icon and name.
 */
package obneren.customapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.batman.obneren.R;

import obneren.model.AppItem;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    private ArrayList<AppItem> items;

    /**
     * The list is kept by reference, not copied, so getCount and getView always read whatever the
     * caller's list holds at that moment.
     */
    public GridAdapter(Context context, ArrayList<AppItem> listItems) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = listItems;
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

        View v = convertView;
        ViewHolder holder;

        // A null convertView means no cell can be reused, so one is inflated and its two child
        // views are looked up once; reused cells carry that lookup in their tag, skipping
        // findViewById.
        if (convertView == null) {

            holder = new ViewHolder();
            v = inflater.inflate(R.layout.grid_single, null);

            holder.text = (TextView) v.findViewById(R.id.grid_text);
            holder.image = (ImageView) v.findViewById(R.id.grid_image);

            v.setTag(holder);

        } else
            holder = (ViewHolder) v.getTag();

        // Reused cells are overwritten here with this position's icon and name, or they would keep
        // showing the item they held before.
        AppItem item = items.get(position);
        holder.image.setImageDrawable(item.getIcon());
        holder.text.setText(item.getName());
        return v;
    }

    /**
     * Caches the text and image views of one grid cell and is stored as that cell's tag.
     */
    static class ViewHolder {
        TextView text;
        ImageView image;


    }

}
