/*
 * Shows a floating window of device statistics: available and total RAM, free and total internal
 * and external storage, the number of running app processes, and download and upload speeds.
 * Window creation inflates the layout, fills in the process count and both storage figures once,
 * records baseline traffic counters and starts a Handler loop. Each updateStats tick refreshes RAM
 * and the two speeds, saves the new counters for the next delta and reposts itself after 1.5 s.
 * Closing the window removes that callback.
 */
package obneren.customapps;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemInfo extends StandOutWindow {
    /**
     * Log tag, also the name passed to WindowTagHelper.register.
     */
    private String TAG = "PhoneMemory";
    private TextView ramText;
    private TextView internalText;
    private TextView externalText;
    private TextView uploadText;
    private TextView cpuText;
    private TextView downloadText;
    private batman.android.moveit.a.a_2 moveItHelper;
    /**
     * Total transmitted and received byte counters from the previous tick. updateStats subtracts
     * them from the current totals to get the bytes moved in one interval.
     */
    private long lastTxBytes;
    private long lastRxBytes;
    private Handler handler;
    private Runnable tickRunnable;
    private ActivityManager.MemoryInfo memoryInfo;
    private ActivityManager activityManager;
    private View containerView;
    private int screenWidth;
    private int screenHeight;
    private Double defaultHeight = 0.0;
    private Double defaultWidth = 0.0;

    private void setLastTxBytes(long lastTxBytes) {
        this.lastTxBytes = lastTxBytes;
    }

    private void setLastRxBytes(long lastRxBytes) {
        this.lastRxBytes = lastRxBytes;
    }

    /**
     * Counts the entries returned by getRunningAppProcesses and returns that count as text for the
     * cpu field. Collecting the pids first does not change the number.
     */
    private String getRunningProcessCount() {

        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        List<Integer> pidList = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : pids) {
            pidList.add(info.pid);
        }
        return String.valueOf(pidList.size());
    }

    private void updateExternalStorage() {

        Logger.debug(TAG, "isSDPresent :" + isSdCardPresent(this));

        // The first directory is on the primary storage, so a card is shown only from a second,
        // mounted one; otherwise no_sd.
        File[] dirs = ContextCompat.getExternalFilesDirs(this, null);
        // Example: a second mounted directory with 30,720 MB free of 61,440 MB shows
        // 30.00GB/60.00GB. Sizes are truncated to whole MB before the division by 1024.
        if (dirs.length > 1 && dirs[1] != null) {
            long freeSizeSdCard = dirs[1].getFreeSpace() / 1048576L;
            long totalSizeSdCard = dirs[1].getTotalSpace() / 1048576L;
            externalText.setText(String.format("%.2f" + "GB" + "/" + "%.2f", (double) freeSizeSdCard / 1024, (double) totalSizeSdCard / 1024) + "GB");
        } else
            externalText.setText(R.string.no_sd);

    }

    private void updateInternalStorage() {
        // Measures the filesystem that holds the app's files directory, with whole-MB values
        // divided by 1024. For example, 12,800 MB free of 57,344 MB reads 12.50GB/56.00GB.
        long freeSizeInternal = new File(getFilesDir().getAbsoluteFile().toString()).getFreeSpace() / 1048576L;
        long totalSizeInternal = new File(getFilesDir().getAbsoluteFile().toString()).getTotalSpace() / 1048576L;
        internalText.setText(String.format("%.2f" + "GB" + "/" + "%.2f", (double) freeSizeInternal / 1024, (double) totalSizeInternal / 1024) + "GB");

    }

    private long getLastTxBytes() {
        return lastTxBytes;
    }

    private long getLastRxBytes() {
        return lastRxBytes;
    }

    private void startTicker() {

        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                updateStats();
            }
        };
        handler.post(tickRunnable);


    }

    @SuppressLint("DefaultLocale")
    private void updateStats() {

        long newRxBytes = TrafficStats.getTotalRxBytes();
        long newTxBytes = TrafficStats.getTotalTxBytes();

        // The post in startTicker queues the first tick rather than running it, so the tick runs
        // after window creation has assigned memoryInfo and activityManager later in the same
        // method.
        activityManager.getMemoryInfo(memoryInfo);


        long avMem = memoryInfo.availMem / 1048576L;
        long totMem = memoryInfo.totalMem / 1048576L;

        // Picks units from MB values, divided by 1000 for GB. Avail 850 and total 3,800 give
        // 850MB/3.80GB. A total of exactly 1000 with avail below it falls to the else branch and
        // prints both in GB.
        if (totMem < 1000 && avMem < 1000)
            ramText.setText(String.valueOf(avMem) + "MB" + "/" + String.valueOf(totMem) + "MB");
        else if (totMem > 1000 && avMem < 1000)
            ramText.setText(String.valueOf(avMem) + "MB" + "/" + String.format("%.2f", (double) totMem / 1000) + "GB");
        else
            ramText.setText(String.format("%.2f", (double) avMem / 1000) + "GB" + "/" + String.format("%.2f", (double) totMem / 1000) + "GB");


        // bytes over the 1.5 s tick, converted to KB/s
        long rxSpeed = newRxBytes - getLastRxBytes();
        long txSpeed = newTxBytes - getLastTxBytes();
        // Doubling and then dividing by 3000 equals dividing by 1500. The division is on longs, so
        // the result is a whole number before it becomes a float. A delta of 4,500 bytes gives
        // 3.00 KB/s, and a delta of 1,800,000 bytes gives 1200, shown as 1.20 MB/s.
        rxSpeed = rxSpeed * 2;
        txSpeed = txSpeed * 2;
        float newSpeed = rxSpeed / 3000;
        float txnewSpeed = txSpeed / 3000;

        if (newSpeed < 1000)
            downloadText.setText(String.format("%.2f", newSpeed) + " KB/s");
        else
            downloadText.setText(String.format("%.2f", (double) newSpeed / 1000) + " MB/s");

        if (txnewSpeed < 1000)
            uploadText.setText(String.format("%.2f", txnewSpeed) + " KB/s");
        else
            uploadText.setText(String.format("%.2f", (double) txnewSpeed / 1000) + " MB/s");

        // Saving the current counters after display makes the next tick measure only the following
        // interval.
        setLastRxBytes(newRxBytes);
        setLastTxBytes(newTxBytes);

        // Reposts itself, so updates continue until close removes tickRunnable.
        handler.postDelayed(tickRunnable, 1500);

    }

    @Override
    public int a(int id) {

        // ORs the same four library flag constants as the stopwatch window onto the base flags.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;

    }

    /**
     * Returns how many external files directories exist and logs the same count;
     * updateExternalStorage calls it for a debug line.
     */
    public int isSdCardPresent(Context context) {
        Logger.debug(TAG, "SD Card :" + ContextCompat.getExternalFilesDirs(context, null).length);
        return ContextCompat.getExternalFilesDirs(context, null).length;
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

        /*
         * INITIAL WINDOW LAYOUT
         */

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        defaultWidth = screenWidth * 0.8;
        // The height default is 45% of screen height and the width default is the full screen
        // width. With nothing stored for this id, a 1080x1920 screen gives 1080x864 at 0,100.
        defaultHeight = screenHeight * 0.45;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int w = prefs.getInt("window_w_" + id, screenWidth);
        int h = prefs.getInt("window_h_" + id, defaultHeight.intValue());
        int x = prefs.getInt("window_x_" + id, 0);
        int y = prefs.getInt("window_y_" + id, 100);

        return new StandOutWindow.b_2(id, w, h, x, y);
    }

    @Override
    public String a() {
        return getString(R.string.system_info);
    }

    @Override
    public int b() {
        return R.drawable.ic_settings_white_24dp;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        try {

            // If creation failed before startTicker, handler is null and this call throws; the
            // catch logs it, so close still returns.
            handler.removeCallbacks(tickRunnable);
        } catch (Exception e) {
            Logger.error(TAG, "onClose Exp: " + e);
        }
        return false;
    }

    @Override
    public void h(int id) {

        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 animator = window.a();

        //Hide
        int y = 0;
        int x = 0;
        // Minimizes the window to (0, 0) from the bottom-right anchor. After 10 ms it applies the
        // configured alpha, capped at 1.0, and resizes to a 35dp square.
        animator.a(true, id, R.drawable.ic_settings_white_24dp);
        animator.b(1.0f, 1.0f)
                .b(x, y)
                .a();

        //show
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 animator = window.a();
                float alpha = moveItHelper.f(id);
                float alphaLvl = alpha > 1.0f ? 1.0f : alpha;
                animator.a(1.0F, alphaLvl);

                // The 35dp dimension comes back in pixels and is truncated, which sets equal width
                // and height.
                int width = (int) (getResources().getDimension(R.dimen.size35dp));
                int height = (int) (getResources().getDimension(R.dimen.size35dp));
                animator.a(width, height)
                        .a();

            }
        }, 10);
    }

    @SuppressLint("InflateParams")
    @Override
    public void a(int id, FrameLayout frame) {

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            containerView = inflater.inflate(R.layout.phone_memory, frame);
            ramText = (TextView) containerView.findViewById(R.id.tv_ram);
            cpuText = (TextView) containerView.findViewById(R.id.tv_cpu);
            internalText = (TextView) containerView.findViewById(R.id.tv_internal);
            externalText = (TextView) containerView.findViewById(R.id.tv_external);
            uploadText = (TextView) containerView.findViewById(R.id.tv_upload);
            downloadText = (TextView) containerView.findViewById(R.id.tv_download);
            // The process count and both storage figures are computed once here; the ticker
            // refreshes only RAM and speeds.
            cpuText.setText(getRunningProcessCount());
            updateExternalStorage();
            updateInternalStorage();
            moveItHelper = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, TAG);

            // Baselines are read just before the ticker starts, so the first delta covers the time
            // since these reads rather than the full counter totals.
            setLastRxBytes(TrafficStats.getTotalRxBytes());
            setLastTxBytes(TrafficStats.getTotalTxBytes());
            startTicker();

            memoryInfo = new ActivityManager.MemoryInfo();
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);


        } catch (Exception e) {
            // Failures are only logged; fields set before the failing step stay set.
            Logger.error(TAG, "createTouchView Exception: " + e);
        }
    }

    @Override
    public void c(int id, batman.android.moveit.b.b_2 window, View view, MotionEvent event) {
        // Resize events are only logged.
        Logger.debug(TAG, "on resize");
    }

}
