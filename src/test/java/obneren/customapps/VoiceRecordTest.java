/*
 * Drives the voice recorder window: recording with pauses, discarding a take, saving to the data
 * store, playing from the list, deleting, and cleanup on close. Robolectric's AudioRecord reads
 * from a replaceable source; by default it is silence at real-time pace, and recordFedSamples
 * swaps in one that gives only the chunks feed hands over through a SynchronousQueue, so the saved
 * WAV data can be compared byte for byte. Every MediaPlayer created is collected in players, so
 * tests can check which played and which were released.
 */
package obneren.customapps;

import android.Manifest;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.batman.obneren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import obneren.Host;
import obneren.database.DatabaseConfig;
import obneren.model.NoteItem;
import obneren.util.DataStore;

import static obneren.customapps.DataScreens.answerDelete;
import static obneren.customapps.DataScreens.idle;
import static obneren.customapps.DataScreens.rows;
import static obneren.customapps.DataScreens.tap;
import static obneren.customapps.DataScreens.text;
import static obneren.customapps.DataScreens.view;
import static obneren.customapps.DataScreens.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The window's timer reads System.currentTimeMillis, so its package is instrumented to run on the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "obneren.customapps")
public class VoiceRecordTest {
    /**
     * Shadows of every MediaPlayer the window creates, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * A queue with no capacity: each offer waits until the recorder's read takes the chunk, which
     * keeps the test thread and the recording thread in step.
     */
    private final SynchronousQueue<byte[]> microphone = new SynchronousQueue<>();

    @Before
    public void open() throws Exception {
        Host.reset();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A microphone that gives silence at 8 kHz mono 16-bit, at the pace real audio comes in.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 8 kHz mono 16-bit is 16000 bytes a second, or 16 per millisecond, so
                    // sleeping size / 16 ms gives bytes at the rate a real microphone would.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 5000 ms length and is accepted by the shadow player.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        Host.openFromDashboard("Voice Recorder");
    }

    /**
     * Taps save, requires the "Saved" toast, and returns the first record the data store lists.
     */
    private NoteItem save() throws Exception {
        tap(R.id.save_container);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        return DataStore.getInstance().getVoiceRecords(Host.app()).get(0);
    }

