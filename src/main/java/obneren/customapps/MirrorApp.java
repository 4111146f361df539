/*
 * Runs a floating window that shows the front camera's live preview as a mirror. It offers a zoom
 * slider, still capture, and saving the still as a PNG under the public Pictures folder. Every
 * handler shares one Camera in the camera field. openCamera opens it, and setup, i and showPreview
 * call openCamera. h, d and surfaceDestroyed release it. onPictureTaken receives the JPEG bytes
 * and replaces the preview with the decoded still until retry or a successful save brings the
 * preview back. The zoom listener writes through the parameter object that setup read, not through
 * freshly read parameters.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as its own picture, surface and click callback, so each callback shares the fields below.
 */
public class MirrorApp extends StandOutWindow implements Camera.PictureCallback,
        SurfaceHolder.Callback, View.OnClickListener {

    private String tag = "MirrorApp";
    private View rootView;
    private Camera camera;
    private SurfaceView surfaceView;
    private ImageView cameraImageView;
    private ImageView captureButton;
    private ImageView retryButton;
    private ImageView saveButton;
    /**
     * Holds the JPEG bytes from the latest onPictureTaken call; each new capture replaces them.
     */
    private byte[] pictureData;
    private LinearLayout retryContainer;
    private RelativeLayout cameraContainer;
    private SeekBar zoomSeekBar;
    /**
     * Decoded on each capture and written by saveImage; it stays null until the first capture, so
     * an earlier save does nothing.
     */
    private Bitmap capturedBitmap;
    /**
     * Read once in setup and reused by the zoom listener on every change, so each setParameters
     * call writes back every value this object holds.
     */
    private Camera.Parameters cameraParameters;
    private Double scaledWidth = 0.0;
    private Double scaledHeight = 0.0;
    private batman.android.moveit.a.a_2 moveitManager;

    @Override
    public int a(int id) {
        // ORs four flag bits into the value the superclass returns for this id, keeping the
        // inherited bits.
        return super.a(id)
                | batman.android.moveit.a.b_2.f
                | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l
                | batman.android.moveit.a.b_2.a;
    }

    private int screenWidth, screenHeight;

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        // The defaults come from the screen: a 720 by 1280 pixel screen gives width 720 and height
        // 0.9 × 1280 = 1152, at x 0 and y 20.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        scaledWidth = .9 * screenWidth;
        scaledHeight = .9 * screenHeight;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Values saved under keys that end in the window id override those defaults, so each id
        // keeps its own size and position.
        int widthWindow = prefs.getInt("window_w_" + id, screenWidth);
        int heightWindow = prefs.getInt("window_h_" + id,scaledHeight.intValue());
        int windowLeft = prefs.getInt("window_x_" + id, 0);
        int windowTop = prefs.getInt("window_y_" + id, 20);

        return new StandOutWindow.b_2(id, widthWindow, heightWindow, windowLeft, windowTop);
    }


    // the window name
    @Override
    public String a() {
        return getString(R.string.mirror);
    }

    // the window icon
    @Override
    public int b() {
        return R.drawable.ic_face_black_24dp;
    }

    private void saveImage(File filePicture) {

        // Without a captured picture the method returns without any message.
        if (capturedBitmap != null) {
            // try-with-resources closes the stream in every case; a file already at this path is
            // truncated and overwritten.
            try (FileOutputStream fileOutputStream = new FileOutputStream(filePicture)) {

                // The encoder ignores the quality value 100 for lossless PNG; compress returns
                // false when encoding fails.
                if (!capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
                    Toast.makeText(this, "Unable to save image to file.", Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(this, "Saved image to: " + filePicture.getPath(), Toast.LENGTH_LONG).show();
                    // After a successful save the window goes back to the live preview.
                    showPreview();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unable to save image to file.", Toast.LENGTH_LONG).show();
            }
        }


    }

    private void openCamera() {
        if (camera == null) {
            try {
                // Opens the first camera that faces the user; with none, open(-1) fails.
                int front = -1;
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Walking down from the last index lets lower front-facing indexes overwrite
                // higher ones. With cameras 0 back, 1 front and 2 front, front goes 2, then 1, and
                // camera 1 is opened.
                for (int index = Camera.getNumberOfCameras() - 1; index >= 0; index--) {
                    Camera.getCameraInfo(index, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        front = index;
                }
                // If the open throws, or attaching the preview throws afterwards, only the toast
                // appears.
                camera = Camera.open(front);
                camera.setPreviewDisplay(surfaceView.getHolder());
                // Only the on-screen preview is rotated; the captured JPEG keeps the sensor's
                // orientation.
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } catch (Exception e) {
                Toast.makeText(this, "Unable to open camera.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void releaseCamera() {

        // When the camera is already null the first call throws and the exception is only logged,
        // so a second call changes nothing.
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            Logger.error(tag, "onClose Exp: " + e);
        }
    }

    private void showPreview() {
        // The camera may have been released by shrinking the window or by surface loss, so it is
        // reopened first. While it can't be, the picture stays.
        openCamera();
        if (camera == null)
            return;
        cameraImageView.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        // Starts the preview again after showCapturedPicture stopped it.
        camera.startPreview();
        cameraContainer.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.VISIBLE);
        retryContainer.setVisibility(View.GONE);
        // Setting the slider to 0 fires its listener when the value changes, and the listener
        // writes zoom step 0 through the cached parameters.
        zoomSeekBar.setProgress(0);
    }

    private void showCapturedPicture() {
        capturedBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
        cameraImageView.setImageBitmap(capturedBitmap);
        cameraImageView.setVisibility(View.VISIBLE);
        retryContainer.setVisibility(View.VISIBLE);
        // Stopping the preview freezes the camera while the still is on screen.
        camera.stopPreview();
        surfaceView.setVisibility(View.INVISIBLE);
        cameraImageView.setVisibility(View.VISIBLE);
        // The front-camera still is turned by -90 degrees, the opposite way from the back-camera
        // case, to line up with the preview.
        cameraImageView.setRotation(-90);
        zoomSeekBar.setVisibility(View.GONE);
        cameraContainer.setVisibility(View.GONE);
    }

    private void capturePicture() {
        // Only the JPEG callback is given. The result arrives in onPictureTaken. Nothing happens
        // while no camera is held.
        if (camera != null)
            camera.takePicture(null, null, this);
    }

    private File createImageFile() {

        File pictureDirectory = null;

        // Storage is used only when it is mounted for reading and writing; otherwise null is
        // returned and onClick shows a toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "assistant_touch");

            // An existing folder is reused, and a failed mkdirs makes the method return null.
            if (!pictureDirectory.exists() && !pictureDirectory.mkdirs()) {
                pictureDirectory = null;
            }
        }

        if (pictureDirectory != null) {

            String picturePrefix = "image_";
            // Names resolve only to the second, so two saves within one second share a file and
            // the later save overwrites it.
            String timetamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            return new File(pictureDirectory.getPath() + File.separator + picturePrefix + timetamp + ".png");
        }

        return null;
    }

    /**
     * Runs entirely inside one try block. If the camera failed to open, getParameters throws and
     * the zoom setup after it stops with only a log entry; the buttons are set up before that.
     */
    @Override
    public void a(final int id, final FrameLayout window) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Because a non-null root is given, inflate attaches the layout to window and returns
            // window, so rootView is the window's frame.
            rootView = inflater.inflate(R.layout.mirror_app, window);
            cameraImageView = (ImageView) rootView.findViewById(R.id.camera_image_view);
            retryButton = (ImageView) rootView.findViewById(R.id.retry_capture);
            saveButton = (ImageView) rootView.findViewById(R.id.save_image);
            zoomSeekBar = (SeekBar) rootView.findViewById(R.id.seek_zoom);
            retryContainer = (LinearLayout) rootView.findViewById(R.id.image_retry_container);
            cameraContainer = (RelativeLayout) rootView.findViewById(R.id.camera_container);
            cameraImageView.setVisibility(View.INVISIBLE);
            surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // Lets surfaceChanged restart the preview on a new surface and lets surfaceDestroyed
            // release the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            captureButton = (ImageView) rootView.findViewById(R.id.capture_image_button);
            captureButton.setOnClickListener(this);
            retryButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            moveitManager = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this,tag);
            openCamera();
            cameraParameters = camera.getParameters();
            // Slider progress maps directly to zoom steps, from 0 to getMaxZoom.
            zoomSeekBar.setMax(cameraParameters.getMaxZoom());
            int maxexposure = cameraParameters.getMaxExposureCompensation();
            int minexposure=cameraParameters.getMinExposureCompensation();
            // The span runs from min to max: min -12 and max 12 give 24 and a midpoint of 12. Both
            // values are only logged.
            int maxValue=maxexposure-minexposure;
            int progressValue=maxValue/2;
            // These calls change only the cached object, and the last one leaves compensation at
            // 0. The value reaches the camera when the zoom listener next calls setParameters.
            cameraParameters.setExposureCompensation(maxexposure-1);
            cameraParameters.setExposureCompensation(0);

            Logger.debug(tag,"max value :"+maxValue);
            Logger.debug(tag,"progressValue :"+progressValue);
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    // Support is checked on freshly read parameters, but the change is written
                    // through the cached object. Without support the change is dropped without a
                    // message.
                    if (camera.getParameters().isZoomSupported()) {
                        Logger.debug(tag,"Max Zoom "+cameraParameters.getMaxZoom());
                        // Progress cannot go past the slider's max, so with a max of 30 a progress
                        // of 12 sets zoom step 12.
                        if (progress <= cameraParameters.getMaxZoom()) {
                            cameraParameters.setZoom(progress);

                        }
                        Logger.debug(tag, "progress" + progress);
                        camera.setParameters(cameraParameters);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }

            });

        } catch (Exception e) {
            Logger.debug(tag, "Exception :" + e);
        }
    }

    @Override
    public void i(int id) {
        // Reopens a camera that h or surfaceDestroyed released; openCamera does nothing while one
        // is held.
        openCamera();
    }

    // shrink the window to an icon-sized view and release the camera
    @Override
    public void h(final int id) {
        o(id);
        // The camera is freed while the window is in this state; i or showPreview opens it again.
        releaseCamera();
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 builder = window.a();
        builder.a(true, id, R.drawable.ic_face_black_24dp);
            builder.b(1.0F, 1.0F)
                    .b(0, 0).a();


        // The second builder chain runs on this thread's looper 10 ms later, after the chain above
        // has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                batman.android.moveit.b.b_2.a_2 builder = window.a();

                        float alpha = moveitManager.f(id);
                        // The value read from moveitManager is capped at 1.0: 1.4 becomes 1.0,
                        // while 0.6 stays 0.6.
                        builder.a(1.0F, alpha > 1.0F ? 1.0F : alpha);
                        builder.a((int) getResources().getDimension(R.dimen.size35dp),
                                (int) getResources().getDimension(R.dimen.size35dp))
                                .a();
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_image_button:
                capturePicture();
                break;
            case R.id.save_image:

                // A null file means storage is not mounted or the folder could not be created.
                File pictureFile = createImageFile();

                if (pictureFile != null) {
                    saveImage(pictureFile);
                } else {
                    Toast.makeText(this, "Unable to open file for saving image.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.retry_capture:
                showPreview();
                break;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The camera parameter hides the field, and showCapturedPicture works on the field.
        pictureData = data;
        showCapturedPicture();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Attaching the new holder and restarting keeps the preview on the changed surface;
        // nothing happens while no camera is held.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Toast.makeText(this, "Unable to start camera preview.", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // A destroyed surface can no longer take the preview, so the camera is released and the
        // field cleared for the next openCamera call.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        Logger.debug(tag, "surfaceDestroyed");
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        // Releases the camera, then returns false every time without calling the superclass
        // method.
        releaseCamera();
        return false;
    }


}
