/*
 * Binds a list of AppItem entries to rows that show each app's icon and name, plus an action icon
 * that opens AppVisibilityDialogFragment for that app. Rows are recycled through a ViewHolder
 * stored in the row's tag. The dialog gets the app's id and name through its argument bundle.
 */
package obneren.dashboard;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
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

public class ObneRenAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppItem> items;
    private LayoutInflater inflater;
    private String TAG = "ObneRenAdapter";

    /**
     * The list is kept by reference, so getCount and getView read its current contents rather than
     * a snapshot.
     */
    public ObneRenAdapter(Context context, ArrayList<AppItem> items) {
        this.context = context;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        // The cast requires the context passed in to be an Activity; its fragment manager is the
        // one that shows the dialog.
        final FragmentManager fm = ((Activity) context).getFragmentManager();
        // A new row is inflated and its three views looked up once; a recycled row reuses the
        // holder saved in its tag.
        if (row == null) {
            viewHolder = new ViewHolder();
            row = inflater.inflate(R.layout.custom_app_list_single, null);
            viewHolder.settingsIcon = (ImageView) row.findViewById(R.id.settings_im);
            viewHolder.settingsText = (TextView) row.findViewById(R.id.tv_settings);
            viewHolder.actionIcon = (ImageView) row.findViewById(R.id.setting_im);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }
        viewHolder.settingsText.setText(items.get(position).getName());
        viewHolder.settingsIcon.setImageDrawable(items.get(position).getIcon());
        // The listener is replaced on every bind, so a recycled row's icon opens the dialog for
        // the position it now shows, not the one it first held.
        viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "Clicked..." +
                        items.get(position).getId());
                AppVisibilityDialogFragment newFragment = new AppVisibilityDialogFragment();
                newFragment.setStyle(DialogFragment.STYLE_NORMAL,R.style.CustomDialog);
                Bundle bdl = new Bundle();
                // The id and name are looked up from the list at click time and passed to the
                // dialog under these two keys.
                bdl.putInt("FLOATING_APP_ID",
                        items.get(position).getId());
                bdl.putString("FLOATING_APP_NAME", items.get(position).getName());
                newFragment.setArguments(bdl);
                newFragment.show(fm, "any");
            }
        });
            return row;
    }

    static class ViewHolder {
        ImageView settingsIcon, actionIcon;
        TextView settingsText;
    }
}
