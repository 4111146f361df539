// Stand-in for AndroidAudioRecorder (com.github.adrielcafe:AndroidAudioRecorder, not served),
// obfuscated name of model.AudioSampleRate: the sample rate in Hz.
package cafe.adriel.androidaudiorecorder.a;

public enum b_2 {
    HZ_48000(48000),
    HZ_44100(44100),
    HZ_32000(32000),
    HZ_22050(22050),
    HZ_16000(16000),
    HZ_11025(11025),
    HZ_8000(8000);

    public final int rate;

    b_2(int rate) {
        this.rate = rate;
    }
}
