/*
 * Builds the list of built-in tools shown on the dashboard and sends each tap to the matching tool
 * class. onCreateView inflates floating_apps_list, stores the host activity as context and finds
 * the ListView, then calls populateAppList, which needs both. populateAppList creates the AppItem
 * entries, fills the ListView through an ObneRenAdapter and installs a click listener. The
 * listener maps the tapped item's name to a tool class. Tools that need runtime permissions check
 * them first on Android 6.0 and later. If any permission is missing, the permission names and the
 * item id go to PermissionCheckForCustomApps, and the class is not passed to StandOutWindow.a.
 */
package obneren.dashboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.bubble.FloatingBubbleNew;
import obneren.customapps.AllNotesList;
import obneren.customapps.AllVoiceRecords;
import obneren.customapps.BarCodeScanner;
import obneren.customapps.BatteryApp;
import obneren.customapps.BrowserApp;
import obneren.customapps.Calculator;
import obneren.customapps.Compass;
import obneren.customapps.ContactsApp;
import obneren.customapps.Dialer;
import obneren.customapps.FaceBookApp;
import obneren.customapps.FlashLightApp;
import obneren.customapps.GoogleImageSearch;
import obneren.customapps.GoogleSearch;
import obneren.customapps.GoogleTranslator;
import obneren.customapps.LauncherApp;
import obneren.customapps.MagnifierApp;
import obneren.customapps.MirrorApp;
import obneren.customapps.OtpReader;
import obneren.customapps.PdfReader;
import obneren.customapps.StopwatchApp;
import obneren.customapps.SystemInfo;
import obneren.customapps.TimerApp;
import obneren.customapps.TwitterApp;
import obneren.customapps.WikiSearch;
import obneren.customapps.YoutubeApp;
import obneren.model.AppItem;
import obneren.util.Constants;
import obneren.util.PermissionCheckForCustomApps;

import java.util.ArrayList;

public class DashboardFragment extends android.support.v4.app.Fragment{

    /**
     * Set from getActivity() in onCreateView. Every resource lookup, permission check and launch
     * in this class goes through it.
     */
    private Context context;
    /**
     * Id and name of the last tapped item. They are written at the start of each click and read
     * within that same click.
     */
    private int selectedId;
    private String selectedName;
    private ArrayList<AppItem> items;
    private ListView listView;
    /**
     * Written true when the Mirror row is tapped and false for Magnifier. In both cases this
     * happens before the permission check.
     */
    private boolean mirrorMode = false;

