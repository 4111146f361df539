// Stand-in for the audio-recorder library the app calls as audio.* (not served): the recorder's
// config (what to record from, who gets each chunk) and its listener.
package audio;

import android.media.AudioRecord;

public class RecorderContract {

    public static class RecorderConfig {
        final AudioRecord source;
        final RecorderListener listener;

        public RecorderConfig(AudioRecord source, RecorderListener listener) {
            this.source = source;
            this.listener = listener;
        }
    }

    public interface RecorderListener {
        void onAudioChunk(AudioChunk chunk);
    }
}
