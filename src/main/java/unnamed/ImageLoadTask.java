/*
 * Downloads one image from a URL string on a background thread, then shows it on the UI thread in
 * a view chosen by the constructor used. With the two-argument constructor the bitmap goes into a
 * plain ImageView. With the three-argument constructor it goes into a view that is widened to a
 * 16:9 shape, and the given TableLayout is set to the same width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask {

    ImageView imageView;
    ImageView resizedImageView;
    Context context;
    TableLayout tableLayout;

    /**
     * Only urls[0] is read. Any failure while opening or decoding the stream is logged and returns
     * null, which showBitmap ignores.
     */
    protected Bitmap downloadBitmap(String... urls) {
        Bitmap bitmap = null;
        String url = urls[0];
        InputStream in = null;

        try {
            in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.d("bmw", "DownloadImageTask error : " + e.getMessage());
            Log.d("bmw", "DownloadImageTask urls : " + urls);

            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }

        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (resizedImageView == null) {
                if (imageView != null) imageView.setImageBitmap(bitmap);
            }
            else {
                resizedImageView.setImageBitmap(bitmap);

                LinearLayout.LayoutParams resizedImgParams = (LinearLayout.LayoutParams) resizedImageView.getLayoutParams();
                // The new width is the current height times 16/9; for example, a height of 360
                // gives 640. Both views' layout params must be LinearLayout.LayoutParams for these
                // casts to succeed.
                resizedImgParams.width = (int) (resizedImageView.getHeight() * ((double) 16 / (double) 9));
                resizedImageView.setLayoutParams(resizedImgParams);

                LinearLayout.LayoutParams tableBodyParams = (LinearLayout.LayoutParams) tableLayout.getLayoutParams();
                tableBodyParams.width = resizedImgParams.width;
                tableLayout.setLayoutParams(tableBodyParams);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The first execute argument must be the URL as a String.
        return downloadBitmap((String) objects[0]);
    }

    public ImageLoadTask(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    public ImageLoadTask(Context context, ImageView imageView, TableLayout glLayout) {
        this.context = context;
        this.resizedImageView = imageView;
        this.tableLayout = glLayout;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The result is either the downloaded bitmap or null after a failure; a null result leaves
        // both views untouched.
        showBitmap((Bitmap)o);
    }
}
