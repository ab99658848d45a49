/*
 * Muxes encoded audio and video samples into one MP4 file with MediaMuxer, driven by the
 * connection callback built in the constructor. onOpen resolves the output path and creates an
 * empty file, onFrame hands samples to writeSample while started, and onClose runs stopMuxer.
 * writeSample creates the muxer lazily, adds one track per format key cached in the extras map,
 * starts the muxer once the expected track count is reached, and writes nothing before a start
 * point. stopMuxer finalizes the file, clears the cached tracks, and reports or deletes the
 * result. The muxer, counters and first-frame time are shared state guarded by this object's lock.
 */
package unnamed;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dradalia.camerafi.vl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

/**
 * Muxes encoded audio and video samples into an MP4 file.
 */
public class Mp4Muxer extends BaseEncoder {
  // region [Constants] -- <editor-fold>
  private static final String TAG = "sk-av-mux";

  /**
   * Fired once per file, when the start point is found; the payload is 0 and the resolved path.
   */
  public final static int EVENT_FIRST_FRAME = 16385;
  /**
   * Fired after stopping, only when the finished file is longer than zero bytes.
   */
  public final static int EVENT_FILE_READY = 16386;
  // </editor-fold>

  // region [Attributes] -- <editor-fold>
  private MediaMuxer muxer;
  /**
   * True once muxer.start() has run; samples are only written while this is set.
   */
  private boolean muxerStarted;
  /**
   * Set when a non-input (video) track is added; it makes writing wait for a video key frame.
   */
  private boolean hasVideoTrack;

  @SuppressWarnings("FieldCanBeLocal")
  private final BaseEncoder.ConnectionCallback listener;
  private int videoSampleCount = 0;
  private int audioSampleCount = 0;
  private int addedTrackCount = 0;
  /**
   * The path actually written, from outputPath or generated in prepareFile; it stays set after
   * stop.
   */
  private String resolvedPath;

  private String outputPath;
  /**
   * Timestamp of the start sample; 0 means no start point has been found for the current file.
   */
  private long firstFrameTimeUs;

  // </editor-fold>

  // region [Constructor] -- <editor-fold>
  public Mp4Muxer(CameraSdk parent, String id) throws Exception {
    super(parent, id, TAG);
    this.listener = new BaseEncoder.ConnectionCallback() {

      @Override
      public final boolean onOpen() {
        prepareFile();
        return true;
      }

      @Override
      public final boolean onClose() {
        stopMuxer();
        return true;
      }

      // only encoder sources without extra data can connect
      @Override
      public final boolean onAttach(Object requestUid, Object networkId) {
        if(networkId != null) return false;
        return requestUid instanceof AvcEncoderSource || requestUid instanceof AacEncoder;
      }

      @Override
      public final boolean onFrame(Object buffer, int bufferLen, Object fmt, Object params) {
        if(isStarted()) writeSample(buffer, fmt, params);
        return false;
      }

      @Override
      public final boolean onStart() { return true; }

      @Override
      public final void onDetach(Object origin, Object originParams) { }

      @Override
      public final boolean onStop() { return true; }
    };
    // Installs the callback in the base class field, so the base class routes lifecycle and frame
    // calls here.
    connectionCallback = listener;
  }
  // </editor-fold>

  // region [Methods] -- <editor-fold>
  public String setOutputPath(String outputPath) {
    // Returns the previous path so the caller can restore it; it takes effect at the next
    // prepareFile.
    String old = this.outputPath;
    vl.l(vl.getMethodName(getLogTag()), "outputPath updated=[" + old + " => " + outputPath + "]");
    this.outputPath = outputPath;
    return old;
  }

  public String getOutputPath() {
    // While started, reports the path in use, which may be a generated one when outputPath was
    // null.
    return isStarted() ? resolvedPath : outputPath;
  }

  // </editor-fold>

