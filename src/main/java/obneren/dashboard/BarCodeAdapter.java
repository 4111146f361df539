/*
 * Fills a list view with one row per BarCodeRecord, showing a serial number, the record's result
 * and its time. Each row is inflated once and its three text views are kept in a ViewHolder stored
 * as the row's tag. A recycled row is then refilled without looking its views up again.
 */
package obneren.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.batman.obneren.R;

import obneren.model.BarCodeRecord;

import java.util.ArrayList;

public class BarCodeAdapter extends BaseAdapter {
    private String tag="BarCodeListAdapter";
    private Context context;
    private ArrayList<BarCodeRecord> items;
    private LayoutInflater inflater;

    public BarCodeAdapter(Context context, ArrayList<BarCodeRecord> items) {
        this.context = context;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }
    static class ViewHolder{
        TextView serialNo,barCodeResult,timeView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder = null;
        // A null view means the list has no recycled row to offer; any other view was built here
        // before and carries its holder as its tag.
        if (row == null) {

            holder = new ViewHolder();
            row = inflater.inflate(R.layout.bar_code_list_adapter, null);
            holder.serialNo = (TextView) row.findViewById(R.id.serial_no);
            holder.barCodeResult=(TextView)row.findViewById(R.id.bar_code_result);
            holder.timeView=(TextView)row.findViewById(R.id.tv_time);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }


        // Serial numbers count from 1, so position 0 shows "1" and position 9 shows "10".
        holder.serialNo.setText(String.valueOf(i+1));
        holder.barCodeResult.setText(items.get(i).getResult());
        holder.timeView.setText(items.get(i).getTime());




        return row;
    }
}
