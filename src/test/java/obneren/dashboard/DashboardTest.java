/*
 * Checks dashboard behaviour: opening an app whose permissions are missing, the app visibility
 * setting and the overlay-permission dialog. Apps without their permissions go through
 * PermissionCheckForCustomApps; tapAndAnswer follows the started intent, builds that screen and
 * feeds it the system's answer, granting the same permissions in the shadow application so later
 * checks agree. Each call to dashboard or overlayDialog builds a fresh DashboardTabs activity,
 * which is how restarts and a re-check of the overlay permission are simulated.
 */
package obneren.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obneren.Host;
import obneren.customapps.Dialer;
import obneren.customapps.MagnifierApp;
import obneren.customapps.MirrorApp;
import obneren.model.AppItem;
import obneren.util.AppSettings;
import obneren.util.PermissionCheckForCustomApps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /**
     * Builds, starts and resumes the dashboard, then runs its posted main-looper work so any
     * dialog it shows is attached.
     */
    static Activity dashboard() {
        Activity dashboard = Robolectric.buildActivity(DashboardTabs.class).setup().get();
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    /**
     * Taps the app on the dashboard, which must open the permission screen for the given permissions, and
     * answers the system's request with the given results.
     */
    private void tapAndAnswer(String app, String[] asked, int... results) throws Exception {
        // The tap must start the permission screen rather than the app; the screen is built from
        // that very intent.
        Intent ask = shadowOf(Host.openFromDashboard(app)).getNextStartedActivity();
        assertEquals(PermissionCheckForCustomApps.class.getName(), ask.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PermissionCheckForCustomApps.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        for (int i = 0; i < results.length; i++) {
            // Granting in the shadow application as well as reporting it in results keeps later
            // permission checks in step with the answer.
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(Host.app()).grantPermissions(asked[i]);
            }
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.run();
        // The screen finishes whatever the answer, and Host.run lets it open the app when all were
        // granted.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appWithoutItsPermissionOpensThePermissionScreenWhichOpensTheAppOnGrant() throws Exception {
        tapAndAnswer("Dialer", new String[]{Manifest.permission.CALL_PHONE}, PackageManager.PERMISSION_GRANTED);
        assertNotNull(Host.service(Dialer.class));
        assertNotNull(Host.top().findViewById(R.id.ph_number));
    }

    @Test
    public void appStaysClosedUnlessEveryPermissionIsGranted() throws Exception {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One of two permissions denied, then an empty answer for the other app, as when the
        // request is cancelled: neither app may open.
        tapAndAnswer("Mirror", asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        tapAndAnswer("Magnifier", asked);
        assertNull(Host.service(MirrorApp.class));
        assertNull(Host.service(MagnifierApp.class));
    }

    private CheckBox openVisibilityDialog(Activity dashboard) {
        ListView list = (ListView) dashboard.findViewById(R.id.floating_apps_list_view);
        // Clicks the settings icon of the first app row; executing pending transactions and idling
        // are needed before the dialog's view exists.
        list.getChildAt(0).findViewById(R.id.setting_im).performClick();
        dashboard.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        AppVisibilityDialogFragment dialog =
                (AppVisibilityDialogFragment) dashboard.getFragmentManager().findFragmentByTag("any");
        return (CheckBox) dialog.getView().findViewById(R.id.floating_check);
    }

    @Test
    public void visibilityDialogStoresWhetherTheAppShowsInTheGridAndARestartKeepsIt() {
        Activity dashboard = dashboard();
        // The stored key is "APP_VISIBILITY_" plus the first app's id.
        String key = "APP_VISIBILITY_" + ((AppItem) ((ListView) dashboard.findViewById(R.id.floating_apps_list_view))
                .getItemAtPosition(0)).getId();
        AppSettings settings = AppSettings.getInstance(Host.app());

        CheckBox box = openVisibilityDialog(dashboard);
        // An app starts visible, and unticking stores false at once.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(settings.getBoolean(key));

        // a second start must not write the first-start defaults again
        box = openVisibilityDialog(dashboard());
        assertFalse(box.isChecked());
        assertFalse(settings.getBoolean(key));
        box.performClick();
        assertTrue(settings.getBoolean(key));
    }

    /**
     * Builds a new dashboard each time and returns its overlay dialog, or null when the dashboard
     * did not show one.
     */
    private PermissionDialogs overlayDialog() {
        return (PermissionDialogs) ((AppCompatActivity) dashboard()).getSupportFragmentManager()
                .findFragmentByTag("AccessUsageActivity");
    }

    @Test
    public void overlayDialogOkOpensTheSystemPageAndCancelShowsTheToast() {
        overlayDialog().getView().findViewById(R.id.access_usuage_cancel).performClick();
        // Cancel shows the usage-permission error toast.
        assertEquals(Host.app().getString(R.string.usage_permission_error), ShadowToast.getTextOfLatestToast());

        PermissionDialogs dialog = overlayDialog();
        dialog.getView().findViewById(R.id.access_usuage_ok).performClick();
        // OK starts the system's overlay-permission page for a result.
        Intent page = shadowOf(dialog.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());

        // Once overlays are allowed, a new dashboard shows no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(overlayDialog());
    }

    @Test
    public void androidSixWithoutOverlayPermissionShowsTheDialogAndLeavesTheBubbleOff() {
        // SDK_INT is forced to 23 (Android 6); without the overlay permission the dialog shows and
        // the assistive touch status is not set to "1".
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        assertNotNull(overlayDialog());
        assertFalse("1".equals(AppSettings.getInstance(Host.app()).getString("ASSITIVE_TOUCH_STATUS")));
    }

    @Test
    public void overlayDialogRestoredInANewProcessOpensTheSystemPageOnOk() {
        Bundle state = new Bundle();
        // Saves the dashboard's state while the overlay dialog is showing, then destroys it.
        Robolectric.buildActivity(DashboardTabs.class).setup().pause().saveInstanceState(state).stop().destroy();
        // the new process starts with empty static fields; the permission was granted meanwhile
        ReflectionHelpers.setStaticField(PermissionDialogs.class, "listener", null);
        ShadowSettings.setCanDrawOverlays(true);
        // The fragment manager restores the dialog from the saved state even though the permission
        // is now granted, and its OK must still open the system page with no static listener set.
        AppCompatActivity dashboard = Robolectric.buildActivity(DashboardTabs.class).setup(state).get();
        ShadowLooper.idleMainLooper();
        ((PermissionDialogs) dashboard.getSupportFragmentManager().findFragmentByTag("AccessUsageActivity"))
                .getView().findViewById(R.id.access_usuage_ok).performClick();
        Intent page = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
    }
}
