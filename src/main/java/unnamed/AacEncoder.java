/*
 * Encodes audio that arrives as byte arrays through the connection callback into AAC with an
 * Android MediaCodec encoder, and passes each encoded buffer on through deliver. Opening the
 * connection picks an encoder, configures and starts it, then starts a looper thread and blocks
 * until that thread's handler exists. Closing posts a shutdown message, joins the thread, and only
 * then stops and releases the codec. Input is queued on the caller's thread in feedInput, and each
 * queued chunk posts a message so the looper thread drains output. The two sides share the codec
 * and inputFormat.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.dradalia.camerafi.vl;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

public class AacEncoder extends BaseEncoder {

	private static final String MIME_TYPE = "audio/mp4a-latm";
	private static final String CODEC_ID = "sk-a-cod";

	/**
	 * Defaults stay in force until the setters change them; prepareCodec is the only reader, so
	 * they shape the format only when the codec is built.
	 */
	private static final int DEFAULT_SAMPLE_RATE	= 44100;
	private static final int DEFAULT_BITRATE	    = 96000;
	private static final int DEFAULT_CHANNEL_COUNT	= 1;

	/**
	 * Set in prepareCodec and nulled in releaseEncoder. feedInput reads this field, while draining
	 * uses the copy held by EncoderThread.
	 */
	protected MediaCodec codec;
	private EncoderThread encoderThread;
	/**
	 * Overwritten from the caller's parameters on every byte-array frame. It supplies the input
	 * timestamp and the fields feedInput turns into a byte rate.
	 */
	private CaptureParams inputFormat = new CaptureParams(true);
	private int sampleRate = DEFAULT_SAMPLE_RATE;
	private int bitRate = DEFAULT_BITRATE;
	private int channelCount = DEFAULT_CHANNEL_COUNT;
	private Surface surface;
	private int pendingCount;

	public AacEncoder(CameraSdk context, String serviceName) throws Exception {
		super(context, serviceName, CODEC_ID);

		// The same callback object is kept in callback and handed to the base class through
		// connectionCallback.
		callback = new ConnectionCallback() {

			@Override
			public final boolean onOpen() {
				// If no encoder supports the MIME type, prepareCodec returns early, so no codec or
				// encoder thread exists afterwards.
				prepareCodec();
				return true;
			} // allocateCodec

			@Override
			public final boolean onClose() {
				try {
					// Any failure during release is logged and swallowed, and the close still
					// reports success.
					releaseEncoder();
				} catch (Exception e) {
					vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
				}
				return true;
			} // releaseCodec

			@Override
			public final boolean onStart() {
				return true;
			}

			@Override
			public final boolean onStop() {
				return true;
			}

			@Override
			public final boolean onAttach(Object paramObject1, Object paramObject2) {
				return true;
			}

			@Override
			public final boolean onFrame(Object bufferObj, int bufferSize, Object paramsObj, Object paramObject4) {
				// Only byte arrays are encoded; a ByteBuffer frame is rejected with an error log.
				if(bufferObj instanceof ByteBuffer) {
					vl.err(vl.getMethodName(getLogTag()), "error - unsupported parameter");
				    return false;
				} else if(bufferObj instanceof byte[]) {
					// The parameters are copied before feeding because feedInput reads inputFormat
					// for both the timestamp and the byte rate.
					inputFormat.copyFrom((CaptureParams)paramsObj);
					try {
					    encoderThread.feedInput((byte[])bufferObj, bufferSize, inputFormat.getTimestamp());
					} catch (Exception e) {
						vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
					}
				}
				// Both the byte-array path and any other object type end here with false.
				return false;
			}

			@Override
			public final void onDetach(Object paramObject1, Object paramObject2) {
			}
		};
		connectionCallback = callback;
		
	} // AacEncoder

	/**
	 * Each setter returns the old value. The new value only applies the next time prepareCodec
	 * runs.
	 */
	public int setSampleRate(int sampleRate) {
		int previous = this.sampleRate;
		this.sampleRate = sampleRate;
		return previous;
	}

	public int setBitRate(int bitRate) {
		int previous = this.bitRate;
		this.bitRate = bitRate;
		return previous;
	}

	public int setChannelCount(int channelCount) {
		int previous = this.channelCount;
		this.channelCount = channelCount;
		return previous;
	}
	
	/**
	 * Runs on the encoder thread's looper. It holds the thread weakly, so a queued message does
	 * not keep the thread object reachable.
	 */
	final class EncoderHandler extends Handler {
		private WeakReference<EncoderThread> encoderThreadRef;

		public EncoderHandler(EncoderThread paramEncoderThread) {
			// register encoder thread
			encoderThreadRef = new WeakReference<EncoderThread>(paramEncoderThread);
		} // EncoderHandler

		private static int MSG_ENCODE_FRAME = 1;

		private static int MSG_SHUTDOWN = 3;

		@Override
		public final void handleMessage(Message msg) {
			int what = msg.what;

			// check encoder thread again
			EncoderThread encoderThread = encoderThreadRef.get();
			// If the thread object has been collected, the message is dropped with a log line.
			if (encoderThread == null) {
				vl.l(vl.getMethodName(getLogTag()), 
						"EncoderHandler.handleMessage: weak ref is null");
				return;
			}

			// Only what values 1 (drain output) and 3 (quit the looper) are handled. Any other
			// value throws and ends message handling.
			switch (what) {
			case 1: // MSG_ENCODE_FRAME
				try {
					// Drain failures are printed and swallowed so the looper keeps running.
					encoderThread.drainOutput();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3: // MSG_SHUTDOWN
				encoderThread.quitLooper();
				break;
			default:
				throw new RuntimeException("unknown message " + what);
			}
		}
	} // EncoderHandler

	/**
	 * Posts a drain request to the encoder thread. Before the thread is ready or after its looper
	 * ends, getHandler throws, and the exception is logged here instead of reaching the feeder.
	 */
	public void signalEncode() {
		EncoderHandler handler;

		try {
			handler = encoderThread.getHandler();
			if(handler != null) {
				handler.sendMessage(handler.obtainMessage(1));
			}
		} catch (RuntimeException e) {
			vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
		}
	}

	final class EncoderThread extends Thread {
		/**
		 * Receives delivered output; prepareCodec passes the encoder itself.
		 */
		private final Object sink;
		private MediaCodec mediaCodec;
		private static final int BUFFER_COUNT = 5;
		/**
		 * Five BufferInfo objects are reused in turn, one per dequeue, indexed by bufferIndex
		 * modulo five.
		 */
		private MediaCodec.BufferInfo[] bufferInfos = new MediaCodec.BufferInfo[BUFFER_COUNT];
		private int bufferIndex;
		/**
		 * The largest presentation time delivered so far, used to keep output timestamps from
		 * going backwards.
		 */
		private long lastPts;
		private MediaFormat outputFormat;
		private byte[] codecConfig;
		private CaptureParams outputParams;
		
		public EncoderThread(Object paramBaseEncoder,
				MediaCodec mediaCodec) {
			this.bufferIndex = 0;

			this.sink = paramBaseEncoder;
			this.mediaCodec = mediaCodec;
			// clear buffer infos
			for (int i = 0; i < bufferInfos.length; i++) {
				bufferInfos[i] = new MediaCodec.BufferInfo();
			}
		} // EncoderThread

		private final Object lock = new Object();

		private volatile boolean ready = false;

		@Override
		public final void run() {
			// The Looper must be prepared before the handler is constructed so the handler binds
			// to this thread.
			Looper.prepare();

			// create thread handler
			this.handler = new EncoderHandler(this);

			vl.l(vl.getMethodName(getLogTag()), "encoder thread ready");
			// ready is set and waiters are notified under lock only once the handler exists, so
			// awaitReady never returns while handler is still null.
			synchronized (lock) {
				ready = true;
				vl.l(vl.getMethodName(getLogTag()), "encoder notify");
				lock.notify();
			}

			Looper.loop();

			// After the looper quits, clearing both fields makes later getHandler calls throw
			// instead of handing out a dead handler.
			synchronized (lock) {
				ready = false;
				handler = null;
			}

			vl.l(vl.getMethodName(getLogTag()), "looper quit");
		}

		/**
		 * Blocks until run has created the handler. Interrupts are ignored and the wait continues.
		 */
		public final void awaitReady() {
			synchronized (lock) {
				while (!ready) {
					try {
						lock.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
		}

		private EncoderHandler handler;

		public final EncoderHandler getHandler() {
			synchronized (lock) {
				// Confirm ready state.
				if (!ready)
					throw new RuntimeException("not ready");
			}
			return handler;
		}

		final void quitLooper() {
			vl.l(vl.getMethodName(getLogTag()), "shutdown");
			// Called from handleMessage, so myLooper is this thread's looper; quitting it lets run
			// finish and releaseEncoder's join return.
			Looper.myLooper().quit();
		}

		/**
		 * Splits one input array across as many codec input buffers as needed. Each chunk gets a
		 * timestamp advanced from framePts by the time its preceding bytes represent.
		 */
		protected final void feedInput(byte[] inputBuffer, int bufferSize, long framePts) {
			// feed buffer to the codec input
			ByteBuffer[] inputBuffers = codec.getInputBuffers();

			// check sample byte rate
			final int byteRate = inputFormat.getInputHeight()
					* inputFormat.getInputWidth() * (inputFormat.getInputColorFormat() / 8);
			// For example, if height times width times colorFormat/8 equals 88200, each byte is
			// about 11.338 µs.
			double microsecPerByte = 1000000.0 / byteRate;

			int offset = 0;
			long dtUs = 0;
			
			// loop feeder
			while (offset < bufferSize) {
				// Waits up to 10 ms for a free input buffer. Other negative results fall through
				// and the loop retries.
				int inputIndex = codec.dequeueInputBuffer(10000L);
				if (inputIndex >= 0) {
					ByteBuffer inputBuf = inputBuffers[inputIndex];
					inputBuf.clear();
					// The min against Integer.MAX_VALUE always yields remaining, so a chunk is
					// bounded only by the buffer's capacity.
					int chunkSizeWritable = Math.min(inputBuf.remaining(),
							Integer.MAX_VALUE);
					// The chunk is the rest of the array if it fits, else a full buffer. For
					// bufferSize 6000 and remaining 4096, chunks are 4096 then 1904.
					int chunkSizeRead = offset + chunkSizeWritable >= bufferSize ? 
							(bufferSize - offset) : chunkSizeWritable;
					if(chunkSizeRead > 0) {
						// A null array still queues buffers of the computed sizes, but with no
						// bytes copied into them.
						if (inputBuffer != null) {
							inputBuf.put(inputBuffer, offset, chunkSizeRead);
						}
					}
					
					offset += chunkSizeRead;

					// presentation timestamp
					long fedPts = framePts + dtUs;
					// The first chunk carries framePts unchanged, and later chunks are offset by
					// dtUs.
					codec.queueInputBuffer(inputIndex,
							/* offset */0, chunkSizeRead, fedPts, 0/* flags */);
					// Continuing the example, a 4096-byte chunk adds round(4096 × 11.338) = 46440
					// µs.
					dtUs += Math.round(chunkSizeRead * microsecPerByte);
					
					// Drain is requested after every queued chunk so output buffers are returned
					// and the codec can keep accepting input.
					signalEncode();
				} else if (inputIndex == -1) {
					// -1 is MediaCodec.INFO_TRY_AGAIN_LATER. Asking for a drain here gives the
					// codec a chance to free input buffers before the next try.
					signalEncode();
				}
			} // while

		}

		/**
		 * Raises any value below lastPts to lastPts and stores the result, so returned values
		 * never decrease.
		 */
		private long adjustPts(long prevPts) {
			long updatedPts = prevPts;
			if (updatedPts < lastPts) {
				updatedPts += (lastPts - updatedPts);
				vl.l(vl.getMethodName(getLogTag()), 
						"outputPTS manipulation=[%d -> %d (prev: %d)]", 
				        prevPts, updatedPts, lastPts);
			}
			lastPts = updatedPts;
			return lastPts;
		}
		
		/**
		 * Runs on the encoder thread. It dequeues with zero timeout until the codec reports
		 * nothing pending or end of stream.
		 */
		public final void drainOutput() {
			MediaCodec codec = mediaCodec;
			// Output parameters are created once, from whatever inputFormat held at the first
			// drain. Later drains reuse the same object and only change its extras and timestamp.
			if(outputParams == null) {
				outputParams = new CaptureParams(true);
				outputParams.copyFrom(inputFormat);
			}
			ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
			
			// local error check
			int encoderStatus = -1;
			
			while (true) {
				int idx = bufferIndex++ % BUFFER_COUNT;
				final int TIMEOUT_USEC = 0;
				MediaCodec.BufferInfo info = bufferInfos[idx];
				try {
					encoderStatus = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
				} catch (IllegalStateException e) {
					vl.err(vl.getMethodName(getLogTag()), vl
							.getStackTraceToString(e));
					// When the codec is in an invalid state, the error is reported as an event and
					// draining stops.
					AacEncoder.this.notifyEvent(20484, new Object[] { 0, e.getMessage() });
					return;
				}
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// no output available yet
					break;
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// The cached output buffer array must be refreshed, or later indices would
					// point into the stale array.
					encoderOutputBuffers = codec.getOutputBuffers();
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					outputFormat = codec.getOutputFormat();
					vl.l(vl.getMethodName(getLogTag()),
							"encoder output format changed: " + outputFormat);
					// The new format rides along as an extra on every later delivery.
					outputParams.putExtra("CodecMediaFormat", outputFormat);
				} else if (encoderStatus < 0) {
					vl.l(vl.getMethodName(getLogTag()), "unexpected result from encoder.dequeueOutputBuffer: "
							+ encoderStatus);
				} else { // encoderStatus >= 0
					ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
					if (encoderOutputBuffer == null) {
						throw new RuntimeException("encoderOutputBuffer " + encoderStatus
								+ " was null");
					}
					// codec config buffer
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						// Config bytes are copied out and attached as an extra, not delivered as a
						// frame. Zeroing info.size makes the delivery step skip this buffer.
						encoderOutputBuffer.position(info.offset);
						encoderOutputBuffer.limit(info.offset + info.size);
						codecConfig = new byte[info.size];
						encoderOutputBuffer.get(codecConfig);
						// codec config
						String msg = BulkTransfer.toHexString(codecConfig, 0, info.size);
						vl.l(vl.getMethodName(getLogTag()), "=========================================");
						vl.l(vl.getMethodName(getLogTag()), "AUDIO-CODEC-CONFIG(" + info.size + "): " + msg);
						vl.l(vl.getMethodName(getLogTag()), "-----------------------------------------");
						// reset buffer size
						info.size = 0;
						outputParams.putExtra("CodecConfig", codecConfig);
					}

					if (info.size != 0) {

						encoderOutputBuffer.position(info.offset);
						encoderOutputBuffer.limit(info.offset + info.size);
						
						outputParams.putExtra("CodecBufferInfo", info);
						// ++ adjust presentationTimeUs
						long updatedPts = info.presentationTimeUs;
						// For example, presentationTimeUs 1000 after lastPts 1500 becomes 1500;
						// equal or later times pass unchanged.
						if (updatedPts < lastPts) {
							long original = updatedPts;
							updatedPts += (lastPts - updatedPts);
							vl.l(vl.getMethodName(getLogTag()), 
								"outputPTS manipulation=[%d -> %d (prev: %d)]", 
								original, updatedPts, lastPts);
						}
						lastPts = updatedPts;
						// -- adjust presentationTimeUs
						info.presentationTimeUs = updatedPts;
						outputParams.setTimestamp(info.presentationTimeUs);
						// The buffer goes back to the codec right after deliver returns, so the
						// sink must consume its bytes during the call.
						deliver(encoderOutputBuffer, info.size, outputParams, sink);
					}

					codec.releaseOutputBuffer(encoderStatus, /* render */false);

					// End of stream stops the loop even if more output might follow.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						vl.l(vl.getMethodName(getLogTag()),
								"reached end of stream unexpectedly");
						break; // out of while
					}

				} /* encoderStatus */
			} /* while */
		}

		/**
		 * Repeats drainOutput's loop but catches every exception, including the null output buffer
		 * case. The loop variable idx is reassigned from bufferIndex on each pass, so its own
		 * increment has no effect.
		 */
		final void drainOutputChecked() {
			try {
				MediaCodec codec = mediaCodec;
				if(outputParams == null) {
					outputParams = new CaptureParams(true);
					outputParams.copyFrom(inputFormat);
				}
				ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
				for (int idx = 0;; idx++) {
					idx = bufferIndex++ % BUFFER_COUNT;
					final int TIMEOUT_USEC = 0;
					MediaCodec.BufferInfo info = bufferInfos[idx];
					int encoderStatus;
					try {
						encoderStatus = codec.dequeueOutputBuffer(info, TIMEOUT_USEC);
					} catch (IllegalStateException e) {
						vl.err(vl.getMethodName(getLogTag()), vl
								.getStackTraceToString(e));
						AacEncoder.this.notifyEvent(20484, new Object[] { 0, e.getMessage() });
						return;
					}
					if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
						// no output available yet
						break;
					} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						encoderOutputBuffers = codec.getOutputBuffers();
					} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						outputFormat = codec.getOutputFormat();
						vl.l(vl.getMethodName(getLogTag()),
								"encoder output format changed: " + outputFormat);
						outputParams.putExtra("CodecMediaFormat", outputFormat);
					} else if (encoderStatus < 0) {
						vl.l(vl.getMethodName(getLogTag()), "unexpected result from encoder.dequeueOutputBuffer: "
								+ encoderStatus);
					} else { // encoderStatus >= 0
						ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
						if (encoderOutputBuffer == null) {
							throw new RuntimeException("encoderOutputBuffer " + encoderStatus
									+ " was null");
						}
						// codec config buffer
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							encoderOutputBuffer.position(info.offset);
							encoderOutputBuffer.limit(info.offset + info.size);
							codecConfig = new byte[info.size];
							encoderOutputBuffer.get(codecConfig);
							// codec config
							String msg = BulkTransfer.toHexString(codecConfig, 0, info.size);
							vl.l(vl.getMethodName(getLogTag()), "=========================================");
							vl.l(vl.getMethodName(getLogTag()), "AUDIO-CODEC-CONFIG(" + info.size + "): " + msg);
							vl.l(vl.getMethodName(getLogTag()), "-----------------------------------------");
							// reset buffer size
							info.size = 0;
							outputParams.putExtra("CodecConfig", codecConfig);
						}

						if (info.size != 0) {

							encoderOutputBuffer.position(info.offset);
							encoderOutputBuffer.limit(info.offset + info.size);
							
							outputParams.putExtra("CodecBufferInfo", info);
							// ++ adjust presentationTimeUs
							long updatedPts = info.presentationTimeUs;
							if (updatedPts < lastPts) {
								long original = updatedPts;
								updatedPts += (lastPts - updatedPts);
								vl.l(vl.getMethodName(getLogTag()), 
									"outputPTS manipulation=[%d -> %d (prev: %d)]", 
									original, updatedPts, lastPts);
							}
							lastPts = updatedPts;
							// -- adjust presentationTimeUs
							info.presentationTimeUs = updatedPts;
							outputParams.setTimestamp(info.presentationTimeUs);
							deliver(encoderOutputBuffer, info.size, outputParams, sink);
						}

						codec.releaseOutputBuffer(encoderStatus, /* render */false);

						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							vl.l(vl.getMethodName(getLogTag()),
									"reached end of stream unexpectedly");
							break; // out of while
						}

					} /* encoderStatus */
				} /* while */
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	} // EncoderThread

	private final ConnectionCallback callback;

	/** 
	 * prepare codec 
	 * */
	@SneakyThrows
	protected final void prepareCodec() {
		// prepareCodec builds the format from the current settings, creates and starts the
		// encoder, then starts the drain thread and blocks until it can take messages. Exceptions
		// escape undeclared through @SneakyThrows.
		vl.l(vl.getMethodName(getLogTag()), "prepare: ");

		// check codec
		final String mimeType = MIME_TYPE;

		// 1. find out the best-suit codec for the mime-type
		MediaCodecInfo codecInfo = selectCodec(mimeType);
		if (codecInfo == null) {
			vl.l(vl.getMethodName(getLogTag()),
					"Unable to find an appropriate codec for " + mimeType);
			return;
		}

		// 2. yes...we found a suitable codec
		vl.l(vl.getMethodName(getLogTag()), "selected codec: "
				+ codecInfo.getName());

		// 3. media format
		MediaFormat format = MediaFormat
				.createAudioFormat(mimeType, sampleRate, 1);

		format.setInteger(MediaFormat.KEY_AAC_PROFILE,
				MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		// A channel count of 1 selects the mono mask; every other count selects stereo.
		format.setInteger(MediaFormat.KEY_CHANNEL_MASK, (channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO
                : AudioFormat.CHANNEL_IN_STEREO));
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		
		// Caps each codec input buffer at 16384 bytes, which in turn bounds the chunk size in
		// feedInput.
		int desiredRate = 0x4000;
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, desiredRate);
		
		// 4. get codec
		this.codec = MediaCodec.createEncoderByType(mimeType);
		// The encoder is created by type, so it may differ from the codecInfo that selectCodec
		// returned and logged.
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		vl.l(vl.getMethodName(getLogTag()),
				"codec start ========================================");
		vl.l(vl.getMethodName(getLogTag()), "format: " + format);
		vl.l(vl.getMethodName(getLogTag()),
				"codec config - aac profile  : %s",
				(BulkTransfer.profileToString(format
						.getInteger(MediaFormat.KEY_AAC_PROFILE))));
		vl.l(vl.getMethodName(getLogTag()),
				"codec config - sampleRate   : %d", sampleRate);
		vl.l(vl.getMethodName(getLogTag()),
				"codec config - channelMask  : %d",
				format.getInteger(MediaFormat.KEY_CHANNEL_MASK));
		vl.l(vl.getMethodName(getLogTag()),
				"codec config - channelCount : %d",
				format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
		vl.l(vl.getMethodName(getLogTag()),
				"codec config - bitrate      : %d",
				format.getInteger(MediaFormat.KEY_BIT_RATE));
		codec.start();
		vl.l(vl.getMethodName(getLogTag()),
				"codec start ----------------------------------------");

		vl.l(vl.getMethodName(getLogTag()), "prepare finishing");
		// The thread gets the codec only after start, so its first drain sees a running codec.
		encoderThread = new EncoderThread(this, this.codec);
		encoderThread.setName(getLogTag());
		encoderThread.start();
		vl.l(vl.getMethodName(getLogTag()), "++ prepare finishing");
		// Returning only after this point guarantees getHandler works when the first frame is fed.
		encoderThread.awaitReady();
		vl.l(vl.getMethodName(getLogTag()), "-- prepare finishing");
		
	}

	/**
	 * Requires a ready encoder thread; otherwise getHandler throws before the codec is touched.
	 */
	public void releaseEncoder() {
		vl.l(vl.getMethodName(getLogTag()), "releasing encoder objects");

		Handler handler = encoderThread.getHandler();
		handler.sendMessage(handler.obtainMessage(EncoderHandler.MSG_SHUTDOWN));

		try {
			// Joining first ensures the drain thread has left its looper before the codec is
			// stopped and released beneath it.
			encoderThread.join();
		} catch (InterruptedException ie) {
			vl.l(vl.getMethodName(getLogTag()),
					"Encoder thread join() was interrupted", ie);
		}

		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
	}
	
	/**
	 * Returns the first codec capable of encoding the specified MIME type, or
	 * null if no match was found.
	 */
	private final MediaCodecInfo selectCodec(String mimeType) {

		vl.l(vl.getMethodName(getLogTag()), "selectAudioCodec:");

		MediaCodecInfo selectedCodecInfo = null;

		// Scans every codec the platform lists and keeps the first encoder whose supported types
		// match the MIME type case-insensitively.
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					if (selectedCodecInfo == null) {
						selectedCodecInfo = codecInfo;
					}
				}
				// Every supported type of every encoder is logged, and the chosen codec's lines
				// are marked with an asterisk.
				vl.l(vl.getMethodName(getLogTag()),
						"[%d-%d/%d-%d] supportedType: %-30s, MIME: %s %s",
						(j + 1), types.length, (i + 1), numCodecs,
						codecInfo.getName(), types[j], (selectedCodecInfo == codecInfo ? "*"
								: ""));
			}
		}

		// Null when no encoder matches, in which case prepareCodec abandons setup.
		return selectedCodecInfo;
	} // selectCodec

} // AacEncoder
