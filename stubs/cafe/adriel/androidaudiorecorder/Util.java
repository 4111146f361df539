// Stand-in for AndroidAudioRecorder (com.github.adrielcafe:AndroidAudioRecorder, not served),
// obfuscated name of Util: a(...) is getMic, the 16-bit PCM source for the given source, channel
// and rate.
package cafe.adriel.androidaudiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class b_2 {

    public static AudioRecord a(cafe.adriel.androidaudiorecorder.a.c source,
                                cafe.adriel.androidaudiorecorder.a.a_2 channel,
                                cafe.adriel.androidaudiorecorder.a.b_2 rate) {
        int size = AudioRecord.getMinBufferSize(rate.rate, channel.channel, AudioFormat.ENCODING_PCM_16BIT);
        return new AudioRecord(source.source, rate.rate, channel.channel, AudioFormat.ENCODING_PCM_16BIT, size);
    }
}
