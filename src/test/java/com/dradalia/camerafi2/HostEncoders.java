package com.dradalia.camerafi2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

import unnamed.MediaPipelineTest;

/**
 * The host's H.264 and AAC encoders and microphone for runs that stream, in place of the phone's: as real
 * encoders do, each codec's first unit is its config (Annex-B SPS/PPS, or the AAC AudioSpecificConfig), then
 * each picture becomes one small IDR unit and each audio buffer one small AAC frame. The microphone gives a
 * tone in real time.
 */
@Implements(MediaCodec.class)
public class HostEncoders extends ShadowMediaCodec {
    /** SPS and PPS of a baseline stream, as an encoder hands them first. */
    static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x0d, (byte) 0xd9, 0x01, 0x41, (byte) 0xfb, 0x01,
            0x10, 0x00, 0x00, 0x03, 0x00, 0x10, 0x00, 0x00, 0x03, 0x03, 0x20, (byte) 0xf1, 0x42, (byte) 0xa4, (byte) 0x80,
            0, 0, 0, 1, 0x68, (byte) 0xcb, (byte) 0x83, (byte) 0xcb, 0x20};
    /** AAC-LC, 44.1 kHz, one channel. */
    static final byte[] AUDIO_CONFIG = {0x12, 0x08};

    private int units;

    public static void register(int width, int height) {
        MediaPipelineTest.hostCodecsAndMic(width, height); // the codec list and the microphone
        ShadowMediaCodec.addEncoder("video.avc.encoder", new ShadowMediaCodec.CodecConfig(width * height * 3 / 2, 64,
                (in, out) -> out.put(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21})));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 64,
                (in, out) -> out.put(new byte[] {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c})));
    }

    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        int index = super.native_dequeueOutputBuffer(info, timeoutUs);
        if (index < 0)
            return index;
        if (units++ == 0) {
            byte[] config = getOutputFormat().getString(MediaFormat.KEY_MIME).startsWith("video/") ? SPS_PPS : AUDIO_CONFIG;
            ByteBuffer buffer = getBuffer(false, index);
            buffer.clear();
            buffer.put(config);
            info.set(0, config.length, info.presentationTimeUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        } else {
            info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }
        return index;
    }
}
