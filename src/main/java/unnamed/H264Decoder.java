/*
 * Decodes H.264 buffers into raw frame bytes with an Android MediaCodec, and offers a static
 * fixed-point YUV-to-ARGB converter. After start, decode drops input until a buffer shows the SPS
 * start pattern, configures the codec with that buffer, and on later calls queues each buffer and
 * takes at most one output buffer. stop releases the codec, and the next decode after start
 * configures it again.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class H264Decoder
{
	private static final String TAG = "H264Decoder";
	private static final boolean DEBUG = false;
	private static final String MIME_TYPE = "video/avc";
	private static final int TIMEOUT_US = 10000;
	private MediaCodec codec = null;
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private boolean configured;
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	public static int decodedCount;
	/**
	 * Static, so once any decoder has seen an SPS, every decoder, including ones created later,
	 * skips the search.
	 */
	public static boolean spsFound;
	private int idleCount = 0;

	private int width, height;

	public H264Decoder(int width, int height)
	{
		this.width=width;
		this.height=height;
	}
	
	public void start() throws IOException
	{
		if(codec == null)
		{
			codec = MediaCodec.createDecoderByType(MIME_TYPE);
		}
		if(bufferInfo == null)
		{
			bufferInfo = new MediaCodec.BufferInfo();
		}
	}
	
	public void stop()
	{
		// Only configured is reset; spsFound stays set, so after a restart the first buffer
		// decoded becomes csd-0 without an SPS check.
		configured = false;
		if(codec != null)
		{
			try{
				codec.stop();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				codec.release();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally {
				bufferInfo = null;
				codec = null;
			}
		}
	}

	/**
	 * Checks only offsets 0 to 99 for 00 00 00 01 followed by 0x67; a buffer starting with that
	 * pattern returns 0, and one shorter than five bytes returns -1.
	 */
	private static int findSpsIndex(byte[] array) {
		int i = -1;
		for(int j=0; j<100 && j+4<array.length; ++j) {
			if (array[j] == 0 && array[j+1] == 0 && array[j+2] == 0 && array[j+3] == 1 && array[j+4] == 0x67) {
				i=j;
				return i;
			}
		}
		return i;
	}

	private void scheduleRetry() {
		if(CameraController.callback!=null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new DecoderRetryTask(this), 2000);
		}
	}

	public byte[] decode(ByteBuffer ini) {
		byte[] out = null;
		// bufferInfo still holds the previous output dequeue, so after 91 consecutive calls that
		// each see a zero-size output, reconnect is called and the count starts again.
		if(bufferInfo.size==0) {
			++idleCount;
			if(idleCount > 90) {	// 재접속 시도
				idleCount = 0;
				CameraController.instance.reconnect();
			}
		}
		else {
			idleCount = 0;
		}

		if(!spsFound) {
			byte[] array = ini.array();
			int spsIndex=findSpsIndex(array);
			if(spsIndex==-1)
				return null;
			spsFound = true;
			scheduleRetry();
		}
		if(!configured) {
			final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			// The SPS buffer becomes csd-0 instead of being queued, and the output dequeue below
			// still runs on this same call.
			format.setByteBuffer("csd-0", ini);
			codec.configure(format, null, null, 0);
			codec.start();
			inputBuffers = codec.getInputBuffers();
			outputBuffers = codec.getOutputBuffers();
			
			configured = true;
		}
		else
		{
			// Waits up to 1 ms for an input slot; if none is free, this buffer is dropped.
			final int inIndex = codec.dequeueInputBuffer(1000);	
			if(inIndex >= 0) {
				final ByteBuffer buffer = inputBuffers[inIndex];
				buffer.clear();
				buffer.put(ini);

				// The size is the length of the whole backing array, and the timestamp and flags
				// are those of the last output.
				codec.queueInputBuffer(inIndex, 0, ini.array().length,bufferInfo.presentationTimeUs,bufferInfo.flags);
			}
		}
		if(configured) {	
			final int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
			if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				codec.getOutputFormat();
			} else {
				if (decoderStatus < 0) {
					return out;
				}
				else
				{
					final ByteBuffer buffer = outputBuffers[decoderStatus];
					buffer.position(bufferInfo.offset);
					buffer.limit(bufferInfo.offset + bufferInfo.size);

					out = new byte[bufferInfo.size];
					buffer.get(out);
					codec.releaseOutputBuffer(decoderStatus, false);
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					{
					}
				}
			}
		}
		return out;
	}

	/**
	 * Reads an NV21-style layout: width*height luma bytes, then one interleaved V,U pair for every
	 * two pixels of each row pair. Coefficients are scaled by 1024, so with a Y byte of 235 and U
	 * = V = 128 every channel is 219*1192 = 261048, which gives 254.
	 */
	public static void convertYuvToArgb(int[] rgbValues, byte[] yuvValues, int width, int height)
	{
		final int frameSize = width * height;

		int yp = 0;

		for ( int j = 0; j < height; j++)
		{
			int uvp = frameSize + (j >> 1) * width;

			int u = 0, v = 0;

			for ( int i = 0; i < width; i++)
			{
				int y1 = (yuvValues[yp] & 0x000000FF) - 16;

				y1 = y1 < 0 ? 0 : y1;

				if ( (i & 1) == 0)
				{
					v = (0x000000FF & yuvValues[uvp++]) - 128;
					u = (0x000000FF & yuvValues[uvp++]) - 128;
				}

				y1 *= 1192;
				int r = y1 + 1634*v;
				int g = y1 - (833*v + 400*u);
				int b = y1 + 2066*u;

				// Clamping to 0x3FFFF keeps each channel at 255 or less once its 10 fractional
				// bits are dropped.
				r = r < 0 ? 0 : (r > 0x0003FFFF ? 0x0003FFFF : r);
				g = g < 0 ? 0 : (g > 0x0003FFFF ? 0x0003FFFF : g);
				b = b < 0 ? 0 : (b > 0x0003FFFF ? 0x0003FFFF : b);
				
				// Blue lands in bits 16 to 23, green in 8 to 15 and red in 0 to 7, and alpha is
				// forced to 255.
				rgbValues[yp++] = 0xff000000 | ((b << 6) & 0x00ff0000) | ((g >> 2) & 0x0000ff00) | ((r >> 10) & 0x000000ff);
			}
		}
	}
}