    /** Starts a new recording whose microphone gives only the chunks that feed hands it. */
    private void recordFedSamples() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Waits at most 10 ms so a read returns 0 bytes when nothing is fed, and the
                    // recording thread keeps asking instead of blocking.
                    byte[] chunk = microphone.poll(10, TimeUnit.MILLISECONDS);
                    if (chunk == null)
                        return 0;
                    // Copies the whole chunk; chunks here are at most a few hundred bytes.
                    System.arraycopy(chunk, 0, data, offset, chunk.length);
                    return chunk.length;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
        });
        tap(R.id.add_voice_record);
        tap(R.id.start_container);
    }

    /**
     * Gives 100 bytes per value, each block filled with that value; samples(1, 3) is 100 ones
     * followed by 100 threes.
     */
    private static byte[] samples(int... values) {
        byte[] samples = new byte[100 * values.length];
        for (int i = 0; i < values.length; i++)
            Arrays.fill(samples, 100 * i, 100 * i + 100, (byte) values[i]);
        return samples;
    }

    /** Hands the recorder a chunk of samples of this value and returns once it has written or dropped it. */
    private void feed(int value) throws Exception {
        // Fails if the recorder does not take the chunk within 5 seconds.
        assertTrue(microphone.offer(samples(value), 5, TimeUnit.SECONDS));
        // The recorder takes the empty chunk only when it asks for more, so the one before is dealt with.
        assertTrue(microphone.offer(new byte[0], 5, TimeUnit.SECONDS));
    }

    /**
     * Drops the 44-byte WAV header, leaving only the sample data.
     */
    private static byte[] recorded(NoteItem record) throws Exception {
        byte[] wav = Files.readAllBytes(new File(record.getPath() + ".wav").toPath());
        return Arrays.copyOfRange(wav, 44, wav.length);
    }

    /**
     * Clicks the list row and runs the posted work so playback starts.
     */
    private void play(int row) throws Exception {
        shadowOf((ListView) view(R.id.voice_record_list)).performItemClick(row);
        Host.run();
    }

    /**
     * Closes the window through its "×" control found from the view holding tv_sec.
     */
    private static void close() throws Exception {
        Host.find(window(R.id.tv_sec), "\u00d7").performClick();
        Host.run();
    }

    /**
     * The pause control is visible only while a record plays.
     */
    private boolean playing() {
        return view(R.id.pause_container).getVisibility() == View.VISIBLE;
    }

    @Test
    public void recordWithAPauseSaveListPlayAndDelete() throws Exception {
        tap(R.id.add_voice_record);
        tap(R.id.start_container);
        // 3 s recorded, 10 s paused, 2 s more: the duration is 5 s, shown as "0:0:5".
        idle(3);
        tap(R.id.pause_container);
        idle(10);
        tap(R.id.start_container);
        idle(2);
        NoteItem saved = save();
        assertEquals("0:0:5\n", rows(R.id.voice_record_list, R.id.voice_duration));
        File wav = new File(saved.getPath() + ".wav");
        // In the header, offset 24 holds the sample rate and offset 40 the data length, which must
        // equal the file size less the 44 header bytes.
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
        assertEquals(8000, header.getInt(24));
        assertEquals(wav.length() - 44, header.getInt(40));

        play(0);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(wav.getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The display counts down from the 5 s length: after 4 s it shows 01; at 5 s playback
        // stops and it shows the full 05 again.
        idle(4);
        assertEquals("01", text(R.id.tv_sec));
        idle(1);
        assertTrue(!playing());
        assertEquals("05", text(R.id.tv_sec));

        answerDelete(R.id.voice_record_list, R.id.voice_delete, R.id.yes);
        assertEquals("", rows(R.id.voice_record_list, R.id.voice_duration));
        assertEquals(0, DataStore.getInstance().getVoiceRecords(Host.app()).size());
    }

    @Test
    public void anHourLongRecordKeepsMinutesUnderSixtyAndPlaysToItsEnd() throws Exception {
        tap(R.id.add_voice_record);
        tap(R.id.start_container);
        // The clock jumps to the next tick of the window's timer, 65 minutes on.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(65));
        Host.run();
        // 65 minutes is stored as hours_minutes_seconds "1_5_0": the minutes carry into hours
        // instead of reaching 65.
        assertEquals("1_5_0", save().getDuration());
        play(0);
        // Playback must last the whole 3900 s: still on one second before the end and off at it.
        idle(65 * 60 - 1);
        assertTrue(playing());
        idle(1);
        assertTrue(!playing());
    }

    @Test
    public void pauseLeavesOutWhatTheMicrophoneGivesMeanwhile() throws Exception {
        // Chunk 1 arrives while recording, chunk 2 while paused and chunk 3 after resuming, so
        // only 1 and 3 may be in the file.
        recordFedSamples();
        feed(1);
        tap(R.id.pause_container);
        feed(2);
        tap(R.id.start_container);
        feed(3);
        assertArrayEquals(samples(1, 3), recorded(save()));
    }

    @Test
    public void discardDropsTheTakeSoOnlyTheNextOneIsSaved() throws Exception {
        recordFedSamples();
        feed(1);
        // The reset control discards the take, so the save right after stores nothing and the next
        // start begins a fresh take.
        tap(R.id.reset_container);
        tap(R.id.save_container);
        assertEquals(0, DataStore.getInstance().getVoiceRecords(Host.app()).size());
        tap(R.id.start_container);
        feed(3);
        assertArrayEquals(samples(3), recorded(save()));
    }

    @Test
    public void aRecordIsSavedAfterTheDatabaseVersionIsRaised() throws Exception {
        // the list window opened the database at version 1
        DatabaseConfig.databaseVersion = 2;
        try {
            tap(R.id.add_voice_record);
            tap(R.id.start_container);
            idle(1);
            save();
            assertEquals(1, DataStore.getInstance().getVoiceRecords(Host.app()).size());
        } finally {
            // databaseVersion is static, so it is put back for the tests that follow.
            DatabaseConfig.databaseVersion = 1;
        }
    }

    @Test
    public void openingAnotherRecordWhileOnePlaysStopsItAndCountsTheNewOneDown() throws Exception {
        tap(R.id.add_voice_record);
        // Saves a 2 s and a 5 s record, each started from the same recording window.
        for (int seconds : new int[]{2, 5}) {
            tap(R.id.start_container);
            idle(seconds);
            save();
        }
        play(0);
        idle(1);
        play(1);
        // Opening the second record must have stopped the first record's player.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Takes the seconds field of the second row's duration, so the countdown is checked
        // against the shown length whatever it is.
        int length = Integer.parseInt(rows(R.id.voice_record_list, R.id.voice_duration).split("\n")[1].split(":")[2]);
        idle(length - 1);
        assertTrue(playing());
        idle(1);
        assertTrue(!playing());
    }

    @Test
    public void openingARecordWhileRecordingStopsTheRecordingTimerForGood() throws Exception {
        // Redraws leave the clock alone, so the window closes before the recording timer's next tick.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        tap(R.id.add_voice_record);
        tap(R.id.start_container);
        idle(2);
        save();
        // A second recording is running when a saved record is opened.
        tap(R.id.start_container);
        idle(1);
        play(0);
        TextView seconds = (TextView) view(R.id.tv_sec);
        close();
        String shown = seconds.getText().toString();
        idle(2);
        // After close, the seconds text must stay as it was through 2 s of idling, so no recording
        // timer still updates it.
        assertEquals(shown, seconds.getText().toString());
    }

    @Test
    public void closingReleasesThePlayersOfAPlayPausedAndResumed() throws Exception {
        tap(R.id.add_voice_record);
        tap(R.id.start_container);
        idle(3);
        save();
        play(0);
        tap(R.id.pause_container);
        tap(R.id.start_container);
        close();
        // Playing, pausing and resuming created two players, and closing must leave both in the
        // END state.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
