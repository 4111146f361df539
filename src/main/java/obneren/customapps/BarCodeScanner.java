/*
 * Runs a floating window that decodes barcodes from the camera through ZXingScannerView, shows the
 * text and, on Save, stores it in DataStore as a BarCodeRecord. A list button swaps the camera
 * area for a history list of stored records in reversed store order, and a barcode button swaps
 * back. The camera is started at creation and in i, and stopped in d and h. Calls to j are
 * debounced, so only the last one within 500 ms triggers a(windowId, true). Size and position come
 * from default SharedPreferences per window id.
 */
package obneren.customapps;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;
import com.google.zxing.Result;

import obneren.model.BarCodeRecord;
import obneren.dashboard.BarCodeAdapter;
import obneren.util.DataStore;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarCodeScanner extends StandOutWindow implements View.OnClickListener, ZXingScannerView.ResultHandler {

    private View rootView;
    private ZXingScannerView scannerView;
    private String logTag = "BarCodeScanner";
    private String[] requiredPermissions = new String[]{Manifest.permission.CAMERA};
    private TextView resultText;
    private TextView saveButton;
    private String scannedText = null;
    private ImageView listButton, barCodeButton;
    private DataStore dataStore;
    private LinearLayout cameraContainer;
    private BarCodeRecord currentResult;
    /**
     * Replaced by a fresh reversed load at creation and after each Save press.
     */
    private ArrayList<BarCodeRecord> history = new ArrayList<>();
    private ListView historyList;
    private int savedItemIndex = -1;
    /**
     * Reset to null at creation. While it is null, saveResult gives each save a new time-based id.
     */
    private String currentItemId = null;
    private batman.android.moveit.a.a_2 windowHelper;
    /**
     * Created on the first j call and kept, so later calls can cancel the runnable still pending
     * from the call before.
     */
    private Handler resizeHandler = null;
    private Runnable resizeRunnable;
    private int windowId;

    private Double windowWidthRatio = 0.0;
    private Double windowHeightRatio = 0.0;
    private int screenWidth;
    private int screenHeight;

    /**
     * Builds a new record on each call. The id is the millisecond clock as a decimal string unless
     * currentItemId is set. The date uses a pattern of abbreviated month, day, four-digit year and
     * 24-hour time in the default locale. After storing, a short toast is shown centred.
     */
    private void saveResult(String text) {
        currentResult = new BarCodeRecord();


        long id = System.currentTimeMillis();
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM,dd,yyyy HH:mm");
        Date resultdate = new Date(date);
        Logger.debug(logTag, "result date " + sdf.format(resultdate));
        if (currentItemId == null) {
            currentResult.setId(String.valueOf(id));
        } else {
            currentResult.setId(currentItemId);
        }
        currentResult.setDate(String.valueOf(sdf.format(resultdate)));
        currentResult.setContent(text);
        dataStore.saveBarCode(currentResult, BarCodeScanner.this);

        Toast toast = Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showHistory(ArrayList<BarCodeRecord> records) {
        // A new adapter is built on every call over the given list, so the view shows that list as
        // it is at that moment.
        BarCodeAdapter adapter = new BarCodeAdapter(BarCodeScanner.this, records);
        historyList.setAdapter(adapter);
    }


    @Override
    public int a(int i) {

        int flags = super.a(i);

        flags |= batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;

        return flags;
    }

    @Override
    public StandOutWindow.b_2 a(int i, batman.android.moveit.b.b_2 window) {
        // Unlike the list windows, the default width here is the full screen width and the height
        // is 90 percent. A 1080 by 1920 display with nothing saved gives 1080 by 1728 at x 0, y
        // 20.
        DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        windowWidthRatio = screenWidth * 0.5;
        windowHeightRatio = screenHeight * 0.90;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BarCodeScanner.this);
        int width = settings.getInt("window_w_" + i, screenWidth);
        int height = settings.getInt("window_h_" + i, windowHeightRatio.intValue());
        int x = settings.getInt("window_x_" + i, 0);
        int y = settings.getInt("window_y_" + i, 20);
        return new StandOutWindow.b_2(i, width, height, x, y);
    }

    @Override
    public String a() {
        return getString(R.string.barcode);
    }

    @Override
    public void a(int i, FrameLayout frameLayout) {
        // State from an earlier creation is cleared before anything can throw.
        windowId = i;
        scannerView = null;
        savedItemIndex = -1;
        currentItemId = null;
        try {
            rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.bar_code_scanner, frameLayout);

            scannerView = (ZXingScannerView) rootView.findViewById(R.id.mScannerView);
            resultText = (TextView) rootView.findViewById(R.id.bar_result);
            saveButton = (TextView) rootView.findViewById(R.id.save);
            cameraContainer = (LinearLayout) rootView.findViewById(R.id.camera_container);
            listButton = (ImageView) rootView.findViewById(R.id.list);
            barCodeButton = (ImageView) rootView.findViewById(R.id.im_bar_code);
            historyList = (ListView) rootView.findViewById(R.id.bar_code_list_view);
            // The camera starts before the data load and the listeners. If a later step throws,
            // the camera stays started while those steps are skipped.
            scannerView.startCamera();
            dataStore = DataStore.getInstance();
            history = dataStore.getBarCodes(BarCodeScanner.this);
            // Reverses the loaded list in place before it is ever shown.
            Collections.reverse(history);
            saveButton.setOnClickListener(this);
            listButton.setOnClickListener(this);
            barCodeButton.setOnClickListener(this);
            windowHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(BarCodeScanner.this, logTag);
        } catch (Exception e) {
            obneren.util.Logger.error(logTag, "createTouchView Exception: " + e);
        }
        // scannerView is still null when inflation or its lookup failed.
        if (scannerView != null) scannerView.setResultHandler(this);


    }

    @Override
    public void handleResult(Result result) {
        // The text comes from Result.toString, and each new scan overwrites scannedText, so only
        // the latest scan can be saved.
        scannedText = result.toString();
        resultText.setText(scannedText);
        obneren.util.Logger.debug(logTag, "Result " + scannedText);
        // Restarts the preview with this handler, so scanning goes on and later codes also arrive
        // here.
        scannerView.resumeCameraPreview(this);
        saveButton.setVisibility(View.VISIBLE);
    }


    @Override
    public int b() {
        return R.drawable.barcode_scanner;
    }

    @Override
    public void c(int id, batman.android.moveit.b.b_2 b, View rootView, MotionEvent event) {
        Logger.debug(logTag, "on resize");

    }

    @Override
    public boolean d(int i, batman.android.moveit.b.b_2 b) {
        try {

            // Both stops sit in the try, so a null scannerView or a camera error is logged and
            // super.d still runs.
            scannerView.stopCameraPreview();
            scannerView.stopCamera();
        } catch (Exception e) {
            obneren.util.Logger.error(logTag, "onClose Exp: " + e);
        }
        return super.d(i, b);
    }

    @Override
    public void h(int id) {

        o(id);
        try {

            // As in d, the camera is released before the window is animated, and i starts it
            // again.
            scannerView.stopCameraPreview();
            scannerView.stopCamera();

        } catch (Exception e) {
            obneren.util.Logger.error(logTag, "onMinimize Exp: " + e);
        }

        final batman.android.moveit.b.b_2 windowView = q(id);

        batman.android.moveit.b.b_2.a_2 windowAnimator = windowView.a();
        windowAnimator.a(true, id, R.drawable.barcode_scanner);
        windowAnimator.b(1.0f, 1.0f).b(0, 0).a();


        // Runs at least 10 ms later on the calling thread's looper, and alpha is capped at 1.0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 windowAnimator = windowView.a();
                float alpha = windowHelper.f(id);
                windowAnimator.a(1.0f, alpha > 1 ? 1.0f : alpha);
                int minimumWidth = (int) getResources().getDimension(R.dimen.size35dp);
                int minimumHeight = (int) getResources().getDimension(R.dimen.size35dp);
                windowAnimator.a(minimumWidth, minimumHeight).a();
            }
        }, 10);


    }

    @Override
    public void i(int id) {


        // Repeats the scanner call made at creation, if that made the scanner view.
        if (scannerView != null) scannerView.startCamera();

    }


    @Override
    public void j(int orientation) {
        Logger.debug(logTag, "orientation :" + orientation);
        // Each call cancels the pending runnable and posts a new one. Calls at 0 ms and 200 ms
        // therefore lead to a single a(windowId, true) at about 700 ms.
        if (resizeHandler == null) {
            resizeHandler = new Handler();
        } else {
            resizeHandler.removeCallbacks(resizeRunnable);
        }
        // k(windowId) is not deferred; it runs on every call.
        k(windowId);

        resizeRunnable = new Runnable() {
            @Override
            public void run() {
                a(windowId, true);
            }
        };
        resizeHandler.postDelayed(resizeRunnable, 500);
    }


    @Override
    public void onClick(View view) {

        // The three cases are keyed by view id. Clicks from any other view match no case and have
        // no effect.
        switch (view.getId()) {

            case R.id.save:
                // With nothing scanned, nothing is saved but history is still reloaded, newest
                // first like the one at creation.
                if (scannedText != null) {
                    saveResult(scannedText);
                }

                // Reloaded and reversed after every Save press, so the next list view includes a
                // record just stored.
                history = dataStore.getBarCodes(BarCodeScanner.this);
                Collections.reverse(history);
                break;
            case R.id.list:
                // Shows the history and hides the camera, Save and list buttons, leaving the
                // barcode button as the way back.
                showHistory(history);
                Logger.debug(logTag, "bar size " + history.size());
                cameraContainer.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                barCodeButton.setVisibility(View.VISIBLE);
                listButton.setVisibility(View.GONE);

                break;
            case R.id.im_bar_code:
                // Reverses the list view. The camera keeps running underneath, since neither case
                // here stops or starts it.
                listButton.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                cameraContainer.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                barCodeButton.setVisibility(View.GONE);

                break;


        }
    }
}
