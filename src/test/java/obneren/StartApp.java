/*
 * Starts whichever activity the manifest marks as the launcher, lets its main looper run, and
 * prints the application class, the activity class, every tab title and every app name in the
 * list. The assertion holds only when there are exactly two tabs and the list has at least one
 * app.
 */
package obneren;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.batman.obneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obneren.model.AppItem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the app as Android does, under Robolectric, and prints
 * what the screen shows. Fails when the dashboard does not come up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The launcher activity comes from the package manager instead of being named, so the test
        // follows any change to the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Idling runs the work the activity posted during setup, so the tabs and the list are
        // filled before they are read.
        shadowOf(screen.getMainLooper()).idle();
        System.out.println("activity: " + screen.getClass().getName());

        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        ListView apps = (ListView) screen.findViewById(R.id.floating_apps_list_view);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            System.out.println("app: " + ((AppItem) apps.getAdapter().getItem(i)).getName());
        }
        // If the tab layout or the list is absent, findViewById returns null and the test stops
        // earlier with a NullPointerException.
        assertTrue(tabs.getTabCount() == 2 && apps.getAdapter().getCount() > 0);
    }
}
