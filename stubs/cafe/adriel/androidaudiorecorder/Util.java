// Stand-in for AndroidAudioRecorder (com.github.adrielcafe:AndroidAudioRecorder, not served):
// getMic is the 16-bit PCM source for the given source, channel and rate.
package cafe.adriel.androidaudiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

public class Util {

    public static AudioRecord getMic(AudioSource source, AudioChannel channel, AudioSampleRate rate) {
        int size = AudioRecord.getMinBufferSize(rate.rate, channel.channel, AudioFormat.ENCODING_PCM_16BIT);
        return new AudioRecord(source.source, rate.rate, channel.channel, AudioFormat.ENCODING_PCM_16BIT, size);
    }
}