    /**
     * Creates 27 AppItems with ids 1 to 27, adds 25 of them to the list and wires up the ListView.
     * It must run after context and listView are set, as onCreateView does. Each id is what a tap
     * passes on, so changing one changes what StandOutWindow.a and the permission activity
     * receive.
     */
    private void populateAppList() {
        // Each AppItem takes an id, a display name read from string resources and a drawable. The
        // name, not the id, later decides which tool opens.
        AppItem youtube = new AppItem(1, context.getResources()
                .getString(R.string.youtube),
                ContextCompat.getDrawable(context, R.drawable.icons8_youtube));

        AppItem compass = new AppItem(2, context.getResources()
                .getString(R.string.compass),
                ContextCompat.getDrawable(context, R.drawable.ic_compass_black_24dp));

        AppItem notes = new AppItem(3, context.getResources()
                .getString(R.string.notes),
                ContextCompat.getDrawable(context, R.drawable.ic_event_note_black_24dp));

        AppItem barcodeScanner = new AppItem(4, context.getResources()
                .getString(R.string.barcode),
                ContextCompat.getDrawable(context, R.drawable.barcode_scanner));

        AppItem timer = new AppItem(5, context.getResources()
                .getString(R.string.timer),
                ContextCompat.getDrawable(context, R.drawable.ic_timer_black_24dp));

        AppItem stopWatch = new AppItem(6, context.getResources()
                .getString(R.string.stop_watch),
                ContextCompat.getDrawable(context, R.drawable.ic_schedule_black_24dp));

        AppItem systemInfo = new AppItem(7, context.getResources()
                .getString(R.string.system_info),
                ContextCompat.getDrawable(context, R.drawable.ic_settings_white_24dp));

        AppItem voiceRecorder = new AppItem(8, context.getResources()
                .getString(R.string.recorder),
                ContextCompat.getDrawable(context, R.drawable.ic_keyboard_voice_black_24dp));

        AppItem calculator = new AppItem(9, context.getResources()
                .getString(R.string.calculator),
                ContextCompat.getDrawable(context, R.drawable.ic_calculator_black_24dp));

        // googleImages and googleSearch share the icons8_google drawable and differ only in id and
        // name.
        AppItem googleImages = new AppItem(10, context.getResources()
                .getString(R.string.google_images),
                ContextCompat.getDrawable(context, R.drawable.icons8_google));

        AppItem wikiSearch = new AppItem(11, context.getResources()
                .getString(R.string.wiki_search),
                ContextCompat.getDrawable(context, R.drawable.icons8_wikipedia));

        AppItem facebook = new AppItem(12, context.getResources()
                .getString(R.string.facebook),
                ContextCompat.getDrawable(context, R.drawable.facebook));

        AppItem googleSearch = new AppItem(13, context.getResources()
                .getString(R.string.google_search),
                ContextCompat.getDrawable(context, R.drawable.icons8_google));

        AppItem googleTranslator = new AppItem(14, context.getResources()
                .getString(R.string.google_translator),
                ContextCompat.getDrawable(context, R.drawable.ic_g_translate_black_24dp));

        AppItem twitter = new AppItem(15, context.getResources()
                .getString(R.string.twitter),
                ContextCompat.getDrawable(context, R.drawable.twitter));

        AppItem browser = new AppItem(16, context.getResources()
                .getString(R.string.browser),
                ContextCompat.getDrawable(context, R.drawable.browser));

        AppItem magnifier = new AppItem(17, context.getResources()
                .getString(R.string.magnifier),
                ContextCompat.getDrawable(context, R.drawable.magnifier));

        AppItem mirror = new AppItem(18, context.getResources()
                .getString(R.string.mirror),
                ContextCompat.getDrawable(context, R.drawable.ic_face_black_24dp));

        AppItem battery = new AppItem(19, context.getResources()
                .getString(R.string.battery_percentage),
                ContextCompat.getDrawable(context, R.drawable.ic_battery_unknown_black_24dp));

        AppItem flashLight = new AppItem(20, context.getResources()
                .getString(R.string.flash_light),
                ContextCompat.getDrawable(context, R.drawable.ic_flash_on_black_24dp));

        AppItem pdf = new AppItem(21, context.getResources()
                .getString(R.string.pdf_reader),
                ContextCompat.getDrawable(context, R.drawable.ic_picture_as_pdf_black_24dp));

        AppItem otpReader = new AppItem(22, context.getResources()
                .getString(R.string.otp_reader),
                ContextCompat.getDrawable(context, R.drawable.ic_fiber_pin_black_24dp));

        // Ids 23 and 24 are what the permission activity receives for Dialer and Contacts when
        // their permissions are missing.
        AppItem dialer = new AppItem(23, context.getResources()
                .getString(R.string.dialer),
                ContextCompat.getDrawable(context, R.drawable.ic_call_white_24dp));

        AppItem contacts = new AppItem(24, context.getResources()
                .getString(R.string.contacts),
                ContextCompat.getDrawable(context, R.drawable.ic_contacts_black_24dp));

        AppItem launcher = new AppItem(25, context.getResources()
                .getString(R.string.launcher),
                ContextCompat.getDrawable(context, R.drawable.ic_apps_black_24dp));

        // allNotes uses id 26 with the same notes string and drawable as id 3, so the two look
        // identical. Its tap reaches the Notes case only if that string reads exactly "Notes".
        AppItem allNotes = new AppItem(26, context.getResources()
                .getString(R.string.notes),
                ContextCompat.getDrawable(context, R.drawable.ic_event_note_black_24dp));

        AppItem newNote = new AppItem(27, context.getResources()
                .getString(R.string.notes),
                ContextCompat.getDrawable(context, R.drawable.ic_event_note_black_24dp));

        // Rows appear in the order added here, which is alphabetical by English name. So row 0 is
        // the barcode scanner with id 4, row 14 is mirror with id 18, and row 24 is YouTube with
        // id 1.
        this.items = new ArrayList<>();
        items.add(barcodeScanner);
        items.add(battery);
        items.add(browser);
        items.add(calculator);
        items.add(compass);
        items.add(contacts);
        items.add(dialer);
        items.add(facebook);
        items.add(flashLight);
        items.add(googleImages);
        items.add(googleSearch);
        items.add(googleTranslator);
        items.add(launcher);
        items.add(magnifier);
        items.add(mirror);
        items.add(allNotes);
        items.add(otpReader);
        items.add(pdf);
        items.add(stopWatch);
        items.add(systemInfo);
        items.add(timer);
        items.add(twitter);
        items.add(voiceRecorder);
        items.add(wikiSearch);
        items.add(youtube);

        // The adapter is final so the anonymous click listener can read it. The items passed here
        // are the same list the field holds.
        final ObneRenAdapter adapter = new ObneRenAdapter(context, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter at the tapped position and cast, so the
                // adapter must return an AppItem there.
                AppItem item = (AppItem) adapter.getItem(position);
                selectedId = item.getId();
                selectedName = item.getName();
                // Dispatch compares the display name against fixed English strings, and there is
                // no default branch. A string resource that matches no case makes the tap do
                // nothing. A null name throws NullPointerException, as a switch on a String does.
                switch (selectedName) {

                    // Cases that need no permission pass the tool class, the selected id and true
                    // straight to StandOutWindow.a.
                    case "Youtube":
                        StandOutWindow.a(context, YoutubeApp.class, selectedId, true);
                        break;

                    case "Stop Watch":

                        StandOutWindow.a(context, StopwatchApp.class, selectedId, true);
                        break;

                    // The braces give this case its own scope, so its permissions array cannot
                    // clash with the one declared in the unbraced Mirror case below.
                    case "Dialer": {
                        String[] permissions = new String[]{
                                Manifest.permission.CALL_PHONE
                        };
                        // Runtime checks run only from API 23, where checkSelfPermission exists.
                        // On older versions the tool class is passed on directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When CALL_PHONE is missing, FloatingBubbleNew.hide is called first.
                            // PermissionCheckForCustomApps is then started with the permission
                            // names under "permissions" and the item id under
                            // Constants.APP_ID_KEY. The return skips StandOutWindow.a for this
                            // tap.
                            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return;
                            }
                        }

                        StandOutWindow.a(context, Dialer.class, selectedId, true);
                        break;
                    }

                    // Same pattern as Dialer, gated on READ_CONTACTS.
                    case "Contacts": {
                        String[] permissions = new String[]{
                                Manifest.permission.READ_CONTACTS
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return;
                            }
                        }

                        StandOutWindow.a(context, ContactsApp.class, selectedId, true);
                        break;
                    }

