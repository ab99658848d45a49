/*
 * Draws a two-panel counter card onto a Canvas. Each panel has a frame, an icon, a colored bar, a
 * badge and a number: firstValue on the left, secondValue on the right. All positions and sizes
 * are derived from the layout width, on a 1920-unit grid. The background is fitted to the layout
 * with its aspect ratio kept. The class is a fluent holder of bitmaps, paints and values. draw
 * renders into a given canvas, render makes a new bitmap of layout size, and the static helpers
 * load a drawable bitmap or cut a bitmap into a circle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.dradalia.camerafi.vl;

import java.util.Locale;

public class CounterOverlay implements Cloneable {

    /**
     * Only width and height drive the drawing. Apart from the background, every other layer is
     * placed relative to the canvas origin.
     */
    private LayoutRect layout;
    private Paint bitmapPaint;
    private long firstValue;
    private long secondValue;

    private Bitmap background;
    private Bitmap leftFrame;
    private Bitmap rightFrame;
    private Bitmap leftIcon;
    private Bitmap spareBitmap1;
    private Bitmap rightIcon;
    private Bitmap spareBitmap2;
    private Bitmap leftBadge;
    private Bitmap rightBadge;

    private int shapeColor;
    private Paint rectPaint;

    private int textColor;
    private Paint textPaint;

    /**
     * Starts with an empty layout, no bitmaps, white bars and black text. Null bitmaps are skipped
     * when drawing.
     */
    public CounterOverlay() {
        setLayout(new LayoutRect(0, 0, 0, 0))
                .setBitmapPaint(new Paint())
                .setFirstValue(0)
                .setSecondValue(0)
                .setBackground((Bitmap)null)
                .setLeftFrame((Bitmap)null)
                .setRightFrame((Bitmap)null)
                .setLeftIcon((Bitmap)null)
                .setSpareBitmap1((Bitmap)null)
                .setRightIcon((Bitmap)null)
                .setSpareBitmap2((Bitmap)null)
                .setLeftBadge((Bitmap)null)
                .setRightBadge((Bitmap)null)
                .setShapeColor(Color.WHITE)
                .setRectPaint(new Paint())
                .setTextColor(Color.BLACK)
                .setTextPaint(new Paint());
    }

    /**
     * super.clone is shallow, so the bitmaps and paints stay shared with the copy. Only the layout
     * is cloned, so resizing the clone leaves this object's layout unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        CounterOverlay that = (CounterOverlay)super.clone();
        that.layout = (LayoutRect) this.layout.clone();
        return that;
    }

    public LayoutRect getLayout() { return this.layout; }

    public CounterOverlay setLayout(LayoutRect aLayout) {
        this.layout = aLayout;
        return this;
    }

    public Paint getBitmapPaint() { return this.bitmapPaint; }

    public CounterOverlay setBitmapPaint(Paint aPaint) {
        this.bitmapPaint = aPaint;
        return this;
    }

    public long getFirstValue() { return this.firstValue; }

    public CounterOverlay setFirstValue(long aValue) {
        this.firstValue = aValue;
        return this;
    }

    public long getSecondValue() { return this.secondValue; }

    public CounterOverlay setSecondValue(long aValue) {
        this.secondValue = aValue;
        return this;
    }

    public Bitmap getBackground() { return this.background; }

    public CounterOverlay setBackground(Bitmap aBackground) {
        this.background = aBackground;
        return this;
    }

    public Bitmap getLeftFrame() { return this.leftFrame; }

    public CounterOverlay setLeftFrame(Bitmap aFrame) {
        this.leftFrame = aFrame;
        return this;
    }

    public Bitmap getRightFrame() { return this.rightFrame; }

    public CounterOverlay setRightFrame(Bitmap aFrame) {
        this.rightFrame = aFrame;
        return this;
    }

    public Bitmap getLeftIcon() { return this.leftIcon; }

    public CounterOverlay setLeftIcon(Bitmap aIcon) {
        this.leftIcon = aIcon;
        return this;
    }

    public Bitmap getSpareBitmap1() { return this.spareBitmap1; }

    public CounterOverlay setSpareBitmap1(Bitmap spareBitmap) {
        this.spareBitmap1 = spareBitmap;
        return this;
    }

    public Bitmap getRightIcon() { return this.rightIcon; }

    public CounterOverlay setRightIcon(Bitmap aIcon) {
        this.rightIcon = aIcon;
        return this;
    }

    public Bitmap getSpareBitmap2() { return this.spareBitmap2; }

    public CounterOverlay setSpareBitmap2(Bitmap spareBitmap) {
        this.spareBitmap2 = spareBitmap;
        return this;
    }

    public Bitmap getLeftBadge() { return this.leftBadge; }

    public CounterOverlay setLeftBadge(Bitmap aBadge) {
        this.leftBadge = aBadge;
        return this;
    }

    public Bitmap getRightBadge() { return this.rightBadge; }
    public CounterOverlay setRightBadge(Bitmap aBadge) {
        this.rightBadge = aBadge;
        return this;
    }

    public int getTextColor() { return this.textColor; }
    public CounterOverlay setTextColor(int aColor) {
        this.textColor = aColor;
        return this;
    }

    public Paint getTextPaint() { return textPaint; }

    public CounterOverlay setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
        return this;
    }

    public Paint getRectPaint() { return this.rectPaint; }

    public CounterOverlay setRectPaint(Paint rectPaint) {
        this.rectPaint = rectPaint;
        return this;
    }

    public int getShapeColor() { return this.shapeColor; }

    public CounterOverlay setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
        return this;
    }

    public void draw(Canvas aCanvas) { drawOverlay( aCanvas, this); }

    /**
     * Fits aOrigin's aspect ratio inside aContainer and centers it. Example: a 1920x1080 container
     * has ratio 0.5625, and a 640x480 source has ratio 0.75. The container ratio is not larger, so
     * height becomes 1080, width becomes 1080/0.75 = 1440, and x becomes (1920-1440)/2 = 240.
     */
    private static LayoutRect computeLayout(Point aContainer, Point aOrigin) {
        LayoutRect layout = new LayoutRect(0, 0, 0, 0);
        float ratioContainer = (float) aContainer.y / (float) aContainer.x;
        float ratioOrigin = (float) aOrigin.y / (float) aOrigin.x;

        if(ratioContainer > ratioOrigin) {
            // fit the width, center vertically
            layout.width = aContainer.x;
            layout.height = (int) (layout.width * ratioOrigin);
            layout.y = (aContainer.y - layout.height) / 2;
        } else {
            // fit the height, center horizontally
            layout.height = aContainer.y;
            layout.width = (int) (layout.height / ratioOrigin);
            layout.x = (aContainer.x - layout.width) / 2;
        }
        return layout;
    }

    private static void drawOverlay(Canvas aCanvas, CounterOverlay aOverlay) {
        int scale;
        LayoutRect layout = aOverlay.getLayout();
        int layoutWidth = layout.width;
        int layoutHeight = layout.height;

        // Tall layouts push everything down by an eighth of their height. Example: 1920x1440 has
        // ratio 0.75, so scale is 180. 1920x1080 has ratio 0.5625, so scale is 0.
        if(((double)layout.height * 1.0) / (double)layout.width > 0.65625) {
            scale = layout.height / 8;
        } else { scale = 0; }

        Paint bitmapPaint = aOverlay.getBitmapPaint();
        Paint textPaint = aOverlay.getTextPaint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(aOverlay.getTextColor());
        // Text height is 6% of the layout width, so 115.2 at a width of 1920.
        textPaint.setTextSize(layoutWidth * 0.06f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint rectPaint = aOverlay.getRectPaint();
        rectPaint.setColor(aOverlay.getShapeColor());

        // background
        Bitmap src = aOverlay.getBackground();
        // The position passed here is replaced inside drawLayer by the centered offsets of the
        // fitted rectangle.
        drawLayer(aCanvas, src, layout.x, layout.y + scale, layoutWidth, layoutHeight, bitmapPaint, true);

        // left frame
        src = aOverlay.getLeftFrame();
        // Each size is the layout width times a count of 1920ths, multiplied before dividing in
        // int. At width 1920 the frame is 673x666 at x 195, y 170, with a gap of 20. At width 960
        // the frame width is 960*673/1920 = 336.
        int frameW = layoutWidth * 673/1920;
        int frameH = layoutWidth * 666/1920;
        int frameGap = layoutWidth * 20/1920;
        int frameLeft = layoutWidth * 195/1920;
        int frameTop = layoutWidth * 170/1920;

        drawLayer(aCanvas, src, frameLeft, frameTop + scale + frameGap, frameW, frameH, bitmapPaint, false);

        // left shape
        double shapeRatio = layoutWidth * 0.0750000;
        int halfShapeRatio = (int)(shapeRatio / 2);
        int left = frameLeft;
        // The bar runs from one gap below the frame to one gap short of a badge height below it.
        // At 1920 with scale 0, top is 170+20+666+20 = 876 and bottom is 170+20+666+144-20 = 980.
        int top = frameTop + scale + frameGap + frameH + frameGap;
        int right = frameLeft + frameW;
        int bottom = frameTop + scale + frameGap + frameH + (int)shapeRatio - frameGap;
        // The bar starts half a badge to the right of the frame edge, so the badge drawn at the
        // frame edge overlaps the bar's left end.
        aCanvas.drawRect(left + halfShapeRatio, top, right, bottom, rectPaint);

        // left icon
        src = aOverlay.getLeftIcon();
        // The icon is a square 616/1920 of the width, inset 24 and 10 units from the frame's
        // top-left corner.
        int iconW = layoutWidth * 616/1920;
        int iconLeft = layoutWidth * 24/1920;
        int iconLeft2 = (int) (frameLeft + iconLeft);
        int iconTop = layoutWidth * 10/1920;
        int iconTop2 = frameTop + scale + frameGap + iconTop;
        drawLayer(aCanvas, src, iconLeft2, iconTop2, iconW, iconW, bitmapPaint, false);

        // left badge
        src = aOverlay.getLeftBadge();
        // iconLeft cancels out, so the badge sits at the frame's left edge. Its top equals the
        // frame's bottom: 170+20+666 = 856 at 1920.
        int leftWidth = left + iconLeft - iconLeft;
        int leftTop = iconTop2 + (frameH - iconTop);
        drawLayer(aCanvas, src, leftWidth, leftTop, (int)shapeRatio, (int)shapeRatio, bitmapPaint, false);

        // The number is centered in the space to the right of the badge. At 1920 that is
        // (673-144)/2 = 264, so x = 195+144+264 = 603. The baseline sits at the badge's vertical
        // center, moved down by 0.395 of the text ascent, because ascent is negative.
        int gapLeft1 = (frameW - (int)shapeRatio)/2;
        final int gapTop = leftTop + (int)shapeRatio / 2;
        // Formatting with the default locale may give locale-specific digits.
        String str = String.format(Locale.getDefault(),"%d",
                aOverlay.getFirstValue());
        aCanvas.drawText(str, leftWidth + (int)shapeRatio + gapLeft1,
                gapTop - textPaint.ascent() * 0.395f, textPaint);

        // right frame
        src = aOverlay.getRightFrame();
        // The right panel reuses the left panel's sizes and vertical positions, shifted to x =
        // 1055/1920 of the width.
        int frameLeft2 = layoutWidth * 1055/1920;
        drawLayer(aCanvas, src, frameLeft2, frameTop + scale + frameGap, frameW, frameH, bitmapPaint, false);

        // right shape
        aCanvas.drawRect(frameLeft2 + halfShapeRatio, top, frameLeft2 + frameW, bottom, rectPaint);

        // right icon
        src = aOverlay.getRightIcon();
        int left2 = frameLeft2 + iconLeft;
        int top2 = iconTop2;
        drawLayer(aCanvas, src, left2, top2, iconW, iconW, bitmapPaint, false);

        // right badge
        src = aOverlay.getRightBadge();
        // These work out to frameLeft2 and the same top as the left badge. The reused variables
        // left and top are overwritten here.
        left = left2 - iconLeft;
        top = iconTop2 + (frameH - iconTop);
        drawLayer(aCanvas, src, left, top, (int)shapeRatio, (int)shapeRatio, bitmapPaint, false);

        // right value
        str = String.format(Locale.getDefault(),"%d",
                aOverlay.getSecondValue());

        // Reuses gapTop and gapLeft1, because both panels share heights and widths.
        aCanvas.drawText(str, left + (int)shapeRatio + gapLeft1,
                gapTop - textPaint.ascent() * 0.395f, textPaint);
    }

    /**
     * A null bitmap draws nothing. The bitmap is scaled to the target size without filtering into
     * a fresh copy on each call. With aAdjustLayout set, it is fitted and centered by
     * computeLayout instead of stretched.
     */
    private static void drawLayer(Canvas aCanvas, Bitmap aSrc, int aLeft, int aTop, int aTargetWidth, int aTargetHeight, Paint aPaint, boolean aAdjustLayout) {
        if(aSrc == null)
            return;

        if(aAdjustLayout) {
            Point container = new Point(aTargetWidth, aTargetHeight);
            Point unit = new Point(aSrc.getWidth(), aSrc.getHeight());
            LayoutRect layout;
            layout = computeLayout(container, unit);
            aLeft = layout.x;
            aTop = layout.y;
            aTargetWidth = layout.width;
            aTargetHeight = layout.height;
        }

        Bitmap bitmap = Bitmap.createScaledBitmap(aSrc, aTargetWidth, aTargetHeight, false);
        aCanvas.drawBitmap(bitmap, aLeft, aTop, aPaint);
    }

    /**
     * The bitmap size equals the layout size, so a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public static Bitmap render(CounterOverlay aOverlay) {
        LayoutRect layout = aOverlay.getLayout();
        Bitmap bitmap = Bitmap.createBitmap( layout.width, layout.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawOverlay(canvas, aOverlay);
        return bitmap;
    }


    /**
     * Throws ClassCastException if the resource is not a BitmapDrawable.
     */
    public static Bitmap loadDrawableBitmap(Context aContext, int aResId) {
        return ((BitmapDrawable)aContext.getResources().getDrawable(aResId)).getBitmap();
    }

    /**
     * Crops a centered square from the input, then paints it through a clamped shader as an
     * anti-aliased circle on a new bitmap. Example: 400x300 gives size 300 and a crop from x 50, y
     * 0. The input is recycled either way: directly when the crop made a new bitmap, otherwise
     * through squareBitmap. Callers must not use it afterwards. Any exception is logged and
     * returns null.
     */
    public static Bitmap makeCircular(Bitmap aOriginal) {
        Bitmap newBitmap, squareBitmap;
        final int bitmapSize;

        try {
            bitmapSize = Math.min(aOriginal.getWidth(), aOriginal.getHeight());
            // crop to a centered square
            squareBitmap = Bitmap.createBitmap(aOriginal,
                    (aOriginal.getWidth() - bitmapSize)/2,
                    (aOriginal.getHeight() - bitmapSize)/2,
                    bitmapSize,
                    bitmapSize);

            if(squareBitmap != aOriginal)
                aOriginal.recycle();

            // 원형 그리기 위한 Bitmap 생성
            newBitmap = Bitmap.createBitmap(bitmapSize,
                    bitmapSize,
                    squareBitmap.getConfig());

            // 원형으로 그린다.
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            Shader shader = new BitmapShader(squareBitmap,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float r = bitmapSize/2.0f;
            canvas.drawCircle(r, r, r, paint);

            squareBitmap.recycle();
        } catch(Exception x) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(x));
            return null;
        }

        return newBitmap;
    }
}