  private synchronized void writeSample(Object encodedBuffer, Object params, Object codecFormat) {
    CaptureParams muxParams = (CaptureParams) params;

    // Per-file state is reset only here, when a new muxer is created; a failed creation leaves
    // muxer null, so this sample is dropped and the next one retries.
    if(muxer == null) {
      try {
        firstFrameTimeUs = 0;
        addedTrackCount = 0;
        muxerStarted = false;
        hasVideoTrack = false;
        muxer = new MediaMuxer(resolvedPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        vl.l(vl.getMethodName(getLogTag()), "MediaMuxer Initialized!");
      }
      catch(IllegalStateException e) {
        muxer = null;
        vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
      }
      catch(IOException e) {
        muxer = null;
        vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
      }
    }

    if(muxer == null) return;

    // ============================================
    // = find matched track by key, or create one =
    // ============================================
    TrackInfo mt = (TrackInfo) getExtra(codecFormat);
    if(mt == null) {
      mt = new TrackInfo();
      mt.format = (MediaFormat) muxParams.getExtra("CodecMediaFormat");

      if(mt.format == null) {
        vl.err(vl.getMethodName(getLogTag()), "error - invalid parameter,  MediaFormat=[null]");
        return;
      }

      try {
        mt.trackId = muxer.addTrack(mt.format);
        // The track is not cached on failure, so the next sample from this source tries to add it
        // again.
        if(mt.trackId < 0) {
          vl.err(vl.getMethodName(getLogTag()), "error - invalid trackid=[%d]", mt.trackId);
          return;
        }
      }
      catch(Exception e) {
        vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
        return;
      }

      putExtra(codecFormat, mt, false);

      addedTrackCount++;
      if(!muxParams.isInput()) hasVideoTrack = true;
      vl.l(vl.getMethodName(getLogTag()), "=============================================");
      vl.l(vl.getMethodName(getLogTag()), "MUX-TRACK-ADDED (%d/%d)", addedTrackCount, tracks.size());
      vl.l(vl.getMethodName(getLogTag()), " +-- type   : %s", muxParams.isInput() ? "AUDIO" : "VIDEO");
      vl.l(vl.getMethodName(getLogTag()), " +-- id     : %d", mt.trackId);
      vl.l(vl.getMethodName(getLogTag()), " +-- format : " + mt.format);

      // Samples that arrive before every expected track exists are dropped, not buffered. For
      // example, with 2 expected tracks, audio arriving first makes 1/2 and is dropped; the first
      // video sample makes 2/2 and starts the muxer.
      if(getExpectedTrackCount() <= addedTrackCount) {
        vl.l(vl.getMethodName(getLogTag()), "=============================================");
        vl.l(vl.getMethodName(getLogTag()), "MUX-START");
        vl.l(vl.getMethodName(getLogTag()), "---------------------------------------------");
        muxer.start();
        muxerStarted = true;
      }
    }

    // ============================
    //    debugging purpose only.
    // ============================
    if(muxParams.isInput() && audioSampleCount++ % 300 == 0) {
      vl.l(vl.getMethodName(getLogTag()), "MUX-AUDIO: call=[%8d], track_id=[%d], \ttrack_inited=[%d/%d], \t(to: %s)",
          audioSampleCount, mt.trackId, addedTrackCount, getExpectedTrackCount(), resolvedPath);
    }
    if(!muxParams.isInput() && videoSampleCount++ % 100 == 0) {
      vl.l(vl.getMethodName(getLogTag()), "MUX-VIDEO: call=[%8d], track_id=[%d], \ttrack_inited=[%d/%d], \t(to: %s)",
          videoSampleCount, mt.trackId, addedTrackCount, getExpectedTrackCount(), resolvedPath);
    }


    if(muxerStarted) {
      MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo) ((CaptureParams) params).getExtra("CodecBufferInfo");
      if(bufferInfo == null) {
        vl.err(vl.getMethodName(getLogTag()), "error - bufferInfo=[null]");
        return;
      }

      // with a video track, writing starts at the first video key frame
      if(firstFrameTimeUs == 0 && (!hasVideoTrack || (!muxParams.isInput() && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0))) {
        vl.l(vl.getMethodName(getLogTag()), "SOF(Start-Of-Frame) detected, timeUs=[%d]", muxParams.getTimestamp());
        firstFrameTimeUs = ((CaptureParams) params).getTimestamp();
        notifyEvent(EVENT_FIRST_FRAME, new Object[] {0, resolvedPath});
      }

      // Drops samples older than the start point, such as audio stamped 900 when the key frame is
      // at 1000, so the file begins at the key frame.
      if(firstFrameTimeUs == 0 || firstFrameTimeUs > ((CaptureParams) params).getTimestamp()) {
        return;
      }

      muxer.writeSampleData(mt.trackId, (ByteBuffer) encodedBuffer, bufferInfo);
    }
  }


