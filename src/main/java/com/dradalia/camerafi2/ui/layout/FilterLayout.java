/*
 * Builds the filter drawer: seven image buttons, each of which picks one live-preview effect. A
 * click goes through onClick, which highlights the button, tells the DrawerRight which filter is
 * active and hands a GLSL fragment shader source (or null) to the hosting MainActivity. Clicking
 * the active button a second time turns the filter off. The chosen filter name is kept in a static
 * field so that a newly inflated layout can restore the highlight, and setDrawerRight must be
 * called before the first click.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.DrawerRight;

import unnamed.LiveNodeManager;

public class FilterLayout extends LinearLayout implements
		View.OnClickListener {
	
	private ImageView originalButton;
	private ImageView fisheyeButton;
	private ImageView embossButton;
	private ImageView mosaicButton;
	private ImageView blurButton;
	private ImageView monoButton;
	private ImageView sepiaButton;
	
	/**
	 * Display names set by every initViews call and compared with equals to tell which filter is
	 * active, so each name must be distinct for the restore and toggle checks to work.
	 */
	public static String originalFilterName = "";
	public static String fisheyeFilterName = "";
	public static String embossFilterName = "";
	public static String mosaicFilterName = "";
	public static String blurFilterName = "";
	public static String monoFilterName = "";
	public static String sepiaFilterName = "";
	
	/**
	 * Static, so the choice outlives any one layout instance: null before any pick or after
	 * deselecting, "" after clearSelection, otherwise one of the filter names above.
	 */
	public static String selectedFilter;
	private DrawerRight drawerRight;

	/**
	 * All three constructors store the context before initViews, because onClick later casts it to
	 * MainActivity and uses it to load drawables.
	 */
	public FilterLayout(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public FilterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	public FilterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	/**
	 * This initializer runs right after super() and before the rest of each constructor body, so
	 * the assignment in the constructors is what sticks.
	 */
	protected Context context = null;

	public void initViews(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Attaching to this makes the inflated buttons children of the layout, which is what
			// lets the findViewById calls below find them.
			inflater.inflate(R.layout.layout_filter, this, true);
			
			originalButton = (ImageView)findViewById(R.id.filter_original_btn);
			fisheyeButton = (ImageView)findViewById(R.id.filter_fisheye_btn);
			embossButton = (ImageView)findViewById(R.id.filter_emboss_btn);
			mosaicButton = (ImageView)findViewById(R.id.filter_mosaic_btn);			
			blurButton = (ImageView)findViewById(R.id.filter_blur_btn);
			monoButton = (ImageView)findViewById(R.id.filter_mono_btn);
			sepiaButton = (ImageView)findViewById(R.id.filter_sepia_btn);
		
		originalButton.setOnClickListener(this);
		fisheyeButton.setOnClickListener(this);
		embossButton.setOnClickListener(this);
		mosaicButton.setOnClickListener(this);			
		blurButton.setOnClickListener(this);
		monoButton.setOnClickListener(this);
		sepiaButton.setOnClickListener(this);
		
		// The original name is a fixed literal while the rest come from string resources, so only
		// the original name stays the same when the language changes.
		originalFilterName = "Original";
		fisheyeFilterName = context.getString(R.string.Ricoh_Theta_S);
		embossFilterName = context.getString(R.string.emboss);
		mosaicFilterName = context.getString(R.string.mosaic);
		blurFilterName = context.getString(R.string.blur);
		monoFilterName = context.getString(R.string.mono);
		sepiaFilterName = context.getString(R.string.sepia);

		// restore the highlight of the filter that was selected before
		if (selectedFilter != null)
		{
			// The chain stops at the first name that matches; a stored "" or a name that no longer
			// matches leaves every button unhighlighted.
			if (selectedFilter.equals(originalFilterName))
			{
				originalButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
			else if (selectedFilter.equals(fisheyeFilterName))
			{
				fisheyeButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
			else if (selectedFilter.equals(embossFilterName))
			{
				embossButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
			else if (selectedFilter.equals(mosaicFilterName))
			{
				mosaicButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
			else if (selectedFilter.equals(blurFilterName))
			{
				blurButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
			else if (selectedFilter.equals(monoFilterName))
			{
				monoButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
			else if (selectedFilter.equals(sepiaFilterName))
			{
				sepiaButton.setBackgroundResource(R.drawable.filter_selected_bg);
			}
		}

	}

	/**
	 * Resource id 0 removes the background, so every highlight is dropped. The selection is set to
	 * "" rather than null, and the click handler then sets the new name right after.
	 */
	public void clearSelection() {
		originalButton.setBackgroundResource(0);;
		fisheyeButton.setBackgroundResource(0);
		embossButton.setBackgroundResource(0);
		mosaicButton.setBackgroundResource(0);;
		blurButton.setBackgroundResource(0);
		monoButton.setBackgroundResource(0);
		sepiaButton.setBackgroundResource(0);
		selectedFilter = "";
	}

	/**
	 * Can return null, "" or one of the filter names, so callers must handle all three.
	 */
	public String getFilter() {
		return selectedFilter;
	}

	/**
	 * Must be called before any button is clicked, since every onClick branch calls into
	 * drawerRight.
	 */
	public void setDrawerRight(DrawerRight drawerRight) {
		this.drawerRight = drawerRight;
	}

	@Override
	public void onClick(View v) {
		// Every case follows the same toggle. If the clicked filter is not the current one, it
		// clears all highlights, highlights this button, updates the drawer and applies its
		// shader. Otherwise it clears the selection, passes a null shader and resets the drawer
		// button.
		switch (v.getId()) {
		case R.id.filter_original_btn:
			// The equals call is made on the name, which is never null after initViews, so a null
			// selectedFilter counts as "not selected" without throwing.
			if (!originalFilterName.equals(selectedFilter)) {
				clearSelection();
				originalButton.setBackgroundResource(R.drawable.filter_selected_bg);
				// The drawer gets both the name and a thumbnail drawable, so its filter button can
				// show which effect is on.
				drawerRight.updateFilterButton(originalFilterName, ContextCompat.getDrawable(context, R.drawable.filter_original));
				// Picking the original passes a null shader, as deselecting does, so the two paths
				// differ only in the highlight and the drawer state.
				selectedFilter = originalFilterName;
				((MainActivity)context).applyShader((String)null);

			} else {
				// Second click on the active button: the selection goes back to null, not "",
				// which matches the state before any filter was picked.
				selectedFilter = null;
				((MainActivity)context).applyShader((String)null);
				originalButton.setBackgroundResource(0);
				drawerRight.resetFilterButton();
			}
			break;
		case R.id.filter_fisheye_btn:
			if (!fisheyeFilterName.equals(selectedFilter)) {
				clearSelection();
				fisheyeButton.setBackgroundResource(R.drawable.filter_selected_bg);
				drawerRight.updateFilterButton(fisheyeFilterName, ContextCompat.getDrawable(context, R.drawable.filter_fisheye_thumb));
				// The shader that follows treats each output pixel as a direction on a sphere.
				// theta comes from x and phi from y. The direction is turned into an angle off the
				// view axis, and r grows with that angle and becomes a radius from a fisheye
				// circle centre. f is 0.5 or 1.5 depending on which horizontal band x falls in, so
				// it picks one of two circle centres. f2 flips the sign for the second one. Rows
				// at or below height are painted opaque black.
				selectedFilter = fisheyeFilterName;
								
				((MainActivity)context).applyShader(
						"#extension GL_OES_EGL_image_external : require\n" +
						"precision mediump float;\n" +
								"varying vec2 vTextureCoord;\n" +
								"uniform samplerExternalOES sTexture;\n" +
								"void main() {\n" +
								"    vec2 pfish;\n" +
								"    float theta,phi,r;\n" +
								"    vec3 psph;\n" +
								"    \n" +
								"    float PI = 3.141592654; // FOV of the fisheye, eg: 180 degrees\n" +
								"    float width = 0.5;\n" +
								"    float height = 0.888888889;\n" +
								"    \n" +
								"    float f = vTextureCoord.x < 0.5*width || vTextureCoord.x > 1.5*width ? 0.5 : 1.5;\n" +
								"    float f2 = f == 0.5 ? 1.0 : -1.0;\n" +
								"    float zoom = 1.12;\n" +
								"    \n" +
								"    \n" +
								"    theta = PI * (vTextureCoord.x / width - 0.5 + f);    phi = PI * (vTextureCoord.y / height - 0.5);    \n" +
								"    psph.x = cos(phi) * sin(theta);\n" +
								"    psph.y = cos(phi) * cos(theta);\n" +
								"    psph.z = sin(phi);\n" +
								"    \n" +
								"    theta = atan(psph.z,psph.x);\n" +
								"    phi = atan(sqrt(psph.x*psph.x+psph.z*psph.z),psph.y);\n" +
								"    r = width * phi / PI;\n" +
								"    \n" +
								"    pfish.x = f * width + f2 * 1.0 * r * sin(theta) / zoom;\n" +
								"    pfish.y = 0.5 * height - f2 * 1.0 * r * cos(theta) * height / width / zoom;\n" +
								"    \n" +
								"    if(vTextureCoord.y < height){\n" +
								"    \tgl_FragColor = texture2D(sTexture, pfish);\n" +
								"    }else{\n" +
								"    \tgl_FragColor.r=0.0;\n" +
								"    \tgl_FragColor.g=0.0;\n" +
								"    \tgl_FragColor.b=0.0;\n" +
								"    \tgl_FragColor.a=1.0;\n" +
								"    }\n" +
								"    \n" +
								"}\n");

				// Any exception from the watermark calls is logged and swallowed, so the shader
				// and selection changes above stay in place even if the watermark swap fails.
				try {
					// While live streaming, screen recording or a USB camera is active, the branch
					// is empty and the current watermark is left as it is.
					if (MainActivity.liveActive || MainActivity.screenRecording || MainActivity.usbCameraActive) {

					} else {
						// The camera watermark is removed before the 360 watermark is added, so
						// the two are not shown together.
						LiveNodeManager.removeCameraWatermark();
						LiveNodeManager.add360Watermark(context);
					}
				}catch (Exception e) {
					Log.d("bmw", "e: " + e.getMessage());
					e.printStackTrace();
				}
				
			} else {
				selectedFilter = null;
				((MainActivity)context).applyShader((String)null);
				fisheyeButton.setBackgroundResource(0);
				drawerRight.resetFilterButton();
			}
			break;
		case R.id.filter_emboss_btn:
			if (!embossFilterName.equals(selectedFilter)) {
				clearSelection();
				embossButton.setBackgroundResource(R.drawable.filter_selected_bg);
				drawerRight.updateFilterButton(embossFilterName, ContextCompat.getDrawable(context, R.drawable.filter_emboss));
				// The emboss shader that follows subtracts the neighbour one pixel up-left (sized
				// for a 1920x1080 frame) from the neighbour one pixel down-right, scales the
				// difference by 5 and adds a 0.5 grey base. It then averages the three channels to
				// grey, so flat areas come out mid-grey and edges come out light or dark.
				selectedFilter = embossFilterName;
				
				((MainActivity)context).applyShader(
						  "#extension GL_OES_EGL_image_external : require\n" +
						  "precision mediump float;\n" +
						  "varying vec2 vTextureCoord;\n" +
						  "uniform samplerExternalOES sTexture;\n" +
						  "void main() {\n" +
						  "vec2 onePixel = vec2(1.0 / 1920.0, 1.0 / 1080.0);\n" +
						  "vec2 texCoord = vTextureCoord;\n" +
						  "vec4 color;\n" +
						  "color.rgb = vec3(0.5);\n" +
						  "color -= texture2D(sTexture, texCoord - onePixel) * 5.0;\n" +
						  "color += texture2D(sTexture, texCoord + onePixel) * 5.0;\n" +
						  "color.rgb = vec3((color.r + color.g + color.b) / 3.0);\n" +
						  "gl_FragColor = vec4(color.rgb, 1);\n" +
						  "}\n");			
			} else {
				selectedFilter = null;
				((MainActivity)context).applyShader((String)null);
				embossButton.setBackgroundResource(0);
				drawerRight.resetFilterButton();
			}
			break;
		case R.id.filter_mosaic_btn:
			if (!mosaicFilterName.equals(selectedFilter)) {
				clearSelection();
				mosaicButton.setBackgroundResource(R.drawable.filter_selected_bg);
				drawerRight.updateFilterButton(mosaicFilterName, ContextCompat.getDrawable(context, R.drawable.filter_mosaic));
				// The mosaic shader that follows snaps each coordinate to the centre of a
				// 20x20-pixel block, sized for a 1920x1080 frame. dx = 20/1920 ≈ 0.0104. For x =
				// 0.015, floor(0.015/0.0104) = 1, which gives 0.0104 + 0.0052 ≈ 0.0156, so every
				// pixel in that block samples the same point.
				selectedFilter = mosaicFilterName;
				
				((MainActivity)context).applyShader(
						  "#extension GL_OES_EGL_image_external : require\n" +
						  "precision mediump float;\n" +
						  "varying vec2 vTextureCoord;\n" +
						  "uniform samplerExternalOES sTexture;\n" +
						  "void main() {\n" +
						  "vec2 uTexel; \n" +
						  "float uScale = 1.0;\n" +
						  "uTexel.x = 1.0/1920.0 * 20.0;\n" +
						  "uTexel.y = 1.0/1080.0 * 20.0;\n" +
						  "float dx = uScale * uTexel.x;\n" +
						  "float dy = uScale * uTexel.y;\n" +
						  "vec2 coord = vec2(floor(vTextureCoord.x/dx)*dx+(dx/2.0), floor(vTextureCoord.y/dy)*dy+(dy/2.0));\n" +
						  "gl_FragColor = texture2D(sTexture, coord);\n" +
						  "}\n");

			} else {
				selectedFilter = null;
				((MainActivity)context).applyShader((String)null);
				mosaicButton.setBackgroundResource(0);
				drawerRight.resetFilterButton();
			}
			break;
			case R.id.filter_blur_btn:
				if (!blurFilterName.equals(selectedFilter)) {
					clearSelection();
					blurButton.setBackgroundResource(R.drawable.filter_selected_bg);
					drawerRight.updateFilterButton(blurFilterName, ContextCompat.getDrawable(context, R.drawable.filter_blur));
					// The blur shader that follows takes a 3x3 weighted sample spaced 9/1920
					// apart. The weights are 4 for the centre, 2 for each of the four edge
					// neighbours and 1 for each of the four corners, which sum to 4+8+4 = 16.
					// Dividing by 16 therefore keeps overall brightness unchanged.
					selectedFilter = blurFilterName;
					
					((MainActivity)context).applyShader(
							"#extension GL_OES_EGL_image_external : require\n" +
							"precision mediump float;\n" +
							"varying vec2 vTextureCoord;\n" +
							"uniform samplerExternalOES sTexture;\n" +
							"void main() {\n" +
							"\tfloat blur_radius = 9.0/1920.0;\n" +
							"    vec2 offx = vec2(blur_radius, 0.0);\n" +
							"    vec2 offy = vec2(0.0, blur_radius);\n" +
							"    vec4 pixel = texture2D(sTexture, vTextureCoord)               * 4.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord - offx)        * 2.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord + offx)        * 2.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord - offy)        * 2.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord + offy)        * 2.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord - offx - offy) * 1.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord - offx + offy) * 1.0 +\n" +
							"                 texture2D(sTexture, vTextureCoord + offx - offy) * 1.0 +\n" +
							"                texture2D(sTexture, vTextureCoord + offx + offy) * 1.0;\n" +
							"    gl_FragColor = pixel / 16.0;\n" +
							"}\n");
				} else {
					selectedFilter = null;
					((MainActivity)context).applyShader((String)null);
					blurButton.setBackgroundResource(0);
					drawerRight.resetFilterButton();
				}
				break;
				case R.id.filter_mono_btn:
					if (!monoFilterName.equals(selectedFilter)) {
						clearSelection();
						monoButton.setBackgroundResource(R.drawable.filter_selected_bg);
						drawerRight.updateFilterButton(monoFilterName, ContextCompat.getDrawable(context, R.drawable.filter_mono));
						// The mono shader that follows writes one weighted sum of red, green and
						// blue into all three channels. The weights sum to 1.0, so white stays
						// white, and alpha is forced to 1.
						selectedFilter = monoFilterName;
						
						((MainActivity)context).applyShader(
								  "#extension GL_OES_EGL_image_external : require\n" +
								  "precision mediump float;\n" +
								  "varying vec2 vTextureCoord;\n" +
								  "uniform samplerExternalOES sTexture;\n" +
								  "void main() {\n" +
								  "\tvec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
								  "\tvec4 outputColor;\n" +
								  "\toutputColor.r = outputColor.g = outputColor.b = textureColor.r*0.299 + textureColor.g*0.587 + textureColor.b*0.114;  \n" +
								  "\toutputColor.a = 1.0;\n" +
								  "\tgl_FragColor = outputColor;\n" +
								  "}\n");
					} else {
						selectedFilter = null;
						((MainActivity)context).applyShader((String)null);
						monoButton.setBackgroundResource(0);
						drawerRight.resetFilterButton();
					}
					break;
				case R.id.filter_sepia_btn:
					if (!sepiaFilterName.equals(selectedFilter)) {
						clearSelection();
						sepiaButton.setBackgroundResource(R.drawable.filter_selected_bg);
						drawerRight.updateFilterButton(sepiaFilterName, ContextCompat.getDrawable(context, R.drawable.filter_sepia));
						// The sepia shader that follows builds each output channel from all three
						// input channels. White input gives red 1.351 and green 1.203, which are
						// above the 0..1 colour range, so bright areas saturate toward a warm
						// tone.
						selectedFilter = sepiaFilterName;
						
						((MainActivity)context).applyShader(
								  "#extension GL_OES_EGL_image_external : require\n" +
								  "precision mediump float;\n" +
								  "varying vec2 vTextureCoord;\n" +
								  "uniform samplerExternalOES sTexture;\n" +
								  "void main() {\n" +
								  "\tvec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
								  "\tvec4 outputColor;\n" +
								  "    outputColor.r = (textureColor.r * 0.393) + (textureColor.g * 0.769) + (textureColor.b * 0.189);\n" +
								  "    outputColor.g = (textureColor.r * 0.349) + (textureColor.g * 0.686) + (textureColor.b * 0.168);\n" +
								  "    outputColor.b = (textureColor.r * 0.272) + (textureColor.g * 0.534) + (textureColor.b * 0.131);\n" +
								  "    outputColor.a = 1.0;\n" +
								  "    gl_FragColor = outputColor;\t\n" +
								  "}\n");
					} else {
						selectedFilter = null;
						((MainActivity)context).applyShader((String)null);
						sepiaButton.setBackgroundResource(0);
						drawerRight.resetFilterButton();
					}
					break;
		// Clicks from any other view are ignored.
		default:
		break;

		}
	}

}
