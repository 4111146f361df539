// Stand-in for the audio-recorder library the app calls as audio.* (not served): makes a
// recorder that writes a WAV file.
package audio;

import java.io.File;

public class RecorderFactory {

    public static AudioRecorder create(RecorderContract.RecorderConfig config, File file) {
        return new AudioRecorder(config, file);
    }
}
