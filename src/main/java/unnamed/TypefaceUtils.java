package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 글꼴 관련 반환 클래스
 */
public class TypefaceUtils {

    /**
     * 에셋 디렉토리에 위치한 글꼴 파일(확장자 포함)의 경로 재료를 넣으면 Typeface를 반환함.
     */
    public static Typeface loadAssetTypeface(final Context context, final String sAssetTypefaceName) {
    	final AssetManager assetManager = context.getAssets();
        final Typeface typeface = Typeface.createFromAsset(assetManager, sAssetTypefaceName);
        return typeface;
    }

    /**
     * Typeface마다 스타일을 설정하여 새 Typeface를 반환함.
     */
    public static Typeface createStyledTypeface(final Typeface typeface, final int style) {
    	final Typeface styledTypeface = Typeface.create(typeface, style);
        return styledTypeface;
    }
}
