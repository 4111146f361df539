/*
 * Installs fake packages into Robolectric's package manager, some with a main launcher activity
 * and some without. It then opens the launcher window and checks the list that window builds and
 * what a tap on a row starts. AsyncTask work is made to run on the test's thread, so the list is
 * complete by the time the window is returned.
 */
package obneren.customapps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    /** Runs the window's AsyncTask work in turn, on the test's thread. */
    static final Executor IN_TURN = new Executor() {
        @Override
        public void execute(Runnable work) {
            work.run();
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Set before any window opens, so work the window hands to AsyncTask finishes inside
        // openFromDashboard.
        ShadowPausedAsyncTask.overrideExecutor(IN_TURN);
    }

    private static void install(String packageName, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label the list shows without needing a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        pm.installPackage(info);
        // Only a launchable package gets an activity matching ACTION_MAIN with CATEGORY_LAUNCHER,
        // so a package without one stays installed but is not listed.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void listsLaunchableAppsByLabelAndTapStartsOneAndMinimizes() throws Exception {
        install("com.example.zebra", "zebra", true);
        install("com.example.alpha", "Alpha", true);
        install("com.example.hidden", "Hidden", false);
        install("com.example.beta", "Beta", true);
        Host.openFromDashboard("Launcher");
        View window = Host.top();
        ListView list = (ListView) window.findViewById(R.id.launcher_list);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.app_label)).getText().toString());
        }
        // The rows are sorted by label, the hidden package is left out, and the app under test
        // appears among them as ObneRen.
        assertEquals(Arrays.asList("Alpha", "Beta", "ObneRen", "zebra"), labels);
        // The progress view is gone once loading has finished.
        assertEquals(View.GONE, window.findViewById(R.id.progress).getVisibility());

        // In that order, row 1 is Beta.
        shadowOf(list).performItemClick(1);
        // 10 ms pass first so the work posted by the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), started.getComponent());
        int icon = (int) Host.app().getResources().getDimension(R.dimen.size35dp);
        // After starting the app, the window is minimized to a size35dp square.
        assertEquals(icon, window.getLayoutParams().width);
        assertEquals(icon, window.getLayoutParams().height);
    }

    @Test
    public void tappingAnAppDisabledSinceTheListLoadedStartsNothing() throws Exception {
        install("com.example.alpha", "Alpha", true);
        Host.openFromDashboard("Launcher");
        ListView list = (ListView) Host.top().findViewById(R.id.launcher_list);
        // The app is disabled after the list is built, so its row is still there to tap.
        Host.app().getPackageManager().setApplicationEnabledSetting("com.example.alpha",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
