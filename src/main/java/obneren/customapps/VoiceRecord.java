/*
 * A floating window that records audio from the microphone into a WAV file and plays saved records
 * back, using one set of start, pause, save and reset buttons whose meaning depends on
 * recordingMode. Clicks go through onClick into handleAction. In recording mode that drives the
 * recorder and a 30 ms elapsed-time ticker; in play mode it drives a MediaPlayer and a one-second
 * countdown. Both modes share startTime and pauseTime, and resuming moves startTime forward by the
 * length of the pause. Saving stores a NoteItem through DataStore, and a bundle that carries
 * VOICE_ID switches the window to play mode for that record.
 */
package obneren.customapps;

import audio.AudioChunk;
import audio.RecorderContract;
import audio.AudioRecorder;
import audio.RecorderFactory;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import batman.android.moveit.StandOutWindow;

import cafe.adriel.androidaudiorecorder.Util;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.batman.obneren.R;

import obneren.model.NoteItem;
import obneren.util.DataStore;
import obneren.util.Logger;
import obneren.util.WindowTagHelper;

import java.io.File;
import java.util.ArrayList;

public class VoiceRecord extends StandOutWindow implements RecorderContract.RecorderListener, View.OnClickListener {

    String TAG = "Voice Record";

    /**
     * A value of -1 (unsetTime) means no run has started. The first start sets it to the current
     * time.
     */
    private long startTime = -1;
    /**
     * A value of 0 (zeroTime) means no pause is pending. Otherwise it holds the time at which
     * pause was pressed, and the next start uses it to shift startTime.
     */
    private long pauseTime = 0;
    /**
     * The duration fields hold the play-mode countdown, parsed from a stored "h_m_s" string. The
     * elapsed fields hold the recording time split into parts, and saving writes them as the
     * record's duration.
     */
    private int durationHours, durationMinutes, durationSeconds, remainingSeconds, elapsedHours, elapsedMinutes, elapsedSeconds;
    private boolean recordingMode = true;
    private String[] durationParts;
    private String durationText = "";
    private boolean keepTicking = true;
    /**
     * Offset in milliseconds that pausePlayback stores and playFile seeks to. It goes back to 0
     * once it has been used or playback stops.
     */
    private int playbackPosition = 0;
    /**
     * Sentinels that startTime, pauseTime and lastState are compared against or reset to.
     */
    private int unsetTime = -1, zeroTime = 0, unsetState = -1, lastState = -1;
    private LinearLayout resetContainer, pauseContainer, saveContainer, startContainer;
    private TextView recordNameView, hourView, minuteView, secondView, saveView, resetView, startView;
    private View rootView;
    private int windowId;
    private int screenWidth = 0, screenHeight = 0;
    private batman.android.moveit.a.a_2 windowManager;
    private Double dialogWidth = 0.0, dialogHeight = 0.0;
    private float scale = 0;
    private DataStore recordStore;
    private ArrayList<NoteItem> records = new ArrayList<>();
    private NoteItem currentRecord = null;
    private File outputDir;
    private AudioRecorder recorder;
    /**
     * baseName is a millisecond timestamp that becomes the record id, and fileName is baseName
     * plus ".wav". After a save or reset baseName is null, so a later save stores nothing until a
     * new take starts.
     */
    private String baseName, fileName;
    private Handler timerHandler, playbackHandler;
    private MediaPlayer mediaPlayer;
    /**
     * Both handlers share this one runnable, and each timer start replaces it. Removing it
     * therefore only cancels the most recently posted task.
     */
    private Runnable timerTask;

