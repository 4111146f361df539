/*
 * Turns the device torch into a floating window. Inflating the content switches the torch on, each
 * tap on the container toggles it, and d(int, b_2) switches it off before deferring to the base
 * class if it is still lit. toggleFlash keeps the on/off state in fields instead of querying
 * hardware: on API 23 and later a non-null cameraManager means lit, below that a non-null camera.
 * The container background mirrors that state, flash_back when lit and white when off. Size
 * defaults, the delayed update in h(int) and the debounced call in j(int) follow the same pattern
 * as the other windows.
 */
package obneren.customapps;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class FlashLightApp extends StandOutWindow {
    private View rootView;
    private ImageView flashImage;
    private String tag = "FlashLightApp";
    private Double windowWidth=0.0, windowHeight=0.0;
    private CameraManager cameraManager = null;
    private Camera.Parameters cameraParams = null;
    private Camera camera = null;
    private String cameraId = null;
    private int screenHeight, screenWidth;
    private Handler handler = null;
    private Runnable pendingRunnable;
    private int windowId;
    private batman.android.moveit.a.a_2 sizeTracker;
    private RelativeLayout flashContainer;

    // Switches the torch on or off; uses the torch mode API on 23+ and the old camera API below.
    private final void toggleFlash() {

        try {
            // Without a flash the user only sees a toast, and no state field changes.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A null manager is the off state: the service is fetched, the first camera id
                    // is used, and the torch is switched on. If the id list is empty, the index
                    // throws and the outer catch logs it.
                    if (cameraManager == null) {
                        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                        try {
                            cameraId = cameraManager.getCameraIdList()[0];
                            cameraManager.setTorchMode(cameraId, true);
                            flashContainer.setBackgroundResource(R.drawable.flash_back);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if(cameraManager!=null){
                            try {
                                cameraId = cameraManager.getCameraIdList()[0];
                                cameraManager.setTorchMode(cameraId, false);
                                flashContainer.setBackgroundResource(R.color.white);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            } finally {
                                // Clearing the manager in finally means the next call takes the
                                // turn-on branch even if switching off threw.
                                cameraManager = null;
                            }
                        }

                    }
                } else {
                    // Below API 23 an open camera is the on state: flash mode is set off, the
                    // preview stopped, and the camera released and nulled so the next call reopens
                    // it.
                    if (camera != null) {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParams);
                        flashContainer.setBackgroundResource(R.color.white);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    } else {
                        if (camera == null){
                            // Torch mode is applied through the parameters and the preview
                            // started; the camera stays open until the next toggle releases it.
                            camera = Camera.open();
                            cameraParams = camera.getParameters();
                            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashContainer.setBackgroundResource(R.drawable.flash_back);
                            camera.setParameters(cameraParams);
                            camera.startPreview();
                        }
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.torch_not_found), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e){
            // Failures from either API, such as Camera.open throwing, are logged and not rethrown.
            Logger.debug(tag, "Flash Light Exception "+e);
        }
    }

    /**
     * Inflates the content of the window into the given frame.
     *
     * @param id          the ID of the window we're creating for
     * @param frame       the frame surrounding the window and its contents
     */
    @Override
    public void a(final int id, FrameLayout frame) {
        try {
            // Stored for j(int), which acts on this id instead of its own argument.
            windowId = id;
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.flash_light_app, frame);

            flashImage = (ImageView) rootView.findViewById(R.id.im_flash);
            // The container has to be found before toggleFlash runs, because that method sets its
            // background.
            flashContainer = (RelativeLayout) rootView.findViewById(R.id.flash_container);
            // Opening the window turns the torch on whenever the state field for this API level is
            // null, as it is at first.
            toggleFlash();

            flashContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFlash();
                }
            });

            sizeTracker = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, tag);
        } catch (Exception e) {
            Logger.debug(tag, "Battery app Exception" + e);
        }

    }

    /**
     * Default size and position of the window; values saved in the preferences take precedence.
     *
     * @param id       the ID of the window we're getting the params for
     * @return a populated {@link batman.android.moveit.StandOutWindow.b_2} object
     */
    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 position) {

        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Defaults are 60% of the width and 40% of the height, truncated: a 1080x1920 screen gives
        // 648x768. Saved per-id values take priority, and the default origin is (30, 60).
        windowWidth = screenWidth * 0.6;
        windowHeight =  screenHeight * 0.4;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int window_w = prefs.getInt("window_w_" + id, windowWidth.intValue());
        int window_h = prefs.getInt("window_h_" + id, windowHeight.intValue());
        int window_x = prefs.getInt("window_x_" + id, 30);
        int window_y = prefs.getInt("window_y_" + id, 60);

        return new StandOutWindow.b_2(id, window_w, window_h, window_x, window_y);
    }

    @Override
    public String a() {
        return getString(R.string.flash_light);
    }

    @Override
    public int b() {
        return R.drawable.ic_flash_on_black_24dp ;
    }

    @Override
    public void h(int id) {
        o(id);
        // Final copies let the runnable posted 10 ms later reach this window and id.
        final int targetId = id;
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 update = window.a();
        update.a(true, id, R.drawable.ic_flash_on_black_24dp);
        update.b(1f, 1f).b(0, 0).a();
        // shrink to icon size shortly afterwards
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 update = window.a();
                // Capped at 1: 1.5 becomes 1, and 0.8 stays 0.8.
                float alpha = sizeTracker.f(targetId);
                update.a(1f, (alpha > 1 ? 1 : alpha));
                update.a((int) getResources().getDimension(R.dimen.size35dp), (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public int a(int id) {
        // Adds four flag bits to the base flags for this id with bitwise OR.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // turn the torch off if it is still on
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?cameraManager != null:camera != null){
            // The ternary checks the same field that toggleFlash treats as the on state for this
            // API level, so when the flash feature exists this call takes a turn-off branch.
            toggleFlash();
        }
        // The base class result is returned unchanged once the torch has been handled.
        return super.d(id, window);
    }

    @Override
    public void j(final int id) {
        Logger.debug(tag, "orientation :" + id);
        // The Handler is created lazily, and later calls cancel the pending runnable. Calls within
        // 500 ms collapse into one a(windowId, true), while k(windowId) runs on each call.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(pendingRunnable);
        }
        k(windowId);
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                a(windowId, true);
            }
        };
        handler.postDelayed(pendingRunnable, 500);
    }
}
