/*
 * Shows installed apps as icon-and-label rows and reuses row views through a holder stored in each
 * row's tag. The list is read on every call, so edits to it appear after notifyDataSetChanged.
 */
package obneren.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.batman.obneren.R;

import java.util.ArrayList;

/**
 * Shows one app a row with its icon and label, in the order of the given list, which is kept by
 * reference.
 */
public class AppListAdapter extends BaseAdapter {

    private ArrayList<AppInfo> apps;
    private LayoutInflater inflater;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; hasStableIds keeps BaseAdapter's
        // false, so the list does not rely on them.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppViewHolder viewHolder;
        View row;

        // A new row is inflated only when no recycled one is offered, and its holder goes into the
        // tag so later reuse skips the view lookups.
        if (convertView == null) {
            viewHolder = new AppViewHolder();
            // Inflated with a null parent, so the layout params of the row's root are not applied.
            row = inflater.inflate(R.layout.app_list_single, null);
            viewHolder.iconView = (ImageView) row.findViewById(R.id.app_icon);
            viewHolder.labelView = (TextView) row.findViewById(R.id.app_label);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            // A recycled row here is one this method built, so its tag holds an AppViewHolder.
            viewHolder = (AppViewHolder) row.getTag();
        }

        AppInfo app = apps.get(position);
        viewHolder.iconView.setImageDrawable(app.getIcon());
        viewHolder.labelView.setText(app.getLabel());

        return row;
    }

    static class AppViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
