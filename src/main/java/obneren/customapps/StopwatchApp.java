/*
 * Runs a floating stopwatch window that counts elapsed time from the system clock and redraws it
 * about every 30 ms. Window creation inflates the layout, resets the timing state and wires both
 * the time area and the reset icon to onClick. Tapping the time area alternates between
 * setRunning(true) and setRunning(false), and reset clears everything. Starting posts updateTime
 * on a Handler, and each run reposts itself, so the loop ends only when pause, reset, re-creation
 * or close removes its callbacks. The digits turn red while paused and black while counting.
 */
package obneren.customapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class StopwatchApp extends StandOutWindow implements View.OnClickListener {

    private String TAG = "StopwatchApp";
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds the argument that the next tap on the time area passes to setRunning, not the current
     * state. True means the next tap starts or resumes, and false means it pauses, because
     * setRunning stores the negation of what it was given.
     */
    private boolean running = true;
    /**
     * -1 marks that no run has begun yet. Otherwise it is the clock reading, shifted forward by
     * paused spans, from which updateTime measures elapsed time.
     */
    private long startTime = -1;
    /**
     * Clock reading at the latest pause. 0 means no pause has happened since creation or reset, so
     * the first start skips the shift.
     */
    private long pauseTime = 0;
    private TextView millisText;
    private TextView minuteText;
    private ImageView resetButton;
    private LinearLayout timeContainer;
    private Handler handler;
    private Runnable tickRunnable;
    private View containerView;
    private int counter = 0;
    private batman.android.moveit.a.a_2 moveItHelper;
    private Double defaultHeight = 0.0;
    private Double defaultWidth = 0.0;


    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {

    /*
     * INITIAL WINDOW LAYOUT
     */

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // These defaults are used only when no size is stored for this id. For example, a
        // 1080x1920 screen gives 864x576 pixels after the int conversions below.
        defaultWidth = screenWidth * 0.8;
        defaultHeight = screenHeight * 0.3;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Saved geometry is keyed per window id, so each instance restores its own size and
        // position. Absent keys fall back to the screen-relative size and a 50,100 position.
        int w = prefs.getInt("window_w_" + id, defaultWidth.intValue());
        int h = prefs.getInt("window_h_" + id, defaultHeight.intValue());
        int x = prefs.getInt("window_x_" + id, 50);
        int y = prefs.getInt("window_y_" + id, 100);

        return new StandOutWindow.b_2(id, w, h, x, y);
    }

    @Override
    public int a(int id) {


        // Adds four library flag constants to the base class's flags by bitwise OR.
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public String a() {
        return getString(R.string.stop_watch);
    }

    @Override
    public int b() {
        return R.drawable.ic_schedule_black_24dp;
    }

    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        try {

            // handler is null until the stopwatch has been started once, so in that case this call
            // throws; the catch logs it and close goes on.
            handler.removeCallbacks(tickRunnable);
        } catch (Exception e) {
            Logger.error(TAG, "onClose Exp: " + e);
        }
        return false;
    }

    /**
     * Starts or pauses the count. On resume the shift keeps elapsed time continuous: a start at
     * 1000, a pause at 5000 (4000 elapsed) and a resume at 8000 give startTime 4000, so at 8000
     * the display still reads 4000 ms.
     */
    private void setRunning(boolean run) {
        if (run) {
            long now = System.currentTimeMillis();

            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }

            // adjust start time to reflect the pause
            if (pauseTime != 0) {
                startTime += now - pauseTime;
            }

            minuteText.setTextColor(ContextCompat.getColor(this, R.color.black));
            millisText.setTextColor(ContextCompat.getColor(this, R.color.black));
            startTicker();
        } else {
            // save the pause time
            pauseTime = System.currentTimeMillis();

            // Pausing before any start leaves handler null, and the guard avoids a null call; the
            // display still turns red.
            if (handler != null) {
                handler.removeCallbacks(tickRunnable);
            }
            minuteText.setTextColor(ContextCompat.getColor(this, R.color.red));
            millisText.setTextColor(ContextCompat.getColor(this, R.color.red));


        }
        running = !run;
    }

    private void startTicker() {
        // A fresh Handler and Runnable are built on each start, and pause and reset remove
        // callbacks through these fields, so the fields must refer to the latest pair.
        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                updateTime();
            }
        };
        handler.post(tickRunnable);
    }

    private void updateTime() {
        // Example: 65,070 ms elapsed gives 65 seconds, 1 minute, 0 hours and 5 leftover seconds,
        // shown as 00:01:05: with hundredths 07.
        long currentTimeMillis = System.currentTimeMillis() - startTime;
        int seconds = (int) (currentTimeMillis / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;

        float mlTime = (float) currentTimeMillis / 1000;

        // hundredths of a second, taken against the total elapsed seconds
        int milliSeconds = Math.round((mlTime - (int) (currentTimeMillis / 1000)) * 100);

        String miniSeconds = "";
        // Pads single digits to two characters. Rounding can give 100, for example at .996 s,
        // which matches neither branch and leaves the previous hundredths text in place.
        if (milliSeconds <= 9) {
            miniSeconds = "0" + milliSeconds;
            millisText.setText("" + miniSeconds);

        } else if (milliSeconds > 9 && milliSeconds < 100) {
            miniSeconds = milliSeconds + "";
            millisText.setText("" + miniSeconds);

        }


        // Hours are not wrapped, so they keep growing, while minutes and seconds wrap at 60.
        minuteText.setText(String.format("%02d:%02d:%02d:", hours, minutes % 60, seconds));
        // Reposting from inside the tick keeps the loop going until removeCallbacks clears this
        // runnable.
        handler.postDelayed(tickRunnable, 30);


    }

    @Override
    public void c(int id, batman.android.moveit.b.b_2 window, View view, MotionEvent event) {
        // Resize events are only logged; no layout change is made here.
        Logger.debug(TAG, "on resize");

    }

    @Override
    public void h(int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 animator = window.a();

        //Hide
        int y = 0;
        int x = 0;
        // Minimizes the window to (0, 0) from the bottom-right anchor. After 10 ms it restores the
        // alpha and sets a 35dp square.
        animator.a(true, id, R.drawable.ic_schedule_black_24dp);
        animator.b(1.0f, 1.0f)
                .b(x, y)
                .a();

        //show
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 animator = window.a();
                float alpha = moveItHelper.f(id);
                // Caps the helper's alpha for this id at 1.0. For example, 1.4 becomes 1.0 and 0.7
                // passes through.
                float alphaLvl = alpha > 1.0f ? 1.0f : alpha;
                animator.a(1.0F, alphaLvl);

                // The dimension resource comes back in pixels and is truncated by the int cast,
                // giving equal width and height.
                int width = (int) (getResources().getDimension(R.dimen.size35dp));
                int height = (int) (getResources().getDimension(R.dimen.size35dp));
                animator.a(width, height)
                        .a();

            }
        }, 10);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                // Reset restores the zero display and both sentinels and sets running to true, so
                // the next tap starts a fresh count. Removing the ticker means no queued tick
                // overwrites the zeros.
                minuteText.setText("00:00:00:");
                millisText.setText("00");
                startTime = -1;
                pauseTime = 0;
                minuteText.setTextColor(ContextCompat.getColor(this, R.color.black));
                millisText.setTextColor(ContextCompat.getColor(this, R.color.black));
                running = true;

                if (handler != null) {
                    handler.removeCallbacks(tickRunnable);
                }

                break;
            case R.id.time_container:
                // Passes the stored flag, so taps alternate between start and pause.
                setRunning(running);
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void a(int id, FrameLayout frame) {

        try {

            // State is reset before inflating, so a re-created window begins at zero and any
            // ticker left from an earlier view stops writing to discarded TextViews.
            startTime = -1;
            pauseTime = 0;
            running = true;
            if (handler != null)
                handler.removeCallbacks(tickRunnable);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with frame as root attaches the layout to it and returns the frame, which
            // findViewById then searches.
            containerView = inflater.inflate(R.layout.stop_watch, frame);
            timeContainer = (LinearLayout) containerView.findViewById(R.id.time_container);
            resetButton = (ImageView) containerView.findViewById(R.id.reset);
            minuteText = (TextView) containerView.findViewById(R.id.tv_minute);
            millisText = (TextView) containerView.findViewById(R.id.tv_millis);
            timeContainer.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            moveItHelper = batman.android.moveit.a.a_2.a();

            WindowTagHelper.register(this, TAG);

        } catch (Exception e) {
            // A failure partway is only logged; views and listeners assigned before it stay set.
            Logger.error(TAG, "createTouchView Exception: " + e);
        }
    }
}
