/* Stand-in for the Cauly ad SDK's in-app browser bar (not served): its button images. */
package com.fsn.cauly.Y;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class bg extends View {
    public Bitmap e_2;
    public Bitmap f_2;
    public Bitmap g_2;
    public Bitmap h_2;
    public Bitmap i;

    public bg(Context context) {
        super(context);
    }
}