                    // Without braces, permissions stays in scope for every later case of this
                    // switch. That is why Magnifier and OTP Reader declare arrays with different
                    // names.
                    case "Mirror":
                        // mirrorMode changes before the permission check, so it is set even when
                        // the tap ends in the permission activity.
                        mirrorMode = true;
                        String[] permissions = new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If either permission is missing, both names are sent together in one
                            // launch of the permission activity.
                            if ((context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                return;
                            }
                        }
                        // Reached only when both permissions are granted or the device is below
                        // API 23.
                        StandOutWindow.a(context, MirrorApp.class, selectedId, true);

                        break;
                    // Checks the same camera and storage pair as Mirror, and sets mirrorMode back
                    // to false.
                    case "Magnifier":
                        mirrorMode = false;
                        String[] magnifierPermissions = new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", magnifierPermissions);
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        StandOutWindow.a(context, MagnifierApp.class, selectedId, true);
                        break;

                    case "Google Search":
                        StandOutWindow.a(context, GoogleSearch.class, selectedId, true);
                        break;
                    case "Google Images":
                        StandOutWindow.a(context, GoogleImageSearch.class, selectedId, true);
                        break;
                    case "Wiki search":
                        StandOutWindow.a(context, WikiSearch.class, selectedId, true);
                        break;
                    case "Facebook":
                        StandOutWindow.a(context, FaceBookApp.class, selectedId, true);
                        break;

