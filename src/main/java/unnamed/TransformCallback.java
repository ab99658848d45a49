package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A custom text as the text editor set it: drawn into a picture in its style's font, size and
 * colour, on a border drawable when one is set, no wider than the screen's text area when that is laid out.
 */
public class TransformCallback {
    private final TextView textView;
    private final int maxWidth;

    public TransformCallback(Context context, TextStyle style, int maxWidth) {
        this.maxWidth = maxWidth;
        textView = new TextView(context);
        textView.setText(style.getTitle());
        textView.setTypeface(style.getTypeface(), style.getStyle());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getSize());
        textView.setTextColor(style.getTextColor());
        int padding = style.getSize() / 4;
        textView.setPadding(padding, padding, padding, padding);
    }

    /** A drawable resource drawn behind the text, or 0 for none. */
    public void setBorder(int resId) {
        textView.setBackgroundResource(resId);
    }

    public Bitmap toBitmap() {
        textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, maxWidth > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        textView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public String getText() {
        return textView.getText().toString();
    }
}
