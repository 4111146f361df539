/*
 * Shows the device's contacts in a floating window. When its views are built, it registers a local
 * broadcast receiver for the "Stored_addresses" action and starts AccessContactsService; the
 * receiver later fills the ListView with the broadcast list sorted by name and hides the progress
 * bar. Tapping a row hides the list container and builds a ContactCardView for that contact on the
 * same content view, while the "all contacts" item from g(id) shows the list again and hides the
 * address layout. Size and position are read from default SharedPreferences under keys built from
 * the window id, and two other items from g(id) write the current values back under those same
 * keys. On close the receiver is unregistered and the frame's views are removed.
 */
package obneren.customapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.AccessContactsService;
import obneren.util.Contact;
import obneren.util.ContactCardView;
import obneren.util.ContactListAdapter;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class to display All contacts
 */
public class ContactsApp extends StandOutWindow implements AdapterView.OnItemClickListener {

    private String tag = "ContactsApp";
    private batman.android.moveit.a.a_2 windowHelper;
    /**
     * Set by each broadcast and stays null until one arrives. sortByName sorts it in place, so
     * this same list backs the adapter and the position lookup in onItemClick.
     */
    private ArrayList<Contact> addresses = null;
    private ListView contactsList;
    private ProgressBar progressBar;
    private Double windowWidth = 0.0;
    private Double windowHeight = 0.0;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout listContainer;
    private View contentView;
    private FrameLayout container;
    private int windowId;
    private RelativeLayout addressLayout;
    /**
     * Kept so d(...) can unregister this same instance on close; it stays null if view creation
     * failed before registration.
     */
    private StoredAddressReceiver receiver;

    /**
     * @param addressArrayList arraylist of stored addressArrayList for sorting them
     * @return arraylist of addressArrayList sorted alphabatically
     */
    private static ArrayList<Contact> sortByName(ArrayList<Contact> addressArrayList) {
        // Sorts the passed list in place and returns that same list, so the caller's list is
        // reordered too. Names are lowercased with the default locale before comparing, so "bob"
        // sorts before "Carol". If getName() or the comparison throws, for example on a null name,
        // that pair counts as equal.
        Collections.sort(addressArrayList, new Comparator() {
            public int compareByName(Contact app1, Contact app2) {
                try {
                    return app1.getName().toLowerCase().compareTo(app2.getName().toLowerCase());
                } catch (Exception e) {
                }
                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((Contact) o1, (Contact) o2);
            }
        });
        return addressArrayList;
    }

