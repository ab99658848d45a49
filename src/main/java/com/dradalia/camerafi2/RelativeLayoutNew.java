package com.dradalia.camerafi2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that can draw itself into an off-screen bitmap: the chat rows laid out for the overlay
 * on the program picture.
 */
public class RelativeLayoutNew extends RelativeLayout {
    private Bitmap bitmap;

    public RelativeLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the layout as it is now into a bitmap of the given size. */
    public void createBitmapCanvas(int width, int height) {
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
