/*
 * Adapts a list of file name strings into numbered rows. Each row shows a 1-based serial number
 * and the file name. Rows are inflated once and recycled through a view holder kept in the row's
 * tag.
 */
package obneren.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.batman.obneren.R;

import java.util.ArrayList;

public class PdfListAdapter extends BaseAdapter {

    private String logTag = "PdfListAdapter";

    private ArrayList<String> fileNames;
    private LayoutInflater inflater;
    private Context context;

    public PdfListAdapter(Context context, ArrayList<String> fileNames) {
        this.context=context;
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fileNames = fileNames;
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every position, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PdfViewHolder viewHolder;
        View row;

        // A new row caches its two text views in a holder stored as the tag, and recycled rows
        // reuse them.
        if (convertView == null) {
            viewHolder= new PdfViewHolder();
            row = inflater.inflate(R.layout.pdf_list_single, null);
            viewHolder.serialNumberView = (TextView) row.findViewById(R.id.serial_number);
            viewHolder.pdfNameView = (TextView) row.findViewById(R.id.pdf_name);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (PdfViewHolder) row.getTag();
        }

        // Positions are zero-based, so the first row, at position 0, shows "1".
        viewHolder.serialNumberView.setText(String.valueOf(position+1));
        viewHolder.pdfNameView.setText(fileNames.get(position));

        return row;
    }

    static class PdfViewHolder {
        TextView serialNumberView, pdfNameView;
    }
}
