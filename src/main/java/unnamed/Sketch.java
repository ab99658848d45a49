package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.dradalia.camerafi.vl;

import java.util.ArrayList;

/**
 * Builds a freehand drawing from finished strokes in strokes plus the stroke in progress in
 * current. moveTo and lineTo extend current's path, and startStroke commits it and opens a new one
 * with the same paint. Colour, width and mode changes are applied only to current's paint;
 * committed strokes keep the paint they had. Erase mode paints with transparent colour and
 * SRC_OUT.
 */
public class Sketch {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_ERASE = 1;

	private ArrayList<PaintedPath> strokes = new ArrayList<PaintedPath>();
	private PaintedPath current;
	private int mode = MODE_NORMAL;

	private int color = Color.BLACK;
	private float strokeWidth = 10;

	public Sketch() {
		Path path = new Path();
		Paint paint = createPaint();
		current = new PaintedPath(path, paint);
	}

	/**
	 * Round-joined, round-capped, anti-aliased stroke paint using the stored colour and width,
	 * with no transfer mode.
	 */
	public Paint createPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setXfermode(null);
		return paint;
	}

	private Paint createPaint(int color, float strokeWidth, Xfermode xfermode) {
		Paint paint = createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setXfermode(xfermode);
		return paint;
	}

	/**
	 * The new paint copies colour, width and transfer mode from the committed one, so erase mode
	 * carries over to the next stroke.
	 */
	public void startStroke() {
		strokes.add(current);
		Path path = new Path();

		int color = current.getPaint().getColor();
		Xfermode mode = current.getPaint().getXfermode();
		float width = current.getPaint().getStrokeWidth();
		Paint paint = createPaint(color, width, mode);

		current = new PaintedPath(path, paint);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		applyPaint();
	}

	public int getStrokeWidth() {
		// Truncates the float width toward zero.
		return (int) this.strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		applyPaint();
	}

	public void moveTo(float x, float y) {
		current.getPath().moveTo(x, y);
	}

	public void lineTo(float x, float y) {
		current.getPath().lineTo(x, y);
	}

	/**
	 * Removes committed strokes only; the path in progress stays.
	 */
	public void clear() {
		strokes.clear();
	}

	/**
	 * Considers committed strokes only, not the stroke in progress.
	 */
	public boolean isEmpty() {
		return strokes.isEmpty();
	}

	/**
	 * A failing stroke is logged and the loop goes on; the stroke in progress is drawn last so it
	 * appears on top.
	 */
	public void draw(Canvas canvas) {
		for (int i = 0; i < strokes.size(); i++) {
			try {
				PaintedPath stroke = strokes.get(i);
				canvas.drawPath(stroke.getPath(), stroke.getPaint());
			} catch (Exception e) {
				vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
			}
		}
		canvas.drawPath(current.getPath(), current.getPaint());
	}

	/**
	 * Drops the most recently committed stroke; the stroke in progress is left alone.
	 */
	public void undo() {
		try {
			if (strokes.size() > 0)
				strokes.remove(strokes.size() - 1);
		} catch (Exception e) {
			vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyPaint();
	}

	/**
	 * Sets the current paint only where a value differs. Normal mode uses the stored colour with
	 * no transfer mode, and erase mode uses transparent with SRC_OUT. Transfer modes are compared
	 * by reference, so in erase mode a fresh PorterDuffXfermode is set on every call.
	 */
	private void applyPaint() {
		int paintColor = current.getPaint().getColor();
		Xfermode paintXfermode = current.getPaint().getXfermode();
		float paintStrokeWidth = current.getPaint().getStrokeWidth();

		int color = this.color;
		Xfermode xfermode = null;
		float strokeWidth = this.strokeWidth;
		if (mode == MODE_ERASE) {
			color = Color.TRANSPARENT;
			xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
		}

		if (paintColor != color)
			current.getPaint().setColor(color);
		if (paintStrokeWidth != strokeWidth)
			current.getPaint().setStrokeWidth(strokeWidth);
		if (paintXfermode != xfermode)
			current.getPaint().setXfermode(xfermode);
	}
}
