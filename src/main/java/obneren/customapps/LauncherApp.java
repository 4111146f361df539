/*
 * Shows a floating window listing every installed app that has a launch intent, sorted by label,
 * and starts the app the user taps. a(int, FrameLayout) inflates the list and runs AppLoader,
 * which collects the apps on a worker thread and fills the list through AppListAdapter on the main
 * thread. onItemClick indexes the shared apps list by row position, so it relies on that list
 * being the one sorted for display. Size and position come from default shared preferences under
 * "window_*_<id>" keys.
 */
package obneren.customapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.AppInfo;
import obneren.util.AppListAdapter;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LauncherApp extends StandOutWindow implements AdapterView.OnItemClickListener {


    private View rootView;

    private String tag = "LauncherApp";

    private FrameLayout container;

    private int screenWidth, screenHeight;

    /**
     * Fetched lazily, both by loadApps on the worker thread and by onItemClick.
     */
    private PackageManager packageManager = null;

    /**
     * Replaced on each loadApps run; after showApps it holds the displayed order.
     */
    private ArrayList<AppInfo> apps;

    private ListView appList;

    private ProgressBar progressBar;

    private Double defaultWidth = 0D;

    private Double defaultHeight = 0D;

    private batman.android.moveit.a.a_2 scaleHelper;

    /**
     * The id passed to a(int, FrameLayout), kept so onItemClick can pass it to h.
     */
    private int windowId;

    /**
     * Sorts the given list in place by lower-cased label and returns the same object: "beta",
     * "Alpha", "zeta" become "Alpha", "beta", "zeta". If reading a label throws, for example on a
     * null label, the pair counts as equal instead of aborting the sort.
     */
    private static ArrayList<AppInfo> sortByLabel(ArrayList<AppInfo> apps) {

        Collections.sort(apps, new Comparator<AppInfo>() {

            @Override
            public int compare(AppInfo arg0, AppInfo arg1) {

                try {
                    return arg0.getLabel().toLowerCase().compareTo(arg1.getLabel().toLowerCase());
                } catch (Exception ex) {
                    return 0;
                }
            }
        });

        return apps;
    }

    @Override
    public String a() {
        return getString(R.string.launcher);
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults are 80 % of each side: a screen 1440 px wide gives a width of 1152.
        defaultWidth = screenWidth * 0.8;
        defaultHeight = screenHeight * 0.8;

        int w = preferences.getInt("window_w_" + id, defaultWidth.intValue());
        int h = preferences.getInt("window_h_" + id, defaultHeight.intValue());

        int x = preferences.getInt("window_x_" + id, 30);
        int y = preferences.getInt("window_y_" + id, 60);

        // Logs the position that will be used, whether saved or default.
        Logger.debug(tag, "final X :" + x);
        Logger.debug(tag, "final Y :" + y);

        return new StandOutWindow.b_2(id, w, h, x, y);
    }

    @Override
    public int b() {
        return R.drawable.ic_apps_black_24dp;
    }

    @Override
    public int a(int id) {
        // ORs four b_2 constants onto the superclass value for this id.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public void a(final int id, FrameLayout frame) {

        try {
            windowId = id;
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            rootView = layoutInflater.inflate(R.layout.launcher_app, frame);
            // Kept so d can clear the frame's children later.
            container = frame;
            appList = (ListView) rootView.findViewById(R.id.launcher_list);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

            scaleHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);

            // Loading runs in the background while the progress bar shows. The click listener is
            // set right after, but rows only appear once onPostExecute sets the adapter.
            new AppLoader().execute();
            appList.setOnItemClickListener(this);

        } catch (Exception ex) {
            Logger.error(tag, "createTouchView Exception: " + ex);
        }
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {

        try {

            // container stays null if a(int, FrameLayout) never reached its assignment, and the
            // guard skips the clear in that case.
            if (container != null) {
                container.removeAllViews();
            }
        } catch (Exception ex) {
            Logger.error(tag, "onClose Exp: " + ex);
        }

        // Returns false in every path, even after a logged exception.
        return false;
    }


    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 builder = window.a();
        builder.a(true, id, R.drawable.ic_apps_black_24dp);
        builder.b(1F, 1F).b(0, 0).a();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 editor = window.a();
                // A factor above 1 is capped: 1.2 gives 1, while 0.8 stays 0.8.
                float scaleFactor = scaleHelper.f(id);
                editor.a(1F, scaleFactor > 1 ? 1F : scaleFactor);
                editor.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

        Logger.debug(tag, "app Name :" + apps.get(position).getLabel());

        if (packageManager == null)
            packageManager = getPackageManager();

        // Runs h on the stored window id before the app is started.
        h(windowId);
        String packageName = apps.get(position).getPackageName();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // None when the app was uninstalled or disabled since the list was loaded.
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * AsyncTask whose doInBackground calls loadApps off the main thread and whose onPostExecute
     * passes the result to showApps on it.
     */
    private class AppLoader extends AsyncTask<Integer, Integer, ArrayList<AppInfo>> {


        protected void showApps(ArrayList<AppInfo> results) {
            // results is the same list that loadApps stored in apps, so sorting it also reorders
            // apps to match the row positions onItemClick receives.
            AppListAdapter adapter = new AppListAdapter(LauncherApp.this, sortByLabel(results));
            progressBar.setVisibility(View.GONE);
            appList.setAdapter(adapter);
        }


        protected ArrayList<AppInfo> loadApps(Integer... nothing) {

            if (packageManager == null)
                packageManager = getPackageManager();

            apps = new ArrayList<>();
            AppInfo appInfo;

            // GET_META_DATA asks the package manager to include each app's meta-data in the
            // returned entries.
            List<ApplicationInfo> installedAppList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo info : installedAppList) {
                String packageName = info.packageName;
                // Packages with no launch intent are left out, so each listed entry had one at
                // load time.
                Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);

                if (appIntent != null) {  // if app have launch intent

                    appInfo = new AppInfo(packageManager.getApplicationLabel(info).toString(), packageName,
                            -1, packageManager.getApplicationIcon(info));
                    apps.add(appInfo);
                }
            }

            return apps;
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Integer... nothing) {
            return loadApps(nothing);
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> result) {
            showApps(result);
        }
    }
}
