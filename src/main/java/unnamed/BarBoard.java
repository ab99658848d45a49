/*
 * Renders a row of up to slotCount cells onto a Canvas: each cell has a large icon, a horizontal
 * bar with a small label icon, and a number. Callers set up a board through chained setters and
 * then call draw or renderToBitmap; both run drawBoard. drawBoard sizes every element from the
 * region width and the cell count, and it writes each cell's icon anchor point into the board's
 * regions list. Static helpers load a resource bitmap, crop a bitmap to a centred square, or crop
 * it to a disc, and each returns null when it fails.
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

import java.util.ArrayList;
import java.util.Locale;

public class BarBoard implements Cloneable {
    private FaceRect region;
    /**
     * Per-slot arrays take their length from this value when a board is constructed, but the
     * setAll loops and the region list in drawBoard read it again at call time, so it has to stay
     * the same once boards exist.
     */
    public static int slotCount = 4;

    /**
     * One number per slot, drawn as decimal text on that slot's bar.
     */
    private long[] values = new long[slotCount];
    private Bitmap background;
    /**
     * Five icon arrays, one entry per slot: iconSet chooses between left plus center or right for
     * the cell's large icon, and labelSet chooses top or bottom for the bar's label; null entries
     * are skipped when drawing.
     */
    private Bitmap[] leftIcons = new Bitmap[slotCount];
    private Bitmap[] centerIcons = new Bitmap[slotCount];
    private Bitmap[] rightIcons = new Bitmap[slotCount];
    private Bitmap[] topIcons = new Bitmap[slotCount];
    private Bitmap[] bottomIcons = new Bitmap[slotCount];
    private Paint iconPaint;

    /**
     * Copied onto textPaint at every draw, so a color set directly on the Paint is overwritten.
     */
    private int textColor;
    private Paint textPaint;

    private Paint barPaint;
    /**
     * Applied to barPaint at every draw, the same way textColor is.
     */
    private int barColor;

    /**
     * Number of cells drawn; it must be at most slotCount because cell i reads slot i of every
     * array.
     */
    private int count;

    // icon centers of the last drawn board, one per slot
    private ArrayList<FaceRect> regions;
    /**
     * 0 draws the left icon as the cell background plus the center icon, 1 draws only the right
     * icon, and any other value draws neither.
     */
    private int iconSet;
    /**
     * Only 0 draws the background bitmap.
     */
    private int backgroundMode;
    /**
     * 0 draws top icons as bar labels, 1 draws bottom icons, and any other value draws neither.
     */
    private int labelSet;

    public BarBoard()
    {
        // Defaults are a zero-size region, two cells, white bars and black text; give the region a
        // size before rendering, because renderToBitmap creates a bitmap of exactly that size.
        setRegion(new FaceRect(0, 0, 0, 0))
                .setIconPaint(new Paint())
                .setAllValues(0)
                .setBackground(null)
                .setAllLeftIcons(null)
                .setAllCenterIcons(null)
                .setAllRightIcons(null)
                .setAllTopIcons(null)
                .setAllBottomIcons(null)
                .setBarColor(Color.WHITE)
                .setBarPaint(new Paint())
                .setTextColor(Color.BLACK)
                .setTextPaint(new Paint())
                .setCount(2)
                .setRegions(new ArrayList<FaceRect>())
                .setIconSet(0)
                .setBackgroundMode(0)
                .setLabelSet(0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so the lines below give the copy its own
        // region, value array, icon arrays and region list; per-slot setters on one board then
        // leave the other unchanged. The Paint objects, the background, and the bitmaps inside the
        // icon arrays stay shared.
        BarBoard board = (BarBoard) super.clone();
        board.setRegion((FaceRect) getRegion().clone());
        board.setValues(values.clone());
        board.setLeftIcons(leftIcons.clone());
        board.setCenterIcons(centerIcons.clone());
        board.setRightIcons(rightIcons.clone());
        board.setTopIcons(topIcons.clone());
        board.setBottomIcons(bottomIcons.clone());
        // The new list holds the same FaceRect objects, but drawBoard replaces entries with set
        // rather than changing them, so later draws of either board do not alter the other's list.
        board.setRegions(new ArrayList<FaceRect>(regions));
        return board;
    }

    public FaceRect getRegion() {
        return region;
    }

    public BarBoard setRegion(FaceRect region) {
        this.region = region;
        return this;
    }

    public Paint getIconPaint() {
        return iconPaint;
    }

    public BarBoard setIconPaint(Paint iconPaint) {
        this.iconPaint = iconPaint;
        return this;
    }

    public long getValue(int index) {
        return values[index];
    }

    /**
     * Replaces the array without a length check; drawBoard reads it at indexes below count.
     */
    public BarBoard setValues(long[] values) {
        this.values = values;
        return this;
    }

    /**
     * Writes into the current array for indexes up to slotCount.
     */
    public BarBoard setAllValues(long value) {
        for (int i = 0; i< slotCount; i++) {
            this.values[i] = value;
        }
        return this;
    }

    public Bitmap getBackground() {
        return background;
    }

    public BarBoard setBackground(Bitmap background) {
        this.background = background;
        return this;
    }

    public Bitmap getLeftIcon(int index) {
        return leftIcons[index];
    }

    public BarBoard setLeftIcon(int index, Bitmap bitmap) {
        this.leftIcons[index] = bitmap;
        return this;
    }

    public BarBoard setLeftIcons(Bitmap[] leftIcons) {
        this.leftIcons = leftIcons;
        return this;
    }

    public BarBoard setAllLeftIcons(Bitmap bitmap) {
        for (int i=0; i<slotCount; i++)
            leftIcons[i] = bitmap;
        return this;
    }

    public Bitmap getCenterIcon(int index) {
        return centerIcons[index];
    }

    public BarBoard setCenterIcon(int index, Bitmap bitmap) {
        this.centerIcons[index] = bitmap;
        return this;
    }

    public BarBoard setCenterIcons(Bitmap[] centerIcons) {
        this.centerIcons = centerIcons;
        return this;
    }

    public BarBoard setAllCenterIcons(Bitmap bitmap) {
        for (int i=0; i<slotCount; i++)
            centerIcons[i] = bitmap;
        return this;
    }

    public Bitmap getRightIcon(int index) {
        return rightIcons[index];
    }

    public BarBoard setRightIcon(int index, Bitmap bitmap) {
        this.rightIcons[index] = bitmap;
        return this;
    }

    public BarBoard setRightIcons(Bitmap[] rightIcons) {
        this.rightIcons = rightIcons;
        return this;
    }

    public BarBoard setAllRightIcons(Bitmap bitmap) {
        for (int i=0; i<slotCount; i++)
            rightIcons[i] = bitmap;
        return this;
    }

    public Bitmap getTopIcon(int index) {
        return topIcons[index];
    }

    public BarBoard setTopIcon(int index, Bitmap bitmap) {
        this.topIcons[index] = bitmap;
        return this;
    }

    public BarBoard setTopIcons(Bitmap[] topIcons) {
        this.topIcons = topIcons;
        return this;
    }

    public BarBoard setAllTopIcons(Bitmap bitmap) {
        for (int i=0; i<slotCount; i++)
            topIcons[i] = bitmap;
        return this;
    }

    public Bitmap getBottomIcon(int index) {
        return bottomIcons[index];
    }

    public BarBoard setBottomIcon(int index, Bitmap bitmap) {
        this.bottomIcons[index] = bitmap;
        return this;
    }

    public BarBoard setBottomIcons(Bitmap[] bottomIcons) {
        this.bottomIcons = bottomIcons;
        return this;
    }

    public BarBoard setAllBottomIcons(Bitmap bitmap) {
        for (int i=0; i<slotCount; i++)
            bottomIcons[i] = bitmap;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public BarBoard setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public BarBoard setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
        return this;
    }

    public Paint getBarPaint() {
        return barPaint;
    }

    public BarBoard setBarPaint(Paint barPaint) {
        this.barPaint = barPaint;
        return this;
    }

    public int getBarColor() {
        return barColor;
    }

    public BarBoard setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public int getCount() {
        return count;
    }

    public BarBoard setCount(int count) {
        this.count = count;
        return this;
    }

    public ArrayList<FaceRect> getRegions() {
        return regions;
    }

    public BarBoard setRegions(ArrayList<FaceRect> regions) {
        this.regions = regions;
        return this;
    }

    public int getIconSet() {
        return iconSet;
    }

    public BarBoard setIconSet(int iconSet) {
        this.iconSet = iconSet;
        return this;
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    public BarBoard setBackgroundMode(int backgroundMode) {
        this.backgroundMode = backgroundMode;
        return this;
    }

    public int getLabelSet() {
        return labelSet;
    }

    public BarBoard setLabelSet(int labelSet) {
        this.labelSet = labelSet;
        return this;
    }

    /**
     * Draws in place on the caller's canvas; it is the same layout as renderToBitmap without
     * creating a bitmap.
     */
    public void draw(Canvas canvas)
    {
        drawBoard(canvas, this);
    }

    /**
     * Returns a cover fit: the bitmap is scaled to fill both dimensions with its aspect ratio kept
     * and is centred, so the overflowing axis gets a negative offset. For a 100x50 canvas and a
     * 200x200 bitmap, c = 0.5 < b = 1, which gives width 100, height 100 and top = (50 - 100) / 2
     * = -25.
     */
    private static FaceRect computeFit(Point canvas, Point bitmap)
    {
        FaceRect region = new FaceRect(0, 0, 0, 0);

        float c = (float)canvas.y / (float)canvas.x;
        float b = (float)bitmap.y / (float)bitmap.x;

        // When the bitmap is relatively taller than the area, the widths match and the height
        // overflows; otherwise the heights match and the width overflows.
        if (c < b)
        {
            region.width = canvas.x;
            region.height = (int)(region.width * b);
            region.top = (canvas.y - region.height) / 2;
        }
        else
        {
            region.height = canvas.y;
            region.width = (int)(region.height / b);
            region.left = (canvas.x - region.width) / 2;
        }

        return region;
    }

    /**
     * Cells are laid out left to right, and all sizes come from the cell width, which depends only
     * on the region width and count; the region height only sets the vertical placement. Cell x
     * positions start at zero, while the background alone is placed at region.left and region.top.
     */
    private static void drawBoard(Canvas canvas, BarBoard boardDef)
    {
        FaceRect region = boardDef.getRegion();
        int count = boardDef.getCount();

        final int baseWidth, baseHeight, padding, cellWidth, cellHeight,
                iconRadius, topHeight;

        baseWidth = region.width;
        baseHeight = region.height;

        // viewID is 0 for areas taller than 0.65625 of their width; it shifts the background down
        // by an eighth of the height and picks the vertical placement factor for the cells.
        int viewID = (baseHeight * 1.0 / baseWidth) > 0.65625 ? 0 : 1;

        // The cell width is chosen so that count cells and count + 1 gaps, each gap being gapRatio
        // of a cell, fill the width. For width 1000 and count 2, the divisor is 2 + 3 * 0.28434506
        // = 2.853, which gives 350.
        float gapRatio = 0.28434506f / (count - 1);
        padding = (int)(baseWidth / (count + (count + 1) * gapRatio));

        // bar
        cellWidth = padding;
        // The heights and insets below are fixed fractions of the cell width; for 350 they give
        // cellHeight 346, iconRadius 320 and topHeight 74.
        cellHeight = (int)(cellWidth * 619.0 / 626.0);

        // icon
        iconRadius = (cellWidth * 573) / 626;

        // top
        topHeight = (int)((cellWidth * 133) / 626.0);

        Paint iconPaint = boardDef.getIconPaint();
        Paint textPaint = boardDef.getTextPaint();
        // The text style is reset from the board on every draw; the size is 107.16/626 of the cell
        // width, about 59.9 for 350.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(boardDef.getTextColor());
        textPaint.setTextSize((cellWidth * 107.16f) / 626.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        Paint barPaint = boardDef.getBarPaint();
        barPaint.setColor(boardDef.getBarColor());

        if (boardDef.getBackgroundMode() == 0)
        {
            // The background is cover-fitted to the whole region, so it may be cropped on one
            // axis.
            drawScaledBitmap(canvas, boardDef.getBackground(), region.left, region.top + (viewID == 0 ? (baseHeight / 8) : 0), baseWidth, baseHeight, iconPaint, true);
        }


        // For cell width 350 the gap is 99, so two cells span 2 * 350 + 3 * 99 = 997 of the 1000
        // pixels.
        int gap = (int)((float)cellWidth * gapRatio);
        // Cells sit at a fixed fraction of the height left over after one cell height.
        int baseY = (int)((baseHeight - cellHeight) * (viewID == 0 ? 0.4731977818853974 : 0.45595854922279794));

        ArrayList<FaceRect> regions = boardDef.getRegions();
        // The list gets one null placeholder per slot only when it is empty, so that set(i) works
        // for each drawn cell.
        if (regions.size() == 0)
            for (int i=0; i<slotCount; i++) regions.add(null);

        int iconSet = boardDef.getIconSet();
        int labelSet = boardDef.getLabelSet();

        for (int i=0; i<count; i++)
        {
            // Cell i starts after i cells and i + 1 gaps; with 350 and 99, cell 1 starts at 350 +
            // 198 = 548.
            int cellX = (i * cellWidth ) + ((i + 1) * gap);

            Bitmap[] bms = new Bitmap[5];
            bms[0] = boardDef.getLeftIcon(i);
            bms[1] = boardDef.getCenterIcon(i);
            bms[2] = boardDef.getRightIcon(i);
            bms[3] = boardDef.getTopIcon(i);
            bms[4] = boardDef.getBottomIcon(i);

            if(iconSet == 0)
                drawScaledBitmap(canvas, bms[0], cellX, baseY, cellWidth, cellHeight, iconPaint, false);

            // The large icon is inset 22/626 of the cell width and 9/619 of the cell height, and
            // it is drawn as a square with side iconRadius.
            int iconX = cellX + (22 * cellWidth) / 626;
            int iconY = baseY + (9 * cellHeight) / 619;

            if(iconSet == 0) drawScaledBitmap(canvas, bms[1], iconX, iconY, iconRadius, iconRadius, iconPaint, false);
            else if(iconSet == 1) drawScaledBitmap(canvas, bms[2], iconX, iconY, iconRadius, iconRadius, iconPaint, false);

            // The recorded point is 51 percent of the icon's side past its top-left corner, just
            // past the icon's centre.
            iconX += iconRadius * 51 / 100;
            iconY += iconRadius * 51 / 100;

            FaceRect fr = new FaceRect(iconX, iconY, 0, 0);
            regions.set(i, fr);

            // The bar starts half a label height into the cell, under the label icon, and is inset
            // vertically by 18/133 of topHeight; for topHeight 74 it runs from topY + 10 to topY +
            // 64.
            int ggR = topHeight / 2;
            int topY = baseY + cellHeight;
            int ggY = (topHeight * 18) / 133;
            canvas.drawRect((cellX + ggR), (topY + ggY), (cellX + cellWidth), (topY + topHeight - ggY), barPaint);


            if(labelSet == 0) drawScaledBitmap(canvas, bms[3], cellX, topY, topHeight, topHeight, iconPaint, false);
            else if(labelSet == 1) drawScaledBitmap(canvas, bms[4], cellX, topY, topHeight, topHeight, iconPaint, false);

            // The text is centred on the span between the label icon's right edge and the cell's
            // right edge, (cellWidth + topHeight) / 2 from cellX.
            int labelX = cellX + topHeight + ((cellWidth - topHeight) / 2);

            // ascent is negative, so the baseline lies 0.395 of the ascent below the bar's middle,
            // which places the digits roughly centred on the bar.
            canvas.drawText(String.format(Locale.getDefault(), "%d", boardDef.getValue(i)), labelX, topY + ggR - (textPaint.ascent() * 0.395f), textPaint);
        }
    }

    /**
     * Stretches the bitmap to w by h at x, y; with syntheseRegion it cover-fits and centres the
     * bitmap inside that box instead. A null bitmap draws nothing, and each call creates a new
     * unfiltered scaled bitmap.
     */
    private static void drawScaledBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, Paint p, boolean syntheseRegion)
    {
        if (bitmap == null)
            return;

        if(syntheseRegion)
        {
            FaceRect fit = computeFit(new Point(w, h), new Point(bitmap.getWidth(), bitmap.getHeight()));

            x += fit.left;
            y += fit.top;
            w = fit.width;
            h = fit.height;
        }

        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        canvas.drawBitmap(bitmap, x, y, p);
    }

    /**
     * Draws into a new ARGB_8888 bitmap of the region's size; Bitmap.createBitmap throws
     * IllegalArgumentException if that width or height is zero, as it is with the default region.
     */
    public static Bitmap renderToBitmap(BarBoard boardDef)
    {
        FaceRect region = boardDef.getRegion();
        Bitmap bitmap = Bitmap.createBitmap(region.width, region.height, Bitmap.Config.ARGB_8888);
        drawBoard(new Canvas(bitmap), boardDef);
        return bitmap;
    }

    /**
     * Returns the bitmap behind a drawable resource, or null if loading fails, including when the
     * drawable is not a BitmapDrawable.
     */
    public static Bitmap loadDrawable(Context context, int res)
    {
        Bitmap bitmap = null;

        try
        {
            bitmap = ((BitmapDrawable)(context.getResources().getDrawable(res))).getBitmap();
        }
        catch (Exception ex)
        {
            com.dradalia.camerafi.vl.err(com.dradalia.camerafi.vl.getMethodName(), com.dradalia.camerafi.vl.getStackTraceToString(ex));
        }

        return bitmap;
    }

    /**
     * Takes the centred square of the image and paints it as a disc of the same size, leaving the
     * corners unpainted. For a 300x200 image, s is 200, the crop starts at x 50 and the radius is
     * 100; any exception yields null.
     */
    public static Bitmap cropCircle(Bitmap image)
    {
        Bitmap output = null;

        try
        {
            int s = Math.min(image.getWidth(), image.getHeight());
            Bitmap squared = Bitmap.createBitmap(image, (image.getWidth() - s) / 2, (image.getHeight() - s) / 2, s, s);

            output = Bitmap.createBitmap(s, s, image.getConfig());
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float conersRadius = s / 2.0f;
            canvas.drawCircle(conersRadius, conersRadius, conersRadius, paint);
        }
        catch (Exception ex)
        {
            com.dradalia.camerafi.vl.err(com.dradalia.camerafi.vl.getMethodName(), com.dradalia.camerafi.vl.getStackTraceToString(ex));
            output = null;
        }

        return output;
    }

    /**
     * Returns the centred square crop, or null on failure; a 300x200 image gives the 200x200 area
     * starting at x 50.
     */
    public static Bitmap cropSquare(Bitmap image)
    {
        Bitmap output = null;

        try
        {
            int s = Math.min(image.getWidth(), image.getHeight());
            output = Bitmap.createBitmap(image, (image.getWidth() - s) / 2, (image.getHeight() - s) / 2, s, s);
        }
        catch (Exception ex)
        {
            com.dradalia.camerafi.vl.err(com.dradalia.camerafi.vl.getMethodName(), com.dradalia.camerafi.vl.getStackTraceToString(ex));
        }

        return output;
    }
}
