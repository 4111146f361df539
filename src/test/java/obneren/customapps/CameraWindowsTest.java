package obneren.customapps;

import android.Manifest;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 Magnifier and J25 Mirror: camera, zoom, capture, save (issue 9 item 4: the picture's name). */
@RunWith(RobolectricTestRunner.class)
public class CameraWindowsTest {
    private final Camera.Parameters[] cameras = new Camera.Parameters[2];

    @Before
    public void setUp() throws Exception {
        Host.reset();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone with a back camera (0) and a front camera (1), both zooming up to 10
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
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
        Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
        assertEquals(facing, info.facing);

        ((SeekBar) window.findViewById(R.id.seek_zoom)).setProgress(4);
        assertEquals(4, cameras[ShadowCamera.getLastOpenedCameraId()].getZoom());

        window.findViewById(R.id.capture_image_button).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.image_retry_container).getVisibility());
        long before = System.currentTimeMillis() / 1000 * 1000;
        window.findViewById(R.id.save_image).performClick();
        long after = System.currentTimeMillis();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "assistant_touch");
        String[] saved = folder.list();
        assertEquals(1, saved.length);
        assertTrue(new File(folder, saved[0]).length() > 0);
        // the name tells the time of the capture, month and 24-hour clock included, to the second
        SimpleDateFormat name = new SimpleDateFormat("'image_'yyyy_MM_dd_HH_mm_ss'.png'", Locale.getDefault());
        boolean named = false;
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
}
