/*
 * Records the microphone on a background thread for as long as the SDK keeps the node open. The
 * connection callback ties opening to openMic and closing to closeMic, accepts only a null source
 * on attach, and turns down frames handed to it, so the node only produces sound. openMic sets up
 * the recorder and starts a loop that reads, measures and delivers each buffer. closeMic ends that
 * loop before it stops and frees the recorder.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The phone's microphone as an audio source: 16-bit mono PCM at 44.1 kHz, handed on as byte[]
 * with input-side CaptureParams (channels, sample rate and bits per sample in the input width,
 * height and colour-format fields). The peak of each buffer goes to the INDEX_MAX counter.
 */
public class MicSource extends DeviceSourceBase {
    private static final String TAG = "sr-a-mic";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;

    public MicSource(CameraSdk aContext, String aName) throws Exception {
        super(aContext, aName, TAG);
        connectionCallback = new ConnectionCallback() {
            @Override
            public boolean onOpen() {
                return openMic();
            }

            @Override
            public boolean onClose() {
                closeMic();
                return true;
            }

            @Override
            public boolean onStart() { return true; }

            @Override
            public boolean onStop() { return true; }

            // the microphone takes no source
            @Override
            public boolean onAttach(Object source, Object sink) { return source == null; }

            @Override
            public void onDetach(Object source, Object sink) { }

            @Override
            public boolean onFrame(Object data, int size, Object params, Object sender) { return false; }
        };
    }

    private boolean openMic() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The read buffer is at least 4096 bytes, and the recorder's own buffer is twice that: a
        // minimum of 3528 gives 4096 and 8192.
        final int bufferSize = Math.max(minSize, 4096);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        // A recorder that failed to set up is freed and open reports false.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            return false;
        }
        record.startRecording();
        // Set before the thread starts, so the loop doesn't end at once.
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (running) {
                    int read = record.read(buffer, 0, buffer.length);
                    // Errors and empty reads are skipped, and the loop reads again.
                    if (read <= 0)
                        continue;
                    int peak = 0;
                    // Samples are little-endian: the masked low byte is joined with the signed
                    // high byte, so 0x00,0x80 gives -32768 and a peak of 32768; an odd last byte
                    // is left out.
                    for (int i = 0; i + 1 < read; i += 2)
                        peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8))));
                    addCount(INDEX_MAX, peak);
                    CaptureParams params = new CaptureParams(true);
                    params.setInputWidth(CHANNELS);
                    params.setInputHeight(SAMPLE_RATE);
                    params.setInputColorFormat(BITS);
                    params.setTimestamp(System.nanoTime() / 1000L);
                    // The buffer is copied because the next read overwrites it.
                    deliver(buffer.clone(), read, params, outputTarget);
                }
            }
        }, getLogTag());
        thread.start();
        return true;
    }

    private void closeMic() {
        // Cleared first so the loop ends; the join waits up to one second before the recorder is
        // stopped and released.
        running = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }
}
