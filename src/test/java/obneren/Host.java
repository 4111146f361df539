/*
 * Stands in for the parts of Android that the tests need and that Robolectric does not run on its
 * own. reset clears static singletons and flags between tests. run drains the started and stopped
 * service queues that the shadow application records, creating each service class once and sending
 * later starts to the same controller. The remaining methods read the running services and the
 * overlay views of the shadow window manager, or act on them as a user would.
 */
package obneren;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obneren.bubble.FloatingBubbleNew;
import obneren.dashboard.DashboardTabs;
import obneren.model.AppItem;
import obneren.util.AppSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the tests: starts the services the app asks for (one instance per class, as
 * Android does), stops the ones that stop, and finds the app's overlay windows.
 */
public final class Host {
    /**
     * One controller per service class; its entry is removed and its service destroyed as soon as
     * the service stops.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows with every start command and is not reset between tests, so each start in a run gets
     * its own id.
     */
    private static int startId;

    private Host() {
    }

    /** Forgets the process-wide state of the previous test (Robolectric gives each test a new application). */
    public static void reset() throws Exception {
        services.clear();
        // Both classes keep their singleton in a static field named instance; left set, it would
        // carry an object bound to the previous test's application into the next test.
        for (Class<?> cls : new Class<?>[]{AppSettings.class, FloatingBubbleNew.class}) {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppSettings.bubbleEnabled = false;
        AppSettings.finishDashboard = false;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs every service start and stop the app has asked for, in order, then idles the main looper. */
    public static void run() throws Exception {
        Application app = app();
        boolean work = true;
        // A start or stop can queue more starts and stops, so the loop repeats until one full pass
        // finds nothing to do.
        while (work) {
            work = false;
            ShadowLooper.idleMainLooper();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                work = true;
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                // withIntent hands the newest intent to the existing instance, so a second start
                // of a running service reaches onStartCommand, not onCreate.
                controller.withIntent(intent).startCommand(0, ++startId);
                ShadowLooper.idleMainLooper();
                // A service that calls stopSelf during its start command is destroyed here at
                // once.
                stopIf(cls, shadowOf(controller.get()).isStoppedBySelf());
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                work = true;
                stopIf(Class.forName(intent.getComponent().getClassName()), true);
            }
            // The keys are copied first because stopIf removes entries during the loop; this pass
            // catches services that stopped themselves after their start command returned.
            for (Class<?> cls : services.keySet().toArray(new Class<?>[0])) {
                if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                    work = true;
                    stopIf(cls, true);
                }
            }
        }
    }

    private static void stopIf(Class<?> cls, boolean stopped) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (stopped && controller != null) {
            services.remove(cls);
            controller.destroy();
        }
    }

    /** @return the running instance of the service cls, or null */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : cls.cast(controller.get());
    }

    /** @return the views the app has on the screen as overlay windows, bottom first */
    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Application.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** @return the window on top of the screen */
    public static View top() {
        List<View> windows = windows();
        // Throws IndexOutOfBoundsException when no window is shown.
        return windows.get(windows.size() - 1);
    }

    /** @return the first view under view showing text (a title-bar control, a menu row) */
    public static View find(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when nothing under view shows the text.
        return found.get(0);
    }

    /** Picks item from the drop-down menu of window. */
    public static void menu(View window, String item) throws Exception {
        // Opens the drop-down through the window's menu control, then picks the item from the
        // menu, which is now the top window.
        find(window, "\u2261").performClick();
        find(top(), item).performClick();
        run();
    }

    /** Launches the dashboard and taps the app named name in its list, as a user does. */
    public static Activity openFromDashboard(String name) throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardTabs.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) dashboard.findViewById(com.batman.obneren.R.id.floating_apps_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppItem) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                run();
                return dashboard;
            }
        }
        throw new AssertionError("no app " + name);
    }
}
