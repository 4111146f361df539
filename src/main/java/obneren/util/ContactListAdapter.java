/*
 * Adapts a list of Contact objects to rows that show their names. The list is read on every call,
 * not copied, so changes to it appear once the adapter is told its data changed.
 */
package obneren.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.batman.obneren.R;

import java.util.ArrayList;

/**
 * Shows one contact name a row, in the order of the given list, which is kept by reference.
 */
public class ContactListAdapter extends BaseAdapter {

    private ArrayList<Contact> contacts;
    private LayoutInflater inflater;

    public ContactListAdapter(Context context, ArrayList<Contact> contacts) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContactViewHolder viewHolder;
        View row;

        // A new row is inflated and its name view looked up once; a recycled row reuses the holder
        // kept in its tag, which saves the findViewById call.
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            row = inflater.inflate(R.layout.contact_list_single, null);
            viewHolder.nameView = (TextView) row.findViewById(R.id.contact_name);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (ContactViewHolder) row.getTag();
        }

        // A contact with a null name shows as an empty row.
        viewHolder.nameView.setText(contacts.get(position).getName());

        return row;
    }

    static class ContactViewHolder {
        TextView nameView;
    }
}
