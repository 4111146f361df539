// Stand-in for AndroidAudioRecorder (com.github.adrielcafe:AndroidAudioRecorder, not served),
// obfuscated name of model.AudioSource: where to record from.
package cafe.adriel.androidaudiorecorder.a;

import android.media.MediaRecorder;

public enum c {
    MIC(MediaRecorder.AudioSource.MIC),
    CAMCORDER(MediaRecorder.AudioSource.CAMCORDER);

    public final int source;

    c(int source) {
        this.source = source;
    }
}
