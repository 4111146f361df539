/*
 * Runs a countdown timer in a floating window. Typed digits fill h:mm:ss from the right. Start
 * normalizes them and launches two Handler loops on the main thread: one ticks each second to
 * advance the count, the other redraws the labels every 30 ms. Progress is measured against
 * wall-clock time in baseMillis, which Pause and Start shift so that paused time is not counted.
 * The count lives in hours, minutes and seconds, where seconds is the length of the current
 * one-minute segment and minutes may hold 60 as a label for h:00. When all of them reach zero,
 * both loops stop and a looping beep plays until Reset or d stops it.
 */
package obneren.customapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import batman.android.moveit.StandOutWindow;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class TimerApp extends StandOutWindow implements View.OnClickListener {

    private Handler tickHandler, displayHandler;
    private Runnable tickRunnable, displayRunnable;
    private String tag = "TimerApp";
    /**
     * baseMillis of -1 means no run has started; otherwise it is the wall-clock ms at which the
     * current minute segment began. A pauseMillis of 0 means no pause has happened since the last
     * Reset.
     */
    private long baseMillis = -1, startMillis, pauseMillis = 0;
    /**
     * seconds is the length of the current segment: the entered seconds at first, then 60 after
     * each segment ends. remainingSeconds is what is left of that segment; onTick writes it and
     * updateDisplay reads it.
     */
    private int seconds, minutes, hours, remainingSeconds, screenWidth, screenHeight;
    private TextView hourText, minuteText, secondText;
    private ImageView startButton, resetButton, pauseButton;
    private InputMethodManager inputManager;
    /**
     * Two-digit texts built from the typed digits; Start parses them into the count.
     */
    private String hourStr = "0";
    private String minuteStr = "0";
    private String secondStr = "0";
    /**
     * Stays true until the first Pause, so Start normalizes the typed values only on a fresh run
     * and a resume keeps the live count.
     */
    private boolean running = true;
    /**
     * The typed digits in order, at most five, kept in step with single-character inserts and
     * deletes.
     */
    private String enteredDigits = "";
    /**
     * Cleared once the count finishes, so onTick stops re-posting itself.
     */
    private boolean tickScheduled = true;
    private batman.android.moveit.a.a_2 scaleHelper;
    LinearLayout plusOneLayout;
    private boolean pendingFlag = false;
    private EditText timerInput;
    private MediaPlayer alarmPlayer;
    private Double windowWidth = 0.0, windowHeight = 0.0;


    private View rootView;

    /**
     * Carries overflow upward, seconds first, so a carry into minutes can itself reach hours.
     * Example with 0, 59, 90: seconds 90 gives minutes 60 and seconds 30, and minutes 60 then
     * gives hours 1 and minutes 0. Hours are not capped.
     */
    private void normalizeTime(int hours, int minutes, int seconds) {
        if (seconds >= 60) {
            minutes = minutes + wholeMinutes(seconds);
            seconds = secondsPart(seconds);
        }
        if (minutes >= 60) {
            hours = hours + wholeMinutes(minutes);
            minutes = secondsPart(minutes);
        }
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * A new Handler and Runnable pair is made on each call and posted at once. Pause, Reset and d
     * cancel through the fields, so they act on the latest pair.
     */
    private void startTimers() {
        startTicker();
        startDisplayUpdater();

    }

    private void startTicker() {
        tickHandler = new Handler();

        tickRunnable = new Runnable() {

            @Override
            public void run() {
                onTick();
            }
        };
        tickHandler.post(tickRunnable);
    }

    private void startDisplayUpdater() {
        displayHandler = new Handler();

        displayRunnable = new Runnable() {

            @Override
            public void run() {
                updateDisplay();
            }
        };
        displayHandler.post(displayRunnable);
    }

    /**
     * Pads seconds and minutes to two digits, and shows a minutes value of 60 as "00" to match the
     * h:00 label set in onTick. Hours stay unpadded. The method re-posts itself every 30 ms until
     * its callbacks are removed.
     */
    private void updateDisplay() {
        if (remainingSeconds > 9 && remainingSeconds < 60) {
            secondText.setText(remainingSeconds + "");
        } else if (remainingSeconds <= 9) {
            secondText.setText("0" + remainingSeconds);
        }

        if (minutes > 9 && minutes <= 60) {
            if (minutes == 60)
                minuteText.setText("00");
            else
                minuteText.setText(minutes + "");
        } else if (minutes <= 9) {
            minuteText.setText("0" + minutes);
        }
        hourText.setText(hours + "");

        displayHandler.postDelayed(displayRunnable, 30);
    }

    /**
     * Works out the seconds left in the current minute from wall-clock time since baseMillis, not
     * from counting ticks. Example: seconds = 30 and 12 000 ms elapsed gives remainingSeconds 18.
     * A tick that comes after the minute has run out (the device slept) ends that minute.
     */
    private void onTick() {
        final long now = System.currentTimeMillis();
        final int nowSeconds = (int) ((now - baseMillis) / 1000);
        remainingSeconds = Math.max(seconds - nowSeconds, 0);

        if (remainingSeconds == 0) {
            // Each minute is timed from the end of the last, so `seconds` only has to cover one
            // minute and the time a late tick ran over counts in the next.
            baseMillis += seconds * 1000L;

            // The count is finished. Both loops are cancelled and tickScheduled is cleared before
            // the alarm starts, so the end of this method does not post the tick again.
            if (remainingSeconds == 0 && minutes == 0 && hours == 0) {
                tickScheduled = false;

                if (tickHandler != null) {
                    tickHandler.removeCallbacks(tickRunnable);
                }
                if (displayHandler != null) {
                    displayHandler.removeCallbacks(displayRunnable);
                }

                // Sets the music stream volume to 20 and the player volume, then loops the beep.
                // Reset or d stop and release it.
                alarmPlayer = MediaPlayer.create(this, R.raw.beep);
                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
                alarmPlayer.setVolume(100, 100);
                alarmPlayer.setLooping(true);
                alarmPlayer.start();
                alarmPlayer.seekTo(0);
                // Start, Pause and +1 are hidden, so the finished timer can only be reset.
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                plusOneLayout.setVisibility(View.GONE);
            }
        }
        // Redraws with the new remainingSeconds before the fields below borrow from the next unit.
        // dontGoOnThisTick lets at most one of the three borrows run per tick.
        updateDisplay();
        boolean dontGoOnThisTick = true;
        // minutes shown as 60 ran out: take one hour off.
        if (remainingSeconds == 0 && minutes == 60 && hours != 0) {
            hours--;
            minutes--;
            dontGoOnThisTick = false;
            Logger.debug(tag, "case 1");
            Logger.debug(tag, "hour value :" + hours);
        }
        // this case for minutes reaching zero so take one hour off and set
        // minutes to 59.
        if (dontGoOnThisTick && remainingSeconds == 0 && minutes == 0 && hours != 0) {
            hours--;
            minutes = 59;
            dontGoOnThisTick = false;
            Logger.debug(tag, "case 2");
        }
        // this case for when only minutes need to be reduced by one.
        if (dontGoOnThisTick && remainingSeconds == 0 && minutes != 0) {
            minutes--;
            dontGoOnThisTick = false;
            Logger.debug(tag, "case 3");
        }
        // Every later segment is a full minute. baseMillis has already moved forward to time it.
        if (remainingSeconds == 0) {
            seconds = 60;
        }
        // When whole minutes are used up but hours remain, minutes becomes 60 so the display shows
        // h:00 and case 1 borrows the hour later. Example with 1:01 left after a segment: case 3
        // gives hours 1 and minutes 0, relabelled 60 and shown as 1:00; after that minute, case 1
        // gives 0:59.
        if (minutes == 0 && hours != 0) {
            minutes = 60;
        }

        // Re-posts every 1000 ms. Delays in the posting do not build up, because remainingSeconds
        // comes from wall-clock time.
        if (tickScheduled) {
            tickHandler.postDelayed(tickRunnable, 1000);
            tickScheduled = true;
        }
    }

    /**
     * Plain integer division by 60, used both for seconds to minutes and for minutes to hours;
     * secondsPart is the matching remainder.
     */
    private int wholeMinutes(int seconds) {
        return seconds / 60;
    }

    private int secondsPart(int seconds) {
        return seconds % 60;
    }

    @Override
    public int a(int id) {
        return super.a(id) | batman.android.moveit.a.b_2.f | batman.android.moveit.a.b_2.n
                | batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    /**
     * The window starts at 90% by 40% of the screen in pixels, placed at (50, 100). Values saved
     * under window_w_, window_h_, window_x_ and window_y_ plus the id take precedence. Example on
     * a 1080×2340 screen: 972×936.
     */
    @Override
    public b_2 a(int id, batman.android.moveit.b.b_2 window) {

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        windowWidth = screenWidth * 0.90;
        windowHeight = screenHeight * 0.40;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final int width = sp.getInt("window_w_" + id, windowWidth.intValue());
        final int height = sp.getInt("window_h_" + id, windowHeight.intValue());
        final int x = sp.getInt("window_x_" + id, 50);
        final int y = sp.getInt("window_y_" + id, 100);

        return new b_2(id, width, height, x, y);
    }

    @Override
    public String a() {
        return getString(R.string.timer);
    }

    @Override
    public int b() {
        return R.drawable.ic_timer_black_24dp;
    }

    /**
     * Inflates the layout into frame and wires the views. Any exception during setup is logged,
     * and the window keeps whatever was built before it. Start stays disabled until the watcher
     * sees non-zero digits.
     */
    @Override
    public void a(final int id, FrameLayout frame) {

        try {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.timer_app_layout, frame);
            timerInput = rootView.findViewById(R.id.et_timer);
            timerInput.setBackgroundColor(Color.TRANSPARENT);
            hourText = rootView.findViewById(R.id.tv_hour);
            minuteText = rootView.findViewById(R.id.tv_minute);
            secondText = rootView.findViewById(R.id.tv_sec);
            startButton = rootView.findViewById(R.id.im_start);
            plusOneLayout = rootView.findViewById(R.id.plus_one);
            pauseButton = rootView.findViewById(R.id.im_pause);
            resetButton = rootView.findViewById(R.id.im_reset);
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            WindowTagHelper.register(this, tag);

            try {
                // The keyboard is requested 100 ms later through a post on timerInput; a failure
                // here is ignored.
                timerInput.postDelayed(new Runnable() {
                    public void run() {
                        timerInput.requestFocus();
                        inputManager.showSoftInput(timerInput, 0);
                    }
                }, 100);
            } catch (Exception e) {

            }

            startButton.setEnabled(false);
            startButton.setOnClickListener(this);
            plusOneLayout.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            scaleHelper = batman.android.moveit.a.a_2.a();

            // onTextChanged keeps enteredDigits, and afterTextChanged lays it into the labels from
            // the right. Example: "123" gives second "23", minute "01", hour "0"; "12345" gives
            // 1:23:45. Values such as "99" seconds are allowed and are carried on Start.
            timerInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Start is enabled only when the digits parse to non-zero, so "000" leaves it
                    // off. Five digits always fit in an int.
                    if (enteredDigits.length() > 0 && Integer.parseInt(enteredDigits) != 0)
                        startButton.setEnabled(true);
                    else
                        startButton.setEnabled(false);
                    if (s.length() != 0) {
                        // The watcher is detached while the labels update and attached again
                        // before the cursor is moved to the end.
                        timerInput.removeTextChangedListener(this);
                        Log.d(tag, "enterNums :" + enteredDigits);
                        switch (enteredDigits.length())

                        {
                            case 0:
                                secondStr = "00";
                                minuteStr = "00";
                                hourStr = "0";
                                break;
                            case 1:
                                secondStr = "0" + enteredDigits;
                                minuteStr = "00";
                                hourStr = "0";
                                break;
                            case 2:
                                secondStr = enteredDigits;
                                minuteStr = "00";
                                hourStr = "0";
                                break;
                            case 3:
                                secondStr = enteredDigits.substring(1, 3);
                                minuteStr = "0" + enteredDigits.substring(0, 1);
                                hourStr = "0";
                                break;
                            case 4:
                                secondStr = enteredDigits.substring(2, 4);
                                minuteStr = enteredDigits.substring(0, 2);
                                hourStr = "0";
                                break;
                            case 5:

                                secondStr = enteredDigits.substring(3, 5);
                                minuteStr = enteredDigits.substring(1, 3);
                                hourStr = enteredDigits.substring(0, 1);
                                break;
                        }

                        hourText.setText(hourStr);
                        minuteText.setText(minuteStr);
                        secondText.setText(secondStr);

                        timerInput.addTextChangedListener(this);
                        timerInput.setSelection(timerInput.getText().length());
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Logger.debug(tag, "before value :" + timerInput.getText().toString());

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a one-character insert (before 0, count 1) is appended, and only while
                    // there are fewer than five digits. A one-character delete drops the last
                    // digit. Any other edit, such as a paste, leaves enteredDigits unchanged.
                    if (enteredDigits.length() < 5 && before == 0 && count == 1) {
                        Logger.debug(tag, "change value ----------> :" + s.charAt(start));
                        enteredDigits = enteredDigits.concat(String.valueOf(s.charAt(start)));
                    } else if (enteredDigits.length() > 0 && before == 1 && count == 0) {
                        enteredDigits = enteredDigits.substring(0, enteredDigits.length() - 1);
                    }
                    Log.d(tag, "change start :" + start);
                    Log.d(tag, "change before :" + before);
                    Log.d(tag, "change count :" + count);

                }
            });
        } catch (Exception e) {
            Logger.error(tag, "createTouchView Exception: " + e);
        }
    }

    @Override
    public void c(int id, batman.android.moveit.b.b_2 window, View view,
                  MotionEvent event) {
        // Resizing only logs.
        Logger.debug(tag, "on resize");
    }

    /**
     * Hides the keyboard, stops both loops and stops and releases any alarm, then returns false.
     * Before the first start the Handlers are still null, so the removal throws and the catch
     * takes over.
     */
    @Override
    public boolean d(int id, final batman.android.moveit.b.b_2 window) {

        try {
            inputManager.hideSoftInputFromWindow(timerInput.getWindowToken(), 0);
            tickHandler.removeCallbacks(tickRunnable);
            displayHandler.removeCallbacks(displayRunnable);

            if (alarmPlayer != null) {
                alarmPlayer.stop();
                alarmPlayer.release();
            }
        } catch (Exception e) {
            Logger.error(tag, "onClose Exp: " + e);
        }
        return false;
    }

    /**
     * Calls o(id), then runs one animation from window.a() at once and a second one 10 ms later.
     * The second uses a factor from scaleHelper.f(id), capped at 1, and sets both sizes from
     * size35dp.
     */
    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        final batman.android.moveit.b.b_2.a_2 startAnimation = window.a();
        startAnimation.a(true, id, R.drawable.ic_timer_black_24dp);
        startAnimation.b(1.0f, 1.0f).b(0, 0).a();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 endAnimation = window.a();
                float factor = scaleHelper.f(id);
                if (factor > 1) {
                    factor = 1;
                }
                endAnimation.a(1.0f, factor);
                endAnimation.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // On the first run, baseMillis is set to now. After a pause it moves forward by the
            // paused span. Example: base 10 000, paused at 15 000 and resumed at 20 000 gives base
            // 15 000, so only 5 s count as elapsed.
            case R.id.im_start:
                startMillis = System.currentTimeMillis();
                tickScheduled = true;
                if (baseMillis == -1) {
                    baseMillis = System.currentTimeMillis();
                }
                if (pauseMillis != 0) {
                    baseMillis = baseMillis + (startMillis - pauseMillis);
                }
                if (running) {
                    normalizeTime(Integer.parseInt(hourStr), Integer.parseInt(minuteStr),
                            Integer.parseInt(secondStr));
                }
                inputManager.hideSoftInputFromWindow(timerInput.getWindowToken(), 0);
                Logger.debug(tag, "start clicked");
                startTimers();
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                plusOneLayout.setVisibility(View.VISIBLE);

                break;
            // Cancels both loops and records pauseMillis for the next Start to subtract.
            case R.id.im_pause:
                if (tickHandler != null) {
                    tickHandler.removeCallbacks(tickRunnable);
                }
                if (displayHandler != null) {
                    displayHandler.removeCallbacks(displayRunnable);
                }
                running = false;

                pauseMillis = System.currentTimeMillis();
                pauseButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                plusOneLayout.setVisibility(View.GONE);

                break;
            // Returns to the state before any start. baseMillis of -1 and pauseMillis of 0 make
            // the next Start re-anchor. alarmPlayer is nulled after release so that d and a later
            // Reset skip it.
            case R.id.im_reset:
                if (tickHandler != null) {
                    tickHandler.removeCallbacks(tickRunnable);
                }
                if (displayHandler != null) {
                    displayHandler.removeCallbacks(displayRunnable);
                }
                startButton.setEnabled(false);
                enteredDigits = "";
                baseMillis = -1;
                pauseMillis = 0;
                running = true;
                pauseButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                plusOneLayout.setVisibility(View.GONE);

                if (alarmPlayer != null) {
                    alarmPlayer.stop();
                    alarmPlayer.release();
                    alarmPlayer = null;
                }

                hourStr = "0";
                minuteStr = "0";
                secondStr = "0";
                hourText.setText("0");
                minuteText.setText("00");
                secondText.setText("00");
                inputManager.showSoftInput(timerInput, InputMethodManager.SHOW_IMPLICIT);

                break;
            case R.id.plus_one:
                // Adds a minute to the running count. A minute of 60 (the "00" of an hour not yet
                // taken off) becomes 1, and a 60th minute is carried into hours.
                minutes = minutes % 60 + 1;
                if (minutes == 60) {
                    hours++;
                    minutes = 0;
                }
                break;
        }
    }
}
