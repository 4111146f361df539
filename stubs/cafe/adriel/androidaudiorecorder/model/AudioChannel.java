// Stand-in for AndroidAudioRecorder (com.github.adrielcafe:AndroidAudioRecorder, not served):
// the input channel mask.
package cafe.adriel.androidaudiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {
    STEREO(AudioFormat.CHANNEL_IN_STEREO),
    MONO(AudioFormat.CHANNEL_IN_MONO);

    public final int channel;

    AudioChannel(int channel) {
        this.channel = channel;
    }
}