    /**
     * Cancels any pending timer tick, stops the recorder and stops and releases the player. Any
     * exception is logged, so the method still returns false.
     */
    @Override
    public boolean d(int id, batman.android.moveit.b.b_2 window) {
        try {
            Logger.debug(TAG, "onClose()");

            if (timerHandler != null)
                timerHandler.removeCallbacks(timerTask);

            // The same timerTask field is removed from both handlers because it holds whichever
            // runnable was started last.
            if (playbackHandler != null)
                playbackHandler.removeCallbacks(timerTask);


            if (recorder != null)
                recorder.stop();

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            Logger.error(TAG, "onClose Exp: " + e);
        }
        return false;
    }

    @Override
    public int a(int id) {
        return super.a(id) |
                batman.android.moveit.a.b_2.f |
                batman.android.moveit.a.b_2.n |
                batman.android.moveit.a.b_2.l | batman.android.moveit.a.b_2.a;
    }

    @Override
    public StandOutWindow.b_2 a(int id, batman.android.moveit.b.b_2 window) {
        // The size and place come from preferences keyed by window id. When nothing is stored, the
        // window is 90% of the screen width by 50% of its height at x 0, y 100; for example, a
        // 1080x1920 screen gives 972x960.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        dialogWidth = screenWidth * 0.9;
        dialogHeight = screenHeight * 0.5;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int width = mPrefs.getInt("window_w_" + id, dialogWidth.intValue());
        int height = mPrefs.getInt("window_h_" + id, dialogHeight.intValue());
        int xPos = mPrefs.getInt("window_x_" + id, 0);
        int yPos = mPrefs.getInt("window_y_" + id, 100);
        return new StandOutWindow.b_2(id, width, height, xPos, yPos);
    }

    @Override
    public String a() {
        return getString(R.string.recorder);
    }

    @Override
    public void onAudioChunk(AudioChunk chunk) {

    }

    @Override
    public int b() {
        return R.drawable.ic_keyboard_voice_black_24dp;
    }

    @Override
    public void c(int id, batman.android.moveit.b.b_2 window, View view, MotionEvent event) {
        Logger.debug(TAG, "on resize");
    }