    /**
     * @param id - window id
     * @return list of drop-down action items of the window
     */
    @Override
    public List<StandOutWindow.a_2> g(final int id) {
        // The items are returned in the order all contacts, save size, save position, not in the
        // order they are built below.
        List<StandOutWindow.a_2> items = new ArrayList<StandOutWindow.a_2>();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both save runnables share this one editor, and each applies its own pair of puts.
        final SharedPreferences.Editor edit = prefs.edit();

        Runnable saveSize = new Runnable() {
            @Override
            public void run() {
                // These keys are the ones the layout method a(int, b_2) reads, so the saved width
                // and height replace the 80% defaults the next time the window is laid out. Values
                // are read from q(id) when the item runs, not when the list is built.
                edit.putInt("window_w_" + id, q(id).getLayoutParams().width);
                edit.putInt("window_h_" + id, q(id).getLayoutParams().height);
                edit.apply();
            }
        };

        Runnable savePosition = new Runnable() {
            @Override
            public void run() {
                // Same scheme for position: on later layouts the saved x and y replace the
                // defaults of 30 and 60.
                edit.putInt("window_x_" + id, q(id).getLayoutParams().x);
                edit.putInt("window_y_" + id, q(id).getLayoutParams().y);
                edit.apply();
            }
        };

        Runnable allContacts = new Runnable() {
            @Override
            public void run() {
                // Reverses onItemClick: the list container comes back and the address layout is
                // hidden.
                listContainer.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
            }
        };

        StandOutWindow.a_2 item = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_size), saveSize);
        StandOutWindow.a_2 item2 = new StandOutWindow.a_2(R.drawable.ic_add_black_24dp,
                getString(R.string.save_position), savePosition);

        StandOutWindow.a_2 item3 = new StandOutWindow.a_2(R.drawable.ic_contacts_black_24dp,
                getString(R.string.all_contacts), allContacts);

        items.add(item3);
        items.add(item);
        items.add(item2);
        return items;
    }

    /**
     * @return title of window
     */
    @Override
    public String a() {
        return getString(R.string.contacts);
    }

    /**
     * @return icon of the window
     */
    @Override
    public int b() {
        return R.drawable.ic_contacts_black_24dp;
    }

    /**
     * @return flags of the window
     */
    @Override
    public int a(int id) {
        return super.a(id)
                | batman.android.moveit.a.b_2.f
                | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l
                | batman.android.moveit.a.b_2.a;
    }

    /**
     * @param id the window's id
     * @return layout parameters to be attached to window
     */
    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        // Screen size is read again on every layout, so the defaults follow the current display
        // metrics. For a 1080 x 1920 screen the defaults are 864 x 1536 at (30, 60), each
        // truncated by intValue(). Any value saved through the items from g(id) wins over these.
        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        windowWidth = screenWidth * 0.8;
        windowHeight = screenHeight * 0.8;

        int finalWidth = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int finalHeight = prefs.getInt("window_h_" + id, windowHeight.intValue());

        int finalX = prefs.getInt("window_x_" + id, 30);
        int finalY = prefs.getInt("window_y_" + id, 60);

        Logger.debug(tag, "final X :" + finalX);
        Logger.debug(tag, "final Y :" + finalY);

        return new StandOutWindow.b_2(id, finalWidth, finalHeight, finalX, finalY);
    }

    /**
     * @param id         - window's id
     * @param frameLayout - window's root frame layout
     */
    @Override
    public void a(int id, FrameLayout frameLayout) {
        // A failure while inflating or wiring views is only logged. Fields assigned after the
        // failing step, receiver included, stay unset, and d(...) checks them for null.
        try {
            windowId = id;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because frameLayout is passed as the root, the layout is attached to it and the root
            // itself is returned, so the lookups below search inside frameLayout.
            contentView = inflater.inflate(R.layout.contacts_app, frameLayout);

            container = frameLayout;
            contactsList = (ListView) contentView.findViewById(R.id.contacts_list);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
            listContainer = (RelativeLayout) contentView.findViewById(R.id.list_container);
            addressLayout = (RelativeLayout) contentView.findViewById(R.id.address_layout);

            windowHelper = batman.android.moveit.a.a_2.a();
            // Has to come after the list and progress bar are looked up, because the receiver
            // writes to both of them.
            registerAddressReceiver();
            contactsList.setOnItemClickListener(this);
            WindowTagHelper.register(this, tag);
        } catch (Exception ex) {
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    /**
     * Stops the contacts list reaching this window and clears its views before closing it.
     *
     * @param id the window's id
     * @param window the window's parameters
     */
    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // The receiver and container can both be null if view creation failed partway. Exceptions
        // are logged here so that super.d(...) still runs.
        try {
            if (receiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            if (container != null)
                container.removeAllViews();
        } catch (Exception ex) {
            Logger.error(tag, "onClose Exp: " + ex);
        }
        return super.d(id, window);
    }

    /**
     * Shrinks the window down to an icon-sized view.
     */
    @Override
    public void h(int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 params = window.a();
        params.a(true, id, R.drawable.ic_contacts_black_24dp);
        params.b(1.0f, 1.0f).b(0, 0).a();
        // The second round of changes runs 10 ms later on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 params = window.a();
                float alpha = windowHelper.f(id);
                // Values from windowHelper.f(id) above 1.0 are capped at 1.0; lower values pass
                // through unchanged.
                alpha = alpha > 1.0f ? 1.0f : alpha;
                params.a(1.0f, alpha);
                // getDimension returns pixels as a float, which the int cast truncates; the same
                // size is used for both arguments.
                params.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }


    /**
     * Registered for the "Stored_addresses" action and reads the list from an extra with the same
     * name. LocalBroadcastManager delivers it on the main thread, so it can touch the views
     * directly.
     */
    private class StoredAddressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.debug(tag, "All ContactsApp received.");
                if (intent != null) {
                    // If the extra is missing, addresses becomes null, the sort throws, and the
                    // empty catch swallows the exception, leaving the progress bar visible.
                    addresses = intent.getParcelableArrayListExtra("Stored_addresses");
                    // Every broadcast replaces the adapter with a new one built over the freshly
                    // sorted list.
                    ContactListAdapter contactListAdapter = new ContactListAdapter(ContactsApp.this, sortByName(addresses));
                    contactsList.setAdapter(contactListAdapter);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Register Receiver for getting addressArrayList
     */
    private void registerAddressReceiver() {
        // The receiver is registered before the service is started, so it is already listening
        // when the service's broadcast is sent.
        IntentFilter intentFilter = new IntentFilter("Stored_addresses");
        receiver = new StoredAddressReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        Intent mServiceIntent = new Intent(this, AccessContactsService.class);
        startService(mServiceIntent);
        Logger.debug(tag, "Calling AccessContactsService");
    }

    /**
     * List item click callback
     * @param parent - parent adapterView
     * @param view - view clicked
     * @param position - click position
     * @param id - item id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(tag, "podition :" + position);
        Logger.debug(tag, "id :" + id);
        // Only the list container is hidden here; the "all contacts" item from g(id) brings it
        // back.
        listContainer.setVisibility(View.GONE);
        // position indexes addresses directly, which holds because the adapter was built over this
        // same sorted list. The card is not kept in a field.
        ContactCardView contactCardView = new ContactCardView(ContactsApp.this, contentView, addresses.get(position));
    }
}
