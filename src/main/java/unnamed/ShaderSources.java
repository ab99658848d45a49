/*
 * GLSL ES fragment shaders kept as Java string constants. Each samples an external OES texture
 * through the samplerExternalOES uniform sTexture at the interpolated coordinate vTextureCoord, so
 * a vertex shader linked with any of them must output a varying with that exact name. Several
 * hard-code a 1920 by 1080 frame when turning pixel counts into texture coordinates, so for other
 * input sizes the effects cover a different number of pixels.
 */
package unnamed;

/**
 * 셰이더 소스를 모아둔 클래스.
 *
 */
public class ShaderSources {

    /**
     * Unwraps a texture holding two fisheye images side by side, each 0.5 wide. Output x below
     * 0.25 or above 0.75 uses f 0.5, the lens centered at x 0.25; the middle half uses f 1.5 and
     * f2 -1, the lens at 0.75, mirrored. Each output point becomes sphere angles and is
     * re-projected to a fisheye radius divided by zoom 1.12. Rows at or above height 0.889 are
     * painted opaque black. For x 0.1, theta is PI times 0.2.
     */
    public static final String FISHEYE_SHADER = 		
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
							"    theta = PI * (vTextureCoord.x / width - 0.5 + f);" +
							"    phi = PI * (vTextureCoord.y / height - 0.5);" +
							"    \n" +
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
							"}\n";

					

    /**
     * Starts from mid gray 0.5, subtracts five times the sample one pixel back on both axes and
     * adds five times the sample one pixel forward. It then averages the three channels to gray
     * with alpha 1, so flat areas stay at 0.5 and edges turn lighter or darker.
     */
    public static final String EMBOSS_SHADER = 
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
							"}\n";

							

    /**
     * Pixelates by snapping each coordinate to the center of a 20 by 20 pixel block of a 1920 by
     * 1080 frame, with uScale 1.0 multiplying the block size. For x 0.013, dx is about 0.0104,
     * floor gives block 1, and the sample lands at about 0.0156.
     */
    public static final String MOSAIC_SHADER = 			
				    		"#extension GL_OES_EGL_image_external : require\n" +
							"precision mediump float;\n" +
							"varying vec2 vTextureCoord;\n" +
							"uniform samplerExternalOES sTexture;\n" +
							"void main() {\n" +
							"vec2 uTexel; \n" + // defines the horizontal and vertical processing scope.
							"float uScale = 1.0;\n" +
							"uTexel.x = 1.0/1920.0 * 20.0;\n" +
							"uTexel.y = 1.0/1080.0 * 20.0;\n" +
							"float dx = uScale * uTexel.x;\n"+
							"float dy = uScale * uTexel.y;\n"+
							"vec2 coord = vec2(floor(vTextureCoord.x/dx)*dx+(dx/2.0), floor(vTextureCoord.y/dy)*dy+(dy/2.0));\n" +
							"gl_FragColor = texture2D(sTexture, coord);\n" +
							"}\n";

						

    /**
     * Kuwahara filter: with radius 2 it averages four 3 by 3 windows, one per quadrant, that share
     * the center row and column. Samples are 3 pixels of a 1920 by 1080 frame apart, because
     * src_size is a third of that frame. Each window's per-channel variance is summed, and the
     * output is the mean of the window with the lowest sum, with ties kept by the earlier window.
     * The start value 100 is far above any sum reachable by colors in 0 to 1, so the first window
     * always writes a color.
     */
    public static final String KUWAHARA_SHADER = 
					    	"#extension GL_OES_EGL_image_external : require \n" +
							"precision mediump float;\n"+
							"varying vec2 vTextureCoord;\n" +
							"uniform samplerExternalOES sTexture;\n" +
							"void main (void) {\n" +
							
							"\tint radius = 2;\n" + // Affects both quality and the GPU load.
							
							"    vec2 src_size = vec2(1920.0/3.0, 1080.0/3.0);\n" + // defines the horizontal and vertical processing scope.
							"    vec2 uv = vTextureCoord.xy;\n" +
							"    float n = float((radius + 1) * (radius + 1));\n" +
							"    vec3 m[4];\n" +
							"    vec3 s[4];\n" +
							"    for (int k = 0; k < 4; ++k) {\n" +
							"        m[k] = vec3(0.0);\n" +
							"        s[k] = vec3(0.0);\n" +
							"    }\n" +
							"    for (int j = -radius; j <= 0; ++j)  {\n" +
							"        for (int i = -radius; i <= 0; ++i)  {\n" +
							"            vec3 c = texture2D(sTexture, uv + vec2(i,j) / src_size).rgb;\n" +
							"            m[0] += c;\n" +
							"            s[0] += c * c;\n" +
							"        }\n" +
							"    }\n" +
							
							"   for (int j = -radius; j <= 0; ++j)  {\n" +
							"       for (int i = 0; i <= radius; ++i)  {\n" +
							"           vec3 c = texture2D(sTexture, uv + vec2(i,j) / src_size).rgb;\n" +
							"           m[1] += c;\n" +
							"           s[1] += c * c;\n" +
							"       }\n" +
							"   }\n" +
							"  for (int j = 0; j <= radius; ++j)  {\n" +
							"       for (int i = 0; i <= radius; ++i)  {\n" +
							"           vec3 c = texture2D(sTexture, uv + vec2(i,j) / src_size).rgb;\n" +
							"           m[2] += c;\n" +
							"           s[2] += c * c;\n" +
							"       }\n" +
							"   }\n" +
							"   for (int j = 0; j <= radius; ++j)  {\n" +
							"       for (int i = -radius; i <= 0; ++i)  {\n" +
							"           vec3 c = texture2D(sTexture, uv + vec2(i,j) / src_size).rgb;\n" +
							"           m[3] += c;\n" +
							"           s[3] += c * c;\n" +
							"       }\n" +
							"   }\n" +
							"   float min_sigma2 = 1e+2;\n" +
							"   for (int k = 0; k < 4; ++k) {\n" +
							"       m[k] /= n;\n" +
							"       s[k] = abs(s[k] / n - m[k] * m[k]);\n" +
							"       float sigma2 = s[k].r + s[k].g + s[k].b;\n" +
							"       if (sigma2 < min_sigma2) {\n" +
							"           min_sigma2 = sigma2;\n" +
							"          \tgl_FragColor = vec4(m[k], 1.0);\n" +
							"       }\n" +
							"   }\n" +
							"}\n";

		
		
    /**
     * 3 by 3 blur with weight 4 at the center, 2 on the edges and 1 on the corners. The weights
     * total 16, so dividing by 16 keeps brightness. One offset of 9/1920 is used on both axes.
     */
    public static final String BLUR_SHADER = 				
						    "#extension GL_OES_EGL_image_external : require\n" +
							"precision mediump float;\n" +
							"varying vec2 vTextureCoord;\n" +
							"uniform samplerExternalOES sTexture;\n" +
							"void main() {\n" +
							"\tfloat blur_radius = 9.0/1920.0;\n" +    // Can change this to whatever you like.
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
							"}\n";

						

    /**
     * Replaces each channel with the Rec. 601 luma sum. The weights add to 1, so white stays
     * white, and alpha is forced to 1.
     */
    public static final String GRAYSCALE_SHADER = 		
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
							"}\n";

						

    /**
     * Applies a fixed sepia matrix with alpha 1. Its rows sum to 1.351, 1.203 and 0.937, so white
     * input gives red and green above 1, which the framebuffer clamps, and blue 0.937.
     */
    public static final String SEPIA_SHADER = 			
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
							"}\n";

}
