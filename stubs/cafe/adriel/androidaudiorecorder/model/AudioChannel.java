// Stand-in for AndroidAudioRecorder (com.github.adrielcafe:AndroidAudioRecorder, not served),
// obfuscated name of model.AudioChannel: the input channel mask.
package cafe.adriel.androidaudiorecorder.a;

import android.media.AudioFormat;

public enum a_2 {
    STEREO(AudioFormat.CHANNEL_IN_STEREO),
    MONO(AudioFormat.CHANNEL_IN_MONO);

    public final int channel;

    a_2(int channel) {
        this.channel = channel;
    }
}
