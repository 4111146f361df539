/*
 * Shows a full-screen system overlay window with a grid of the mini apps the user has switched on,
 * and opens the tapped one through StandOutWindow. init must run first, because it stores the
 * context, settings and bubble controller that the other methods read. show then adds a
 * touch-catching KeyAwareLayout to the WindowManager, inflates the grid into it, loads ads, fills
 * the grid from loadCustomApps and applies the saved background. A tap outside the grid, the back
 * key, the close button and every grid choice all end in hide. hide removes the window, tells the
 * bubble controller (or FloatingBubbleNew) and drops the view references. All state lives in
 * static fields shared by every call.
 */
package obneren.overlay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import obneren.bubble.BubbleController;
import obneren.bubble.FloatingBubbleNew;
import obneren.model.AppItem;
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
import obneren.customapps.GridAdapter;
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
import obneren.util.AdManager;
import obneren.util.AppSettings;
import obneren.util.Logger;
import obneren.util.PermissionCheckForCustomApps;

import java.util.ArrayList;

/**
 * Manages the full screen overlay that shows the grid of custom floating apps.
 */

public final class CustomAppsOverlay {
    private static String logTag = "FloatingIcons";
    /**
     * Set only by init and read by every method, so it stays null until init has run.
     */
    private static Context context;
    private AdManager adHelper = null;
    /**
     * Full-screen root added to the window manager. It is null whenever no overlay is attached,
     * and hide removes it only when it is non-null.
     */
    private static KeyAwareLayout touchView;
    /**
     * Cleared by clearReferences, so hide fetches it again when it is null.
     */
    private static WindowManager windowManager;
    /**
     * Same object as touchView once show has inflated the layout, because inflate with a root
     * returns that root.
     */
    private static View rootView;
    private static GridView gridView;
    private static GridAdapter adapter;
    private static RelativeLayout gridContainer;
    private static AppSettings settings;
    private static InterstitialAd interstitialAd;
    /**
     * Written by loadAds. When true, the interstitial was created and is shown on every grid tap;
     * when false, the banner is shown instead.
     */
    private static boolean adsLoaded;
    /**
     * Only the apps whose visibility setting is on, rebuilt by each loadCustomApps call; it backs
     * the grid adapter.
     */
    private static ArrayList<AppItem> customApps;
    /**
     * Told when the overlay closes; when it is null, hide falls back to the static
     * FloatingBubbleNew.onIconsClosed.
     */
    private static BubbleController bubbleListener;
    private static LinearLayout closeButton;

    /**
     * All members are static, so the class is never instantiated.
     */
    private CustomAppsOverlay() {}

    /**
     * initialize touch view parameters
     */

