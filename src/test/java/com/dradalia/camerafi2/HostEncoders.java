package com.dradalia.camerafi2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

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
        ShadowMediaCodecList.addCodec(info("video.avc.encoder", MediaFormat.createVideoFormat("video/avc", width, height)));
        ShadowMediaCodecList.addCodec(info("audio.aac.encoder", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(width * height * 3 / 2, 64,
                (in, out) -> out.put(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21})));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 64,
                (in, out) -> out.put(new byte[] {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c})));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short sample = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 44100));
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static MediaCodecInfo info(String name, MediaFormat format) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            // a level that takes 720p, so that the recorders' resolution check passes
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
            caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                    .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level});
        }
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(caps.build()).build();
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
