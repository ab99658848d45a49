/*
 * Wraps one source's external texture: a texture id, the SurfaceTexture and Surface built on it,
 * and the shader program that draws it. Producers call nextFrame to count frames. updateTexImage
 * latches a new image only when the count has moved since the last latch, and updateFps turns
 * count differences into a rate. The shaders are resolved from the Compositor's rule lists,
 * falling back to built-in pass-through shaders, and are rebuilt when the requested type changes
 * or the compositor reports a shader layout update. release tears everything down under the
 * instance lock.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.dradalia.camerafi.DebugLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class TextureSource implements CompositionListener, Cloneable {

	/**
	 * Set by release; updateTexImage and getTransformMatrix then return without touching the
	 * SurfaceTexture.
	 */
	public boolean released;              // is released
	public Object source;
	public SurfaceTexture surfaceTexture;
	public ShaderProgram program;        // texture program
	public int textureId;
	public Surface surface;
	
	public long lastFrameTime;
	public int sourceWidth;
	public int sourceHeight;
	/**
	 * Frame counter bumped by nextFrame; updateTexImage compares it with lastUpdateCount to decide
	 * whether a latch is needed.
	 */
	public boolean frameAvailable;
	private long fpsLastTime;                 // previous time
	private int fpsFrameSnapshot;             // captured frame count of previous time
	public float fps;
	
	public int sourceFormat;
	public int lastUpdateCount = 0;	
	
	public AtomicInteger frameCounter = new AtomicInteger();
	
	public CaptureParams stateFlag = new CaptureParams(false);

	private String vertexShaderSource;
	private String fragmentShaderSource;
	/**
	 * Shader type the program was last resolved for; -1 forces the next updateShaders call to
	 * resolve again.
	 */
	private int shaderType = -1;

	public Compositor compositor;
	
	
	public TextureSource(Compositor compositor)
	{
		this.compositor = compositor;
		// Registers for layout updates until release removes this listener.
		this.compositor.addListener(this);
	}
	
	
    //------------------------------------------------------------------------
    // FPS calculation

    /**
     * Measures the frame rate from the current time.
     */
    private float measureFps() {
        // Timestamps from BulkTransfer are used as units of which 1,000,000 make one second.
        return updateFps(BulkTransfer.currentTimestamp());
    }
    
    public final float updateFps(long now){
    	long diff = now - fpsLastTime;
    	float fps = 0F;
    	if (fpsLastTime != 0) {
    		// Frames counted since the previous call divided by elapsed seconds, e.g. 30 frames
    		// over a difference of 1,000,000 give 30; the first call after a reset returns 0
    		// because there is no earlier time.
    		fps = (frameCounter.get() - fpsFrameSnapshot) / (diff / 1000000F);
    	}
    	fpsLastTime = now;
    	// Snapshot of time and count becomes the baseline for the next call.
    	fpsFrameSnapshot = frameCounter.get();
    	
    	this.fps = fps;
    	return this.fps;
    }
    
    public final float getFps() {
    	return this.fps;
    }
    
    private void resetFpsCounter() {
    	this.fpsFrameSnapshot = 0;
    	this.fpsLastTime = 0;
    }
    

	private TextureSource copy() {
		// A newly constructed, already registered instance is returned instead of a field copy if
		// super.clone throws.
		TextureSource result = new TextureSource(this.compositor);
		try {
			result = (TextureSource)super.clone();
		} catch (CloneNotSupportedException e) {
			DebugLog.err(DebugLog.getMethodName(), DebugLog.getStackTraceToString(e));
		}
		return result;
	}
	
	@Override
	public final Object clone() {
		return copy();
	}


    //------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------
	public final int nextFrame() {
		// Called once per produced frame; atomic so producer and render threads can use it without
		// the instance lock.
		return this.frameCounter.incrementAndGet();
	}
	
	public final int getFrameCount() {
		return this.frameCounter.get();
	}
	
	public final boolean hasNewFrame() {
		return getFrameCount() != this.lastUpdateCount;
	}
	
	public final void updateTexImage() {
		synchronized (this) {
			if (this.released == true) {
				DebugLog.debug(DebugLog.getMethodName(), "skip - updateTexImage / "
						+ (this.source != null ? ((BaseEncoder)this.source).getName() : null));
				return;
			}
			if (this.surfaceTexture != null) {
				if (this.hasNewFrame()) {
					// The count is recorded before latching, so several frames counted between
					// calls lead to a single update; like any SurfaceTexture latch, this must run
					// on the thread whose GL context owns the texture.
					this.lastUpdateCount = this.frameCounter.get();
					this.surfaceTexture.updateTexImage();
				}
			}
		}
	}
	
	public final void getTransformMatrix(float[] matrix) {
		synchronized (this) {
			if (this.released == true) {
				return;
			}
			this.surfaceTexture.getTransformMatrix(matrix);
		}
	}

	public final synchronized void release() {
		DebugLog.debug(DebugLog.getMethodName(), "============= release: " + this);
		// Set first, under the method's lock, so concurrent updateTexImage or getTransformMatrix
		// calls skip the released SurfaceTexture.
		this.released = true;  
		this.source = null;   
		
		this.compositor.removeListener(this);
		
		if (this.program != null) {                                        
			DebugLog.debug(DebugLog.getMethodName(), "       ------ release: texture2dProgram - " + this.program);
			this.program.release();
			this.program = null;
		}
		
		if (this.surface != null) {
			DebugLog.debug(DebugLog.getMethodName(), "       ------ release: surface - " + this.surface);
			this.surface.release();
			this.surface = null;
		}
		
		if (this.surfaceTexture != null) {
			DebugLog.debug(DebugLog.getMethodName(), "       ------ release: surfaceTexture - " + this.surfaceTexture);
			this.surfaceTexture.release();
			this.surfaceTexture = null;
		}
		
		// Only positive ids are deleted, and the id is set to -1 afterwards, so a second release
		// does not delete it again.
		if (this.textureId > 0) {
			DebugLog.debug(DebugLog.getMethodName(), "       ------ release: texture - " + this.textureId);
			ShaderProgram.deleteTexture(this.textureId);
			this.textureId = -1;
		}
	}
	
	@Override
	public final void onLayoutUpdated(int type) {
		// 258: shader type
		if (type != 258) {
			return;
		}
		
		DebugLog.debug(DebugLog.getMethodName(), "compostionLayout updated! type: TYPE_SHADER");
		// Forces the next updateShaders call to look the shader rules up again even if the type is
		// unchanged.
		this.shaderType = -1;
	}
	
	public final void updateShaders(int type) {
		// Rules are only resolved when the requested type differs from the last one; the type is
		// recorded even if the program ends up unchanged.
		if (this.shaderType != type) {
			this.shaderType = type;
			
			String vtxShader = null;
			String fragShader = null;
			
			{
				Object vertexShader = Compositor.findRuleValue(this.source, type, Compositor.shaderContext, 
										new ArrayList[] {
											this.compositor.vertexShaderSourceRules,
											this.compositor.vertexShaderOrderRules,
											this.compositor.vertexShaderSinkRules});
				if(vertexShader != null) {
					vtxShader = (String)vertexShader;
				} else {
					// Default vertex shader: transforms the position by the MVP matrix and the
					// texture coordinate by the texture matrix.
					vtxShader = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
				}
			}
			
			{
				Object fragmentShader = Compositor.findRuleValue(this.source, type, Compositor.shaderContext, 
										new ArrayList[] {
											this.compositor.fragmentShaderSourceRules,
											this.compositor.fragmentShaderOrderRules,
											this.compositor.fragmentShaderSinkRules});
				if(fragmentShader != null) {
					fragShader = (String)fragmentShader;
				} else {
					// Default fragment shader: samples the external OES texture unchanged.
					fragShader = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
				}
			}
			
			// A reference comparison: the program is kept when both rule values are the same
			// String objects as before, which includes the interned default literals.
			if(this.vertexShaderSource == vtxShader
					&& this.fragmentShaderSource == fragShader) {
				return;
			}
			
			this.vertexShaderSource = vtxShader;
			this.fragmentShaderSource = fragShader;
			
			if (this.program != null) {
				// The old program is released before the new one is built, so only one program is
				// alive per source.
				this.program.release();
				this.program = null;
			}
			
			DebugLog.debug(DebugLog.getMethodName(), "============================");
			DebugLog.debug(DebugLog.getMethodName(), "SHADER UPDATED: %s (" + this.source + ")", ((BaseEncoder)this.source).getName());
			DebugLog.debug(DebugLog.getMethodName(), "----------------------------");
			this.program = new ShaderProgram(this.vertexShaderSource, this.fragmentShaderSource);
		}
	}
}
