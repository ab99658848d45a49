/*
 * Abstract camera source built on BaseEncoder. It holds a Surface and a SurfaceTexture for
 * subclasses, and declares how each concrete camera lists its formats, reports the active one and
 * switches formats.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;

public abstract class CameraBase extends BaseEncoder {

    protected CameraBase(CameraSdk aContext, String aClassName, String aTag) throws Exception {
        super(aContext, aClassName, aTag);
    }


    protected Surface surface;
    protected SurfaceTexture surfaceTexture;

    public void setSurfaceTexture(SurfaceTexture aTexture) {
        surfaceTexture = aTexture;
    }

    /**
     * Only clears the two references. Neither object has release() called here.
     */
    protected final void releaseSurfaces() {
        surfaceTexture = null;
        surface = null;
    }

    public abstract ArrayList<VideoFormat> getFormats();
    public abstract VideoFormat getActiveFormat();
    public abstract void setFormat(int width, int height, int fps, int fourcc);
    public abstract void setFormat(VideoFormat aFormat);
}