                    // Of the listed items, only allNotes carries the notes string, so a match here
                    // passes id 26 along with AllNotesList.
                    case "Notes": {
                        StandOutWindow.a(context, AllNotesList.class, selectedId, true);
                        break;
                    }

                    case "Calculator":
                        StandOutWindow.a(context, Calculator.class, selectedId, true);
                        break;

                    // Needs CAMERA only, so the one-element array is built inline rather than
                    // named.
                    case "Barcode Scanner": {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", new String[]{Manifest.permission.CAMERA});
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        StandOutWindow.a(context, BarCodeScanner.class, selectedId, true);
                        break;
                    }

                    case "Compass":
                        StandOutWindow.a(context, Compass.class, selectedId, true);
                        break;

                    case "Google Translator":
                        StandOutWindow.a(context, GoogleTranslator.class, selectedId, true);
                        break;

                    case "Twitter":
                        StandOutWindow.a(context, TwitterApp.class, selectedId, true);
                        break;

                    case "Browser":
                        StandOutWindow.a(context, BrowserApp.class, selectedId, true);
                        break;

                    case "Battery Percentage":
                        StandOutWindow.a(context, BatteryApp.class, selectedId, true);
                        break;

                    case "Flash light":
                        StandOutWindow.a(context, FlashLightApp.class, selectedId, true);
                        break;

                    // Needs WRITE_EXTERNAL_STORAGE only, and otherwise follows the same flow as
                    // Dialer.
                    case "Pdf Reader": {
                        String[] pdfPermission = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", pdfPermission);
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        StandOutWindow.a(context, PdfReader.class, selectedId, true);
                        break;
                    }

                    case "System Info":
                        StandOutWindow.a(context, SystemInfo.class, selectedId, true);
                        break;

                    case "Timer":
                        StandOutWindow.a(context, TimerApp.class, selectedId, true);
                        break;

                    case "Launcher":
                        StandOutWindow.a(context, LauncherApp.class, selectedId, true);
                        break;

                    // Unbraced like Mirror, so its array is named permission to avoid clashing
                    // with permissions, which is still in scope.
                    case "OTP Reader":
                        String[] permission = new String[]{
                                Manifest.permission.READ_SMS
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (context.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                                FloatingBubbleNew.hide(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permission);
                                intent.putExtra(Constants.APP_ID_KEY, selectedId);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        // Reached once READ_SMS is granted or on devices below API 23.
                        StandOutWindow.a(context, OtpReader.class, selectedId, true);
                        break;

                    // Needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. When both are granted,
                    // the class passed on is AllVoiceRecords.
                    case "Voice Recorder": {
                        String[] permiss = new String[]{
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if ((context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                                    || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                FloatingBubbleNew.hide(context);
                                Intent permissionCheckIntent = new Intent(context, PermissionCheckForCustomApps.class);
                                permissionCheckIntent.putExtra("permissions", permiss);
                                permissionCheckIntent.putExtra(Constants.APP_ID_KEY, selectedId);
                                permissionCheckIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(permissionCheckIntent);
                                return;
                            }
                        }
                        StandOutWindow.a(context, AllVoiceRecords.class, selectedId, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Inflating with attachToRoot set to false leaves adding the view to the fragment machinery.
     * context and listView are assigned before populateAppList, which reads both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.floating_apps_list, container, false);

        // getActivity() returns the host activity while the view is being created, and that
        // activity serves as the context for all later calls.
        context = getActivity();

        // If floating_apps_list_view is absent from the layout, findViewById returns null and
        // populateAppList fails at setAdapter.
        listView = (ListView) rootView.findViewById(R.id.floating_apps_list_view);

        populateAppList();

        return rootView;
    }

}
