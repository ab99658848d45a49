/*
 * Holds one EGL display and context, both starting as the EGL14 "no" values. EglSurfaceRef pairs a
 * surface with its core, and bind makes that surface current for both drawing and reading on the
 * calling thread.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL display and context, and the window surfaces made current on them.
 */
public class EglCore {
    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    /**
     * Releases the context from the calling thread. A failure throws with the EGL error code in
     * hex rather than returning.
     */
    public void makeNothingCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT))
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
    }

    /** A surface of one EglCore. */
    public static class EglSurfaceRef {
        public EglCore eglCore;
        public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        public EglSurfaceRef(EglCore core, EGLSurface surface) {
            eglCore = core;
            eglSurface = surface;
        }

        public void bind() {
            if (!EGL14.eglMakeCurrent(eglCore.eglDisplay, eglSurface, eglSurface, eglCore.eglContext))
                throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }
}