    public static void show() {
        // Builds and shows the overlay. Any exception is logged and not rethrown, so callers get
        // no signal that showing failed.
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // The type and the not-focusable flag given here are both replaced below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams
                    (WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSPARENT);

            // The window type depends on the API level. Up to M (23) it is TYPE_TOAST, from O (26)
            // it is TYPE_APPLICATION_OVERLAY, and levels 24 and 25 fall to TYPE_PRIORITY_PHONE.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            }

            // Clearing FLAG_NOT_FOCUSABLE lets the window take key focus, so KeyAwareLayout
            // receives the back key instead of the app underneath.
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.dimAmount = 0.0f;
            params.gravity = Gravity.CENTER;
            // The back key closes the overlay just as an outside tap does.
            touchView = new KeyAwareLayout(context, new KeyAwareLayout.OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    hide();
                }
            });
            // Any touch that reaches touchView itself, and is not consumed by a child such as a
            // grid item or the close button, closes the overlay. Returning true consumes it.
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hide();
                    return true;
                }
            });

            windowManager.addView(touchView, params);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with touchView as root attaches the layout to it. The findViewById calls
            // below search those inflated children.
            rootView = inflater.inflate(R.layout.new_icons_layout, touchView);
            // Must come after the inflate, because the banner branch of loadAds looks up its view
            // through rootView.
            loadAds();

            gridContainer = (RelativeLayout) rootView.findViewById(R.id.new_grid_container);

            gridView = (GridView) rootView.findViewById(R.id.custom_apps_grid);
            closeButton = (LinearLayout) rootView.findViewById(R.id.cross_close);
            // Must run before the adapter is built, since it assigns the customApps list the
            // adapter shows.
            loadCustomApps();

            adapter = new GridAdapter(context, customApps);
            gridView.setAdapter(adapter);


            // The close button removes the window itself and then calls hide. With touchView
            // already null, hide skips removal and only notifies the controller and clears
            // references.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (windowManager != null) {
                        windowManager.removeView(touchView);
                        // Already removed; keeps hide() from removing it a second time
                        touchView = null;
                    }
                    hide();
                }
            });
            // A tap maps the item's display name to an index, then the index to a window class.
            // Some classes first need runtime permissions.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                    // A null item leaves the name empty and appId at -1. That matches no case, so
                    // the default branch just hides.
                    AppItem item = (AppItem) adapter.getItem(position);

                    String appName = "";
                    int appId = -1;

                    if (item != null) {
                        appId = item.getId();
                        appName = item.getName();
                    }
                    // The interstitial is shown before the chosen app opens, even when a
                    // permission request follows instead.
                    if (adsLoaded) {
                        interstitialAd.show();
                    }

                    Class tempClass = null;


                    int index = -1;

                    // The names are compared as exact fixed strings, while loadCustomApps takes
                    // the names from string resources. A name that matches none of them leaves
                    // index at -1, and the overlay closes without opening anything.
                    switch (appName) {
                        case "Youtube":
                            index = 0;
                            break;
                        case "Compass":
                            index = 1;
                            break;
                        case "Barcode Scanner":
                            index = 2;
                            break;
                        case "Timer":
                            index = 3;
                            break;
                        case "Stop Watch":
                            index = 4;
                            break;
                        case "System Info":
                            index = 5;
                            break;
                        case "Voice Recorder":
                            index = 6;
                            break;
                        case "Calculator":
                            index = 7;
                            break;
                        case "Google Images":
                            index = 8;
                            break;
                        case "Wiki search":
                            index = 9;
                            break;
                        case "Facebook":
                            index = 10;
                            break;
                        case "Google Search":
                            index = 11;
                            break;
                        case "Google Translator":
                            index = 12;
                            break;
                        case "Twitter":
                            index = 13;
                            break;
                        case "Browser":
                            index = 14;
                            break;
                        case "Magnifier":
                            index = 15;
                            break;
                        case "Mirror":
                            index = 16;
                            break;
                        case "Battery Percentage":
                            index = 17;
                            break;
                        case "Flash light":
                            index = 18;
                            break;
                        case "Pdf Reader":
                            index = 19;
                            break;
                        case "OTP Reader":
                            index = 20;
                            break;
                        case "Dialer":
                            index = 21;
                            break;
                        case "Contacts":
                            index = 22;
                            break;
                        case "Launcher":
                            index = 23;
                            break;
                        case "Notes":
                            index = 24;
                            break;


                    }

                    // Cases 2, 6, 15, 16, 19, 20, 21 and 22 check runtime permissions before
                    // choosing a class; the other cases pick the class directly.
                    switch (index) {
                        case 0:
                            tempClass = YoutubeApp.class;
                            break;

                        case 1:
                            tempClass = Compass.class;
                            break;

                        case 2:


                            // The scanner needs the camera. If it is missing on API 23+, the
                            // controller is told, PermissionCheckForCustomApps starts with the
                            // permission list and app id, and the overlay closes.
                            String[] permissions = {Manifest.permission.CAMERA};

                            // Before API 23 permissions are granted at install, so this request
                            // branch is skipped and the scanner opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {

                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                // Starting an activity from a context that is not an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                // Returning skips StandOutWindow.a(), so this tap never opens
                                // the window.
                                hide();
                                return;

                            }
                            tempClass = BarCodeScanner.class;

                            break;


                        case 3:
                            tempClass = TimerApp.class;
                            break;
                        case 4:
                            tempClass = StopwatchApp.class;
                            break;
                        case 5:

                            tempClass = SystemInfo.class;

                            break;
                        case 6:


                            // hasPermissions fails if either permission is missing. So with audio
                            // granted but storage denied, both permissions are still passed to the
                            // request screen.
                            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {

                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }

                            tempClass = AllVoiceRecords.class;


                            break;
                        case 7:
                            tempClass = Calculator.class;
                            break;
                        case 8:
                            tempClass = GoogleImageSearch.class;
                            break;
                        case 9:
                            tempClass = WikiSearch.class;
                            break;
                        case 10:
                            tempClass = FaceBookApp.class;
                            break;
                        case 11:
                            tempClass = GoogleSearch.class;
                            break;
                        case 12:
                            tempClass = GoogleTranslator.class;
                            break;

                        case 13:
                            tempClass = TwitterApp.class;
                            break;

                        case 14:
                            tempClass = BrowserApp.class;
                            break;
                        case 15:

                            // The magnifier uses the same camera-plus-storage check as the mirror
                            // below.
                            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {
                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }
                            tempClass = MagnifierApp.class;
                            break;
                        case 16:
                            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {
                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }
                            tempClass = MirrorApp.class;
                            break;
                        case 17:
                            tempClass = BatteryApp.class;
                            break;
                        case 18:
                            tempClass = FlashLightApp.class;
                            break;
                        case 19:

                            // The PDF reader is gated only on storage write access.
                            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {

                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }


                            tempClass = PdfReader.class;
                            break;

                        case 20:

                            // The OTP reader needs SMS read access before it opens.
                            permissions = new String[]{Manifest.permission.READ_SMS};

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {

                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }


                            tempClass = OtpReader.class;
                            break;

                        case 21:

                            // The dialer needs the call permission before it opens.
                            permissions = new String[]{Manifest.permission.CALL_PHONE};

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(permissions)) {

                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }


                            tempClass = Dialer.class;
                            break;
                        case 22:
                            permissions = new String[]{Manifest.permission.READ_CONTACTS};

                            // Here the single permission is checked directly instead of through
                            // hasPermissions. For a one-element array the result is the same.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {

                                FloatingBubbleNew.onPermissionRequested(context);
                                Intent intent = new Intent(context, PermissionCheckForCustomApps.class);
                                intent.putExtra("permissions", permissions);
                                intent.putExtra(obneren.util.Constants.INTENT_EXTRA_APP_ID, appId);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);

                                hide();
                                return;

                            }

                            tempClass = ContactsApp.class;
                            break;
                        case 23:
                            tempClass = LauncherApp.class;
                            break;
                        case 24:
                            tempClass = AllNotesList.class;
                            break;
                        // Index -1, from an empty or unmatched name, lands here and only closes
                        // the overlay.
                        default:
                            hide();
                            return;
                    }


                    // Reached only after a case has set tempClass. It passes the context, the
                    // class and the app id, and the overlay then closes.
                    StandOutWindow.a(context, tempClass, appId, true);
                    hide();

                }
            });

            // Applied last, once gridContainer has been found in the inflated layout.
            applyBackground();

        } catch (Exception e) {
            // Any failure above ends here. The overlay may stay partly built until hide runs.
            Logger.error(logTag, "createTouchView exp" + e);
        }
    }


    // Save Context into the class
    public static void init(Context context1, BubbleController controller, AppSettings appSettings) {
        // Must be called before show, hasPermissions or loadCustomApps, because all of them read
        // the stored context.
        context = context1;
        settings = appSettings;
        bubbleListener = controller;
    }


    // Check if multiple permissions are given
    public static boolean hasPermissions(String[] permissions) {

        // Returns true below API 23 and for an empty array. Otherwise it stops at the first
        // permission not granted. For example, {CAMERA, WRITE_EXTERNAL_STORAGE} with only the
        // camera granted returns false on the second entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Clear all references to the touch view.
    public static void clearReferences() {
        // Run at the end of hide. The next show gets a fresh window manager and views.
        touchView = null;
        windowManager = null;
        rootView = null;
    }

    public static void loadCustomApps() {
        // This replaces the settings object passed to init with the instance from
        // AppSettings.getInstance.
        settings = AppSettings.getInstance(context);

        // Each id is both the suffix of that app's visibility key and the appId passed on when the
        // app is tapped.
        AppItem youtube = new AppItem(1, context.getResources().getString(R.string.youtube),
                ContextCompat.getDrawable(context, R.drawable.icons8_youtube));

        AppItem compass = new AppItem(2, context.getResources().getString(R.string.compass),
                ContextCompat.getDrawable(context, R.drawable.ic_compass_black_24dp));

        AppItem barcode = new AppItem(4, context.getResources().getString(R.string.barcode),
                ContextCompat.getDrawable(context, R.drawable.barcode_scanner));
        AppItem timer = new AppItem(5, context.getResources().getString(R.string.timer),
                ContextCompat.getDrawable(context, R.drawable.ic_timer_black_24dp));

        AppItem stopWatch = new AppItem(6, context.getResources().getString(R.string.stop_watch),
                ContextCompat.getDrawable(context, R.drawable.ic_schedule_black_24dp));

        AppItem systemInfo = new AppItem(7, context.getResources().getString(R.string.system_info),
                ContextCompat.getDrawable(context, R.drawable.ic_settings_white_24dp));

        AppItem recorder = new AppItem(8, context.getResources().getString(R.string.recorder),
                ContextCompat.getDrawable(context, R.drawable.ic_keyboard_voice_black_24dp));

        AppItem calculator = new AppItem(9, context.getResources().getString(R.string.calculator),
                ContextCompat.getDrawable(context, R.drawable.ic_calculator_black_24dp));

        AppItem googleImages = new AppItem(10, context.getResources().getString(R.string.google_images),
                ContextCompat.getDrawable(context, R.drawable.icons8_google));

        AppItem wikiSearch = new AppItem(11, context.getResources().getString(R.string.wiki_search),
                ContextCompat.getDrawable(context, R.drawable.icons8_wikipedia));

        AppItem facebook = new AppItem(12, context.getResources().getString(R.string.facebook),
                ContextCompat.getDrawable(context, R.drawable.facebook));

        AppItem googleSearch = new AppItem(13, context.getResources().getString(R.string.google_search),
                ContextCompat.getDrawable(context, R.drawable.icons8_google));

        AppItem googleTranslator = new AppItem(14, context.getResources().getString(R.string.google_translator),
                ContextCompat.getDrawable(context, R.drawable.ic_g_translate_black_24dp));

        AppItem twitter = new AppItem(15, context.getResources().getString(R.string.twitter),
                ContextCompat.getDrawable(context, R.drawable.twitter));

        AppItem browser = new AppItem(16, context.getResources().getString(R.string.browser),
                ContextCompat.getDrawable(context, R.drawable.browser));

        AppItem magnifier = new AppItem(17, context.getResources().getString(R.string.magnifier),
                ContextCompat.getDrawable(context, R.drawable.magnifier));

        AppItem mirror = new AppItem(18, context.getResources().getString(R.string.mirror),
                ContextCompat.getDrawable(context, R.drawable.ic_face_black_24dp));

        AppItem batteryPercentage = new AppItem(19, context.getResources().getString(R.string.battery_percentage),
                ContextCompat.getDrawable(context, R.drawable.ic_battery_unknown_black_24dp));

        AppItem flashLight = new AppItem(20, context.getResources().getString(R.string.flash_light),
                ContextCompat.getDrawable(context, R.drawable.ic_flash_on_black_24dp));

        AppItem pdfReader = new AppItem(21, context.getResources().getString(R.string.pdf_reader),
                ContextCompat.getDrawable(context, R.drawable.ic_picture_as_pdf_black_24dp));

        AppItem otpReader = new AppItem(22, context.getResources().getString(R.string.otp_reader),
                ContextCompat.getDrawable(context, R.drawable.ic_fiber_pin_black_24dp));

        AppItem dialer = new AppItem(23, context.getResources().getString(R.string.dialer),
                ContextCompat.getDrawable(context, R.drawable.ic_call_white_24dp));

        AppItem contacts = new AppItem(24, context.getResources().getString(R.string.contacts),
                ContextCompat.getDrawable(context, R.drawable.ic_contacts_black_24dp));

        AppItem launcher = new AppItem(25, context.getResources().getString(R.string.launcher),
                ContextCompat.getDrawable(context, R.drawable.ic_apps_black_24dp));

        AppItem notes = new AppItem(26, context.getResources().getString(R.string.notes),
                ContextCompat.getDrawable(context, R.drawable.ic_event_note_black_24dp));


        // The add order fixes the grid order. It follows the English names alphabetically, for
        // example Twitter, then Voice Recorder, then Wiki search.
        ArrayList<AppItem> allApps = new ArrayList<>();

        allApps.add(barcode);
        allApps.add(batteryPercentage);
        allApps.add(browser);
        allApps.add(calculator);
        allApps.add(compass);
        allApps.add(contacts);
        allApps.add(dialer);
        allApps.add(facebook);
        allApps.add(flashLight);
        allApps.add(googleImages);
        allApps.add(googleSearch);
        allApps.add(googleTranslator);
        allApps.add(launcher);
        allApps.add(magnifier);
        allApps.add(mirror);
        allApps.add(notes);
        allApps.add(otpReader);
        allApps.add(pdfReader);
        allApps.add(stopWatch);
        allApps.add(systemInfo);
        allApps.add(timer);
        allApps.add(twitter);
        allApps.add(recorder);
        allApps.add(wikiSearch);
        allApps.add(youtube);


        // A new list on every call, so apps turned off since the last show disappear. The key for
        // the magnifier, for example, is "APP_VISIBILITY_17".
        customApps = new ArrayList<>();
        for (AppItem appItem : allApps) {

            if (settings.getBoolean
                    ("APP_VISIBILITY_" + appItem.getId())) {
                customApps.add(appItem);
            }
            // Logged for every app, whether it is visible or not.
            Logger.debug(logTag, "customApp Visibility" + appItem.getName());
        }

    }

    /**
     * Remove the touch view
     */
    private static void hide() {
        // Can run more than once for one overlay. Later calls find touchView null and skip
        // removal, but still notify the controller.
        try {
            // clearReferences nulls the manager on every close, so it is fetched again here.
            if (windowManager == null)
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (touchView != null) {
                windowManager.removeView(touchView);
                touchView = null;
            }
            if (bubbleListener != null) {
                bubbleListener.onIconsClosed();
            } else {
                FloatingBubbleNew.onIconsClosed();
            }
            // Clears the manager and the views, so the next show starts from scratch.
            clearReferences();

        } catch (Exception e) {
            Logger.error(logTag, "showTouchView exp" + e);
        }
    }


    /**
     * Retrieve background color and alpha value from the settings and apply to the background
     */
    private static void applyBackground() {
        try {
            // Both values come from the saved settings. The color is applied as a packed ARGB int.
            int color = settings.getInt("BACK_COLOR_VALUE");
            float alpha = settings.getFloat("BACK_ALPHA_VALUE");
            gridContainer.setBackgroundColor(color);
            // View alpha also fades every child of the container, including the grid icons, not
            // just the background.
            gridContainer.setAlpha(alpha);
        } catch (Exception e) {
            Logger.error(logTag, "setBackGroundColor exp" + e);
        }
    }

    private static void loadAds() {

        // Debug builds skip ads entirely, and adsLoaded keeps its previous value, which is false
        // at first.
        if (Logger.DEBUG) return;

        try {

            AdManager adManager = AdManager.getInstance();
            // The manager's decision selects exactly one ad form: the interstitial when true, the
            // banner when false.
            adsLoaded = adManager.shouldShowInterstitial(context);
            adManager.refresh(context);

            if (adsLoaded) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getString(R.string.main_fullscreen_ad_id));
                interstitialAd.loadAd(new AdRequest.Builder().build());
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The banner view is found through rootView, which is why show calls this only
                // after inflating.
                AdView bannerAd = (AdView) rootView.findViewById(R.id.banner_ad_main);
                bannerAd.loadAd(adRequest);
                bannerAd.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            Logger.error(logTag, "loadBannerAd exp" + e);
        }


    }

}