  @SneakyThrows
  private synchronized boolean prepareFile() {
    // An explicit outputPath wins; otherwise a new .mp4 path is generated.
    if(outputPath != null) resolvedPath = outputPath;
    else resolvedPath = BulkTransfer.createFilePath(sdk.getContext(), true, false, ".mp4");

    // The path must contain a "/", because lastIndexOf returns -1 otherwise and substring(0, -1)
    // throws.
    int i = resolvedPath.lastIndexOf("/");
    String dirs = resolvedPath.substring(0, i);
    String filename = resolvedPath.substring(i + 1);
    File f = new File(dirs); //File path

    //This point and below is responsible for the write operation
    BufferedOutputStream bos;
    f.mkdirs();

    // Opening and closing a FileOutputStream creates or truncates the file to zero bytes before
    // MediaMuxer opens it; onOpen ignores the return value.
    if(f.canWrite() || f.exists()) {
      f = new File(f, filename);
      bos = new BufferedOutputStream(new FileOutputStream(f));
      bos.close();

      return true;
    }
    else return false;
  }

  /** Drops the tracks of the finished file, so the next file adds its own. */
  private void clearState() {
    // Locks on the map itself rather than on this object.
    synchronized(extras) {
      extras.clear();
    }
  }

  private synchronized boolean stopMuxer() {
    if(muxer != null) {
      // Stop and release are tried separately, so release still runs when stop throws, for example
      // when the muxer never started.
      try {
        vl.l(vl.getMethodName(getLogTag()), "muxer stop ...");
        muxer.stop();
        vl.l(vl.getMethodName(getLogTag()), "muxer stop complete");
      }
      catch(Exception e) {
        vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
      }

      try {
        vl.l(vl.getMethodName(getLogTag()), "muxer release ... ");
        muxer.release();
        vl.l(vl.getMethodName(getLogTag()), "muxer release complete");
      }
      catch(Exception e) {
        vl.err(vl.getMethodName(getLogTag()), vl.getStackTraceToString(e));
      }

      // Clearing muxer makes the next writeSample build a fresh muxer, and clearing the extras
      // makes it add fresh tracks.
      muxer = null;
      clearState();
      detach(getLogTag());

      int i = 0;
      final int n = extras.size();
      for(Object data : extras.values()) {
        vl.l(vl.getMethodName(getLogTag()), "[%d / %d] extra=" + (data == null ? "null" : data), ++i, n);
      }

      sink.reset();
      File f = new File(resolvedPath);
      // A zero-length file means nothing was written, so it is removed rather than reported.
      if(f.length() > 0) {
        notifyEvent(EVENT_FILE_READY, new Object[] {0, resolvedPath});
      }
      else {
        vl.l(vl.getMethodName(getLogTag()), "delete 0-byte file, path=[" + f.getPath() + "]");
        f.delete();
      }

      final Context ctx = sdk.getContext();
      // The scan runs on the path whether the file was kept or deleted.
      MediaScanner.create(ctx).scanFile(resolvedPath);
    }
    else {
      vl.l(vl.getMethodName(getLogTag()), "warning - already stopped");
    }
    return true;
  }
}
