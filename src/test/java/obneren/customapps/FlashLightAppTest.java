/*
 * Registers a flash feature and a camera with id 0, then opens the flash light window. It checks
 * that the torch starts on and that each tap on the container flips both the torch and its
 * background.
 */
package obneren.customapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.batman.obneren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import obneren.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashLightAppTest {

    @Test
    public void tapsSwitchTheTorchOnAndOff() throws Exception {
        Host.reset();
        // The feature and the camera are set up before the window opens, because the torch mode is
        // asserted straight after opening.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) Host.app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Host.openFromDashboard("Flash light");
        View light = Host.top().findViewById(R.id.flash_container);

        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.flash_back, shadowOf(light.getBackground()).getCreatedFromResId());
        light.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // While off, the background is a plain white ColorDrawable rather than the flash_back
        // drawable.
        assertEquals(Host.app().getColor(R.color.white), ((ColorDrawable) light.getBackground()).getColor());
        light.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
    }
}
