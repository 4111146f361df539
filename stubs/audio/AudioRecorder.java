// Stand-in for the audio-recorder library the app calls as audio.* (not served): records 16-bit
// PCM from the config's AudioRecord on its own thread, hands each chunk to the listener and
// writes a WAV file (44-byte header, sizes filled in on stop). While paused it goes on reading
// but writes nothing and hands no chunk on; start() resumes writing into the same file.
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AudioRecorder {

    private final RecorderContract.RecorderConfig config;
    private final File file;
    private Thread thread;
    private volatile boolean recording;
    private volatile boolean paused;

    AudioRecorder(RecorderContract.RecorderConfig config, File file) {
        this.config = config;
        this.file = file;
    }

    /**
     * Starts recording into the file. A call on a recorder that runs resumes writing into it.
     */
    public void start() {
        paused = false;
        if (thread != null)
            return;
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        thread.start();
    }

    /**
     * Drops what the microphone gives until the next start().
     */
    public void pause() {
        paused = true;
    }

    /**
     * Ends the recording and returns once the WAV file is complete.
     */
    public void stop() {
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record() {
        AudioRecord source = config.source;
        byte[] buffer = new byte[AudioRecord.getMinBufferSize(source.getSampleRate(),
                source.getChannelConfiguration(), AudioFormat.ENCODING_PCM_16BIT)];
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            // Room for the header, written once the data size is known.
            out.write(new byte[44]);
            source.startRecording();
            while (recording) {
                int read = source.read(buffer, 0, buffer.length);
                if (read > 0 && !paused) {
                    out.write(buffer, 0, read);
                    config.listener.onAudioChunk(new AudioChunk(Arrays.copyOf(buffer, read)));
                }
            }
            source.stop();
            writeHeader(out, source.getSampleRate(), source.getChannelCount(), out.length() - 44);
        } catch (IOException e) {
            Log.e("AudioRecorder", "record exception: " + e);
        } finally {
            source.release();
        }
    }

    private static void writeHeader(RandomAccessFile out, int rate, int channels, long dataSize)
            throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataSize);
        out.seek(0);
        out.write(header.array());
    }
}
