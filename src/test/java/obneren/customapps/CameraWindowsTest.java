/*
 * Tests the Magnifier and Mirror windows on Robolectric's camera. setUp registers a back and a
 * front camera that each zoom up to 10, and the HeldCamera shadow lets a test make Camera.open
 * fail. zoomCaptureSave checks which camera a window opened and that the zoom seek bar reaches the
 * camera. It also checks that saving writes one non-empty picture under Pictures/assistant_touch,
 * named by the capture time. captureMinimizeAndReopen captures, minimizes and reopens with the
 * hold reversed; the retry tests then check that the picture is kept while the camera is held and
 * the preview returns once it is free.
 */
package obneren.customapps;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 Magnifier and J25 Mirror: camera, zoom, capture, save (issue 9 item 4: the picture's name). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraWindowsTest.HeldCamera.class)
public class CameraWindowsTest {
    /**
     * Parameters of the two cameras, indexed by camera id and filled in setUp, so a test can read
     * the zoom the window set.
     */
    private final Camera.Parameters[] cameras = new Camera.Parameters[2];

    /** Robolectric's camera, which can't be opened while another app holds it. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        /**
         * The flag is static because the shadowed open methods are static; setUp sets it back to
         * false so one test's hold does not carry into the next.
         */
        static boolean held;

        @Implementation
        protected static Camera open(int id) {
            // Throwing a RuntimeException matches how Camera.open reports a failed connection.
            if (held)
                throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }

        @Implementation
        protected static Camera open() {
            // Routing through open(int) makes the no-argument open obey the same hold.
            return open(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The storage permission and the mounted state are both needed for the save step to write
        // to external storage.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HeldCamera.held = false;
        // a phone with a back camera (0) and a front camera (1), both zooming up to 10
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Each camera's info is registered before the camera is opened, and the zoom settings
            // are made on the parameters read here.
            ShadowCamera.addCameraInfo(id, info);
            cameras[id] = Camera.open(id).getParameters();
            cameras[id].set("zoom-supported", "true");
            cameras[id].set("max-zoom", 10);
        }
    }

    /** Opens app, zooms to 4, captures and saves; checks the camera facing and the saved file. */
    private void zoomCaptureSave(String app, int facing) throws Exception {
        Host.openFromDashboard(app);
        View window = Host.top();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // setUp last opened camera 1, so for the Magnifier this check only passes if opening the
        // window opened camera 0 afterwards.
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        assertEquals(facing, info.facing);

        ((SeekBar) window.findViewById(R.id.seek_zoom)).setProgress(4);
        // Progress 4 on the seek bar is expected to reach the camera as zoom 4, out of a maximum
        // of 10.
        assertEquals(4, cameras[ShadowCamera.getLastOpenedCameraId()].getZoom());

        window.findViewById(R.id.capture_image_button).performClick();
        // After capture, the retry and save container is shown.
        assertEquals(View.VISIBLE, window.findViewById(R.id.image_retry_container).getVisibility());
        // `before` is floored to a whole second because the file name has second resolution. For
        // example, 12.700 s becomes 12.000 s, so the check below still matches a name stamped at
        // 12 s.
        long before = System.currentTimeMillis() / 1000 * 1000;
        window.findViewById(R.id.save_image).performClick();
        long after = System.currentTimeMillis();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "assistant_touch");
        String[] saved = folder.list();
        // Exactly one file is expected, so a leftover file or a double save fails here.
        assertEquals(1, saved.length);
        assertTrue(new File(folder, saved[0]).length() > 0);
        // the name tells the time of the capture, month and 24-hour clock included, to the second
        SimpleDateFormat name = new SimpleDateFormat("'image_'yyyy_MM_dd_HH_mm_ss'.png'", Locale.getDefault());
        boolean named = false;
        // Every whole second from `before` to `after` is tried, since the clock may tick during
        // the save. With before = 12.000 s and after = 13.050 s, names for 12 s and 13 s are both
        // accepted.
        for (long second = before; second <= after; second += 1000) {
            named |= saved[0].equals(name.format(new Date(second)));
        }
        assertTrue(saved[0], named);
        // back to the live preview
        assertEquals(View.VISIBLE, window.findViewById(R.id.seek_zoom).getVisibility());
    }

    @Test
    public void magnifierZoomsTheBackCameraAndSavesThePicture() throws Exception {
        zoomCaptureSave("Magnifier", Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Test
    public void mirrorZoomsTheFrontCameraAndSavesThePicture() throws Exception {
        zoomCaptureSave("Mirror", Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Opens app with the camera held elsewhere or not, captures, minimizes, and opens app again (which restores the
     * window and tries the camera again) with the camera's hold turned the other way.
     */
    private static View captureMinimizeAndReopen(String app, boolean heldAtOpening) throws Exception {
        HeldCamera.held = heldAtOpening;
        Host.openFromDashboard(app);
        View window = Host.top();
        window.findViewById(R.id.capture_image_button).performClick();
        Host.find(window, "\u2013").performClick();
        Host.run();
        // Ten milliseconds of looper time let delayed work from the minimize run before the hold
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The hold is reversed before reopening, so the restored window meets the opposite camera
        // state from the one it opened with.
        HeldCamera.held = !heldAtOpening;
        Host.openFromDashboard(app);
        return window;
    }

    @Test
    public void retryWhileTheCameraIsHeldElsewhereKeepsThePicture() throws Exception {
        for (String app : new String[]{"Magnifier", "Mirror"}) {
            View window = captureMinimizeAndReopen(app, false);
            // The camera was free at opening and is held at reopening, so this retry cannot get
            // the camera and the captured picture stays on screen.
            window.findViewById(R.id.retry_capture).performClick();
            assertTrue(app, window.findViewById(R.id.image_retry_container).isShown());

            // Once the camera is free again, a second retry returns to the live preview, which is
            // shown by the zoom bar.
            HeldCamera.held = false;
            window.findViewById(R.id.retry_capture).performClick();
            assertTrue(app, window.findViewById(R.id.seek_zoom).isShown());
        }
    }

    @Test
    public void aWindowOpenedWhileTheCameraIsHeldElsewhereWorksOnceItIsFree() throws Exception {
        for (String app : new String[]{"Magnifier", "Mirror"}) {
            // The window opened while the camera was held and was reopened with it free, so a
            // capture now works and shows the retry container.
            View window = captureMinimizeAndReopen(app, true);
            window.findViewById(R.id.capture_image_button).performClick();
            assertTrue(app, window.findViewById(R.id.image_retry_container).isShown());
        }
    }
}
