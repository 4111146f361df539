// Stand-in for the audio-recorder library the app calls as audio.* (not served): one buffer of
// recorded 16-bit PCM audio, as handed to RecorderContract.RecorderListener.
package audio;

public class AudioChunk {

    public final byte[] bytes;

    AudioChunk(byte[] bytes) {
        this.bytes = bytes;
    }
}
