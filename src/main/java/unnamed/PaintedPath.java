/*
 * Pairs a Path with the Paint used to draw it; Sketch keeps one of these for each stroke.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintedPath {
	private Path path;
	private Paint paint;

	public PaintedPath(Path path, Paint paint) {
		setPaint(paint);
		setPath(path);
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