    @Override
    public void h(final int id) {
        o(id);
        final batman.android.moveit.b.b_2 window = q(id);
        batman.android.moveit.b.b_2.a_2 animator = window.a();
        animator.a(true, id, R.drawable.ic_keyboard_voice_black_24dp);
        animator.b(1.0F, 1.0F).b(0, 0).a();
        // The second step runs 10 ms later. It caps windowManager.f(id) at 1 before passing it to
        // the animator and sets both sizes to the 35dp dimension.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                batman.android.moveit.b.b_2.a_2 animator = window.a();
                float factor = windowManager.f(id);
                factor = factor > 1 ? 1 : factor;
                animator.a(1, factor);
                animator.a((int) getResources().getDimension(R.dimen.size35dp),
                        (int) getResources().getDimension(R.dimen.size35dp)).a();
            }
        }, 10);
    }

    @Override
    public void a(int id, final FrameLayout frame) {
        try {
            // Each new view starts in recording mode with no last state, whatever the window
            // showed before.
            windowId = id;
            lastState = unsetState;
            recordingMode = true;
            rootView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice_record, frame);
            pauseContainer = (LinearLayout) rootView.findViewById(R.id.pause_container);
            startContainer = (LinearLayout) rootView.findViewById(R.id.start_container);
            saveContainer = (LinearLayout) rootView.findViewById(R.id.save_container);
            resetContainer = (LinearLayout) rootView.findViewById(R.id.reset_container);
            recordNameView = (TextView) rootView.findViewById(R.id.record_name);
            hourView = (TextView) rootView.findViewById(R.id.tv_hour);
            minuteView = (TextView) rootView.findViewById(R.id.tv_minute);
            secondView = (TextView) rootView.findViewById(R.id.tv_sec);
            saveView = (TextView) rootView.findViewById(R.id.tv_save);
            startView = (TextView) rootView.findViewById(R.id.tv_start);
            resetView = (TextView) rootView.findViewById(R.id.tv_reset);
            // This empty item is filled in only when a take is saved, or replaced when a record
            // arrives for playback.
            currentRecord = new NoteItem();

            // disabled until play record
            saveContainer.setEnabled(false);
            recordStore = DataStore.getInstance();
            records = recordStore.getAllRecords(this);
            Logger.debug(TAG, "all records size :" + records.size());
            pauseContainer.setOnClickListener(this);
            startContainer.setOnClickListener(this);
            saveContainer.setOnClickListener(this);
            resetContainer.setOnClickListener(this);
            windowManager = batman.android.moveit.a.a_2.a();
            WindowTagHelper.register(this, TAG);
            requestPermissions();

        } catch (Exception ex) {
            Logger.error(TAG, "createTouchView Exception: " + ex);
        }
    }

    @Override
    public void onClick(View v) {
        // Command codes passed to handleAction: 4 starts or plays, 5 pauses, 6 resets and 7 saves
        // or stops. The default branch returns before handleAction, so 0 is never passed.
        int command = 0;
        switch (v.getId()) {
            case R.id.reset_container:
                command = 6;
                break;
            case R.id.save_container:
                command = 7;
                break;
            case R.id.pause_container:
                pauseContainer.setVisibility(View.GONE);
                startContainer.setVisibility(View.VISIBLE);
                command = 5;
                break;
            // Start also enables save, then calls handleAction directly and returns.
            case R.id.start_container:
                startContainer.setVisibility(View.GONE);
                saveContainer.setEnabled(true);
                pauseContainer.setVisibility(View.VISIBLE);
                handleAction(4);
                Logger.debug(TAG, "record :" + currentRecord);
                return;
            default:
                return;
        }
        handleAction(command);


    }


    /**
     * Chooses the branch by recordingMode first and the command second. Any command other than 4,
     * 6 or 7 (only 5 from onClick) is handled as a pause.
     */
    private void handleAction(int command) {
        //Recording mode
        if (recordingMode) {
            if (command == 4) {
                // Example: start at 1000 ms, pause at 5000 and resume at 8000. startTime becomes
                // 1000 + 3000 = 4000, so the elapsed time at 8000 is still the 4 s recorded before
                // the pause.
                long endTime = System.currentTimeMillis();
                if (startTime == unsetTime)
                    startTime = System.currentTimeMillis();
                if (pauseTime != zeroTime)
                    startTime = startTime + (endTime - pauseTime);
                // After a pause the recorder is still set, so startRecording calls start on the
                // same recorder and keeps the same baseName and file.
                startRecording();
                startTimer();
            } else if (command == 6) {
                // The labels go back to the recording texts because play mode renames these
                // buttons.
                saveView.setText(getResources().getString(R.string.save1));
                resetView.setText(getResources().getString(R.string.discard_record));
                startView.setText(getResources().getString(R.string.start));
                pauseContainer.setVisibility(View.GONE);
                startContainer.setVisibility(View.VISIBLE);
                startTime = unsetTime;
                pauseTime = zeroTime;
                lastState = unsetState;
                recordingMode = true;
                hourView.setText("00");
                minuteView.setText("00");
                secondView.setText("00");
                if (timerHandler != null)
                    timerHandler.removeCallbacks(timerTask);
                // stopRecording drops the recorder, and the null baseName makes a later save do
                // nothing.
                stopRecording();
                baseName = null;
            } else if (command == 7) {
                startContainer.setVisibility(View.VISIBLE);
                // disable save button after record complete and save the record
                saveContainer.setEnabled(false);
                pauseContainer.setVisibility(View.GONE);
                hourView.setText("00");
                minuteView.setText("00");
                secondView.setText("00");

                startTime = unsetTime;
                pauseTime = zeroTime;

                // The record is saved only if a take was started since the last save or reset.
                if (baseName != null) {
                    currentRecord.setId(baseName);
                    currentRecord.setName(fileName);
                    // The path omits the extension; play mode adds ".wav" to reach the same file
                    // as outputDir/fileName.
                    currentRecord.setPath(outputDir + "/" + currentRecord.getId());
                    currentRecord.setFileName(fileName);
                    // Uses the elapsed parts from the last tick; for example, 1 min 5 s is stored
                    // as "0_1_5", which showRecordDetails later splits back into its parts.
                    currentRecord.setDuration(elapsedHours + "_" + elapsedMinutes + "_" + elapsedSeconds);
                    recordStore.saveRecord(currentRecord, this);
                    records = recordStore.getAllRecords(this);

                    Bundle data = new Bundle();
                    data.putBoolean("VOICE_LIST_UPDATE", true);
                    a(windowId, AllVoiceRecords.class, 8, 1008, data);
                    Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    baseName = null;
                }
                timerHandler.removeCallbacks(timerTask);

                stopRecording();
            }
            // Pause
            else {
                // The recorder is paused rather than stopped, so the recorder field stays set and
                // a resume continues the same file.
                pauseTime = System.currentTimeMillis();
                if (timerHandler != null)
                    timerHandler.removeCallbacks(timerTask);
                if (recorder != null)
                    recorder.pause();
            }
        }
        // Play mode
        else {
            if (command == 4)// play
            {

                long endTime = System.currentTimeMillis();
                if (startTime == unsetTime)
                    startTime = System.currentTimeMillis();
                if (pauseTime != zeroTime) {
                    startTime = startTime + (endTime - pauseTime);
                }
                // The stored path has no extension, so ".wav" is added here to match the file that
                // was written.
                playFile(currentRecord.getPath() + ".wav");
                startPlaybackTimer();
            } else if (command == 6 || command == 7) {
                // Reset state
                startTime = unsetTime;
                pauseTime = zeroTime;
                pauseContainer.setVisibility(View.GONE);
                saveContainer.setEnabled(false);
                startContainer.setVisibility(View.VISIBLE);
                showRecordDetails();
                playbackHandler.removeCallbacks(timerTask);
                stopPlayback();
            } else {
                // pausePlayback saves the player position, and the next play seeks to it.
                pauseTime = System.currentTimeMillis();
                pausePlayback();
                playbackHandler.removeCallbacks(timerTask);
            }
        }
    }

    /**
     * Each call makes a new Handler and a new timerTask, and the first tick is posted at once.
     */
    private void startPlaybackTimer() {
        playbackHandler = new Handler();
        timerTask = new Runnable() {
            @Override
            public void run() {
                updatePlaybackTimer();

            }
        };
        playbackHandler.post(timerTask);
    }

    /**
     * Counts down from the duration fields once per tick. Seconds are measured from startTime,
     * which is reset each time a minute runs out. For 0_1_5 the ticks show 0:01:05 down to
     * 0:01:00; the minutes then drop to 0 and durationSeconds becomes 60, so the next tick shows
     * 0:00:59.
     */
    private void updatePlaybackTimer() {
        boolean allValuesZero = true;

        keepTicking = true;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        // A tick that comes after the minute has run out ends it.
        remainingSeconds = Math.max(durationSeconds - seconds, 0);
        if (remainingSeconds == 0) {
            startTime = System.currentTimeMillis();
        }

        // A 0 with no minutes or hours left means the countdown has reached 00:00:00. For duration
        // 0_0_3, the ticks show 3, 2 and 1, and the tick at 0 stops. allValuesZero is cleared
        // here and after any borrow, so at most one borrow case runs per tick.
        if (remainingSeconds == 0 && durationMinutes == 0 && durationHours == 0) {
            allValuesZero = false;
            keepTicking = false;
            Logger.debug(TAG, "all values are zero");
            if (playbackHandler != null) {
                Logger.debug(TAG, "handler2 " + playbackHandler);
                playbackHandler.removeCallbacks(timerTask);
            }

            Logger.debug(TAG, "duration : " + durationText);
            startContainer.setVisibility(View.VISIBLE);
            pauseContainer.setVisibility(View.GONE);
        }

        if (remainingSeconds > 9 && remainingSeconds < 60)
            secondView.setText(remainingSeconds + "");
        else if (remainingSeconds <= 9)
            secondView.setText("0" + remainingSeconds);


        // A minutes value of 60 means zero minutes while an hour is still left to borrow (set
        // below), so it is shown as "00".
        if (durationMinutes > 9 && durationMinutes <= 60) {
            minuteView.setText(durationMinutes == 60 ? "00" : +durationMinutes + "");

        } else if (durationMinutes <= 9) {
            minuteView.setText("0" + durationMinutes);
        }

        // Hours are shown without zero padding, unlike the recording timer.
        hourView.setText(durationHours + "");

        if (allValuesZero) {
            // A minutes value of 60 with the seconds run out borrows an hour: 2:00:00 becomes 1:59
            // on the next tick.
            if (remainingSeconds == 0 && durationMinutes == 60 && durationHours != 0) {
                durationHours = durationHours - 1;
                durationMinutes = durationMinutes - 1;
                Logger.debug(TAG, "case 1");
                allValuesZero = false;
            }

            // Zero minutes with hours left, as in a stored 1_0_0, becomes 0 hours and 59 minutes.
            if (allValuesZero && remainingSeconds == 0 && durationMinutes == 0 && durationHours != 0) {
                durationHours = durationHours - 1;
                durationMinutes = 59;
                Logger.debug(TAG, "case 2");
                allValuesZero = false;
            }

            // The plain case takes one minute when the seconds run out and minutes remain.
            if (allValuesZero && remainingSeconds == 0 && durationMinutes != 0) {
                durationMinutes = durationMinutes - 1;
                Logger.debug(TAG, "case 3");
            }
        }
        // The next minute counts a full 60 seconds from the startTime reset made above.
        if (remainingSeconds == 0)
            durationSeconds = 60;

        // Marks zero minutes with hours left as 60, so case 1 handles the borrow after the coming
        // minute.
        if (durationMinutes == 0 && durationHours != 0)
            durationMinutes = 60;


        // On the final tick the full duration goes back on screen and the timing is cleared, so
        // the next play starts from the record's full length.
        if (keepTicking) {
            playbackHandler.postDelayed(timerTask, 1000);
            keepTicking = true;
        } else {
            showRecordDetails();
            startTime = unsetTime;
            pauseTime = zeroTime;
        }
    }

    private void startTimer() {
        timerHandler = new Handler();
        timerTask = new Runnable() {
            @Override
            public void run() {
                updateTimer();
            }
        };
        timerHandler.post(timerTask);
    }

    private void updateTimer() {
        // Splits the time since startTime into parts; for example, 3725 s gives 1 h, 62 % 60 = 2
        // min and 3725 % 60 = 5 s. Only removeCallbacks ends the 30 ms repost.
        elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        int s = elapsedSeconds;
        elapsedMinutes = elapsedSeconds / 60;
        elapsedHours = elapsedMinutes / 60;
        elapsedMinutes = elapsedMinutes % 60;
        elapsedSeconds = s % 60;
        hourView.setText(String.format("%02d", elapsedHours));
        minuteView.setText(String.format("%02d", elapsedMinutes));
        secondView.setText(String.format("%02d", elapsedSeconds));

        Logger.debug(TAG, "start :" + startTime);
        Logger.debug(TAG, "pause :" + pauseTime);
        timerHandler.postDelayed(timerTask, 30);
    }


    private void startRecording() {
        // A new name is made only when no recorder exists, so a resume after a pause writes to the
        // same file.
        if (recorder == null)
            baseName = String.valueOf(System.currentTimeMillis());
        fileName = baseName + ".wav";

        outputDir = Environment.getExternalStoragePublicDirectory("VoiceRecords");
        File file = new File(outputDir, fileName);

        try {
            // A failure to create the directory is only logged, and the recorder is still created
            // for the file in it.
            outputDir.mkdirs();
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex);
        }


        if (recorder == null) {
            // Mono audio at 8000 Hz from the camcorder source, with this window as the listener;
            // its onAudioChunk does nothing.
            recorder = RecorderFactory.create(
                    new RecorderContract.RecorderConfig(
                            Util.getMic(AudioSource.CAMCORDER,
                                    AudioChannel.MONO,
                                    AudioSampleRate.HZ_8000),
                            this),
                    file
            );
        }
        recorder.start();
    }

    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            // Clearing the field makes the next start create a fresh name and recorder.
            recorder = null;
        }
    }

    private void playFile(String path) {
        try {
            Log.d(TAG, "File path : " + path);
            // The player of the last play is let go before a new one is made.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            // A saved position from a pause is used once and then reset, so a fresh play starts at
            // the beginning.
            if (playbackPosition == 0)
                mediaPlayer.start();
            else {
                mediaPlayer.seekTo(playbackPosition);
                mediaPlayer.start();
                playbackPosition = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopPlayback() {
        if (mediaPlayer != null) {
            // The player is stopped but kept; it is released by the next playFile or when the
            // window closes.
            mediaPlayer.stop();
            playbackPosition = 0;
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playbackPosition = mediaPlayer.getCurrentPosition();
            Logger.debug(TAG, "pause Length " + playbackPosition);
        }
    }

    private void showRecordDetails() {
        Logger.debug(TAG, "setTextVlues Entered...");
        Logger.debug(TAG, "name :" + currentRecord.getName());
        recordNameView.setText(currentRecord.getName());
        recordNameView.setVisibility(View.VISIBLE);
        // Expects at least three numeric parts, as written at save; for example, "0_1_5" shows 0,
        // 01 and 05 and sets the countdown start values.
        durationParts = durationText.split("_");
        durationHours = Integer.valueOf(durationParts[0]);
        durationMinutes = Integer.valueOf(durationParts[1]);
        durationSeconds = Integer.valueOf(durationParts[2]);
        hourView.setText(durationParts[0]);
        minuteView.setText(durationMinutes > 9 ? durationMinutes + "" : "0" + durationMinutes);
        secondView.setText(durationSeconds > 9 ? durationSeconds + "" : "0" + durationSeconds);
    }

    private void requestPermissions() {
        // Only checkSelfPermission is called. The audio check runs on API 23 and later once
        // storage writing is already granted, and its returned value is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> toWindow, int toId) {
        super.a(id, requestCode, data, toWindow, toId);

        // A bundle that carries VOICE_ID switches the window to play that record. Other bundles
        // leave the state unchanged.
        if (data != null && data.getString("VOICE_ID") != null) {
            // What the window is doing ends first: a take being recorded is discarded with its
            // timer, and a record being played stops and its timing starts over.
            handleAction(recordingMode ? 6 : 7);
            // The record is looked up by its id, and its stored "h_m_s" duration becomes the
            // countdown source.
            currentRecord = recordStore.getRecord(this, data.getString("VOICE_ID"));
            Logger.debug(TAG, "data :" + data.getString("VOICE_ID"));
            durationText = currentRecord.getDuration();
            showRecordDetails();
            recordingMode = false;
            pauseContainer.setVisibility(View.VISIBLE);
            startContainer.setVisibility(View.GONE);
            saveContainer.setEnabled(true);
            // In play mode save is relabelled as stop, reset as reset and start as play. The
            // following handleAction(4) starts playback with the full countdown because the
            // earlier call cleared the timing.
            saveView.setText(getResources().getString(R.string.stop));
            resetView.setText(getResources().getString(R.string.reset));
            startView.setText(getResources().getString(R.string.play));
            handleAction(4);
        }
    }
}
