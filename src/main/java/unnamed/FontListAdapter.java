/*
 * Builds the rows of a font list, each with a preview drawable and a download icon, and reports
 * taps through FontActionListener. getView either inflates a row or reuses one through its
 * ViewHolder tag, then wires click listeners that read the font at that position from the list
 * given to the constructor. A tap on the row or on the preview selects the font when it is not
 * marked downloaded, or when FontListParser reports its file available. The download icon requests
 * a download and switches to a downloading image. It is visible only for fonts marked downloaded
 * whose file is not available.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends ArrayAdapter<FontItem> {

    private Activity activity;
    private Dialog dialog;
    /**
     * The same list instance is handed to the ArrayAdapter superclass, so getView and the adapter
     * count see the same items.
     */
    private List<FontItem> fonts;
    private FontActionListener listener;

    /**
     * The implementer decides what a selection or a download request does; this adapter only
     * reports the row position.
     */
    public interface FontActionListener {
        void onFontSelected(int position, boolean close);
        void onDownloadRequested(int position);
    }

    public FontListAdapter(Activity context, Dialog dlg, List<FontItem> fonts, FontActionListener listener) {
        super(context, R.layout.layout_fontlist, fonts);
        this.activity = context;
        this.dialog = dlg;
        this.fonts = fonts;
        this.listener = listener;
    }

    /**
     * Caches the child views of a row. It is stored as the row's tag so that a recycled row skips
     * the lookups.
     */
    static class ViewHolder {
        protected RelativeLayout rowLayout;
        protected WebView webView;
        protected TextView titleView;
        protected ImageView previewView;
        protected ImageView downloadIcon;
        protected ProgressBar progressBar;
        /**
         * The icon drawable the layout starts with, kept so a recycled row can drop the
         * downloading image set by an earlier click.
         */
        protected Drawable defaultDownloadIcon;
    }

    private List<WebView> webViews = new ArrayList<>();

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // No recycled row is available, so a new one is inflated and its web view and title are
        // styled once.
        if (view == null) {
            view = View.inflate(activity, R.layout.layout_fontlist, null);
            holder = new ViewHolder();
            holder.rowLayout = (RelativeLayout) view.findViewById(R.id.rLayout_font);
            holder.webView = (WebView) view.findViewById(R.id.wView_font);
            holder.titleView = (TextView) view.findViewById(R.id.tView_font);
            holder.previewView = (ImageView) view.findViewById(R.id.iView_font);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar_Download);
            // Read before any click has changed the icon, so it is the layout's original drawable.
            holder.defaultDownloadIcon = ((ImageView) view.findViewById(R.id.iView_download)).getDrawable();
            holder.webView.setBackgroundColor(Color.TRANSPARENT);
            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            holder.webView.getSettings().setDefaultFontSize(20);
            holder.titleView.setTextColor(Color.BLACK);
            holder.titleView.setTextSize(20);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A reused row still holds the previous font's web content, so the web view is cleared
            // to a blank page first.
            holder.webView.loadUrl("about:blank");
        }

        // The preview image is looked up by its drawable resource name
        String previewImageName = fonts.get(position).getPreviewImageName();
        // getIdentifier yields 0 when no drawable has that name.
        int imgResId = activity.getResources().getIdentifier(previewImageName, "drawable", activity.getPackageName());
        holder.previewView.setImageResource(imgResId);
        // The listeners capture this call's position, and each call replaces the listeners on a
        // recycled row, so a tap always refers to the font the row currently shows.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fonts.get(position).isDownloaded()) {
                    if (listener != null) {
                        listener.onFontSelected(position, true);
                    }
                } else {
                    // A downloaded font counts as selectable only while its file can be found;
                    // otherwise the tap does nothing.
                    if (FontListParser.isFontAvailable(activity, fonts, position)) {
                        if (listener != null) {
                            listener.onFontSelected(position, true);
                        }
                    }
                }
            }
        });
        holder.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fonts.get(position).isDownloaded()) {
                    if (listener != null) {
                        listener.onFontSelected(position, true);
                    }
                } else {
                    if (FontListParser.isFontAvailable(activity, fonts, position)) {
                        if (listener != null) {
                            listener.onFontSelected(position, true);
                        }
                    }
                }
            }
        });
        // The icon is looked up on every call and reset to its default drawable, so a recycled row
        // does not keep another font's downloading image.
        holder.downloadIcon = (ImageView) view.findViewById(R.id.iView_download);
        holder.downloadIcon.setImageDrawable(holder.defaultDownloadIcon);
        // A final copy of the holder so the anonymous listener can change this row's icon.
        final FontListAdapter.ViewHolder holderRef = holder;
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's handler starts or cancels the download for this position; the icon
                // then shows the downloading image either way.
                listener.onDownloadRequested(position);
                holderRef.downloadIcon.setImageResource(R.drawable.button_font_downloading);
            }
        });
        // Example: downloaded=false hides the icon; downloaded=true with the file present hides
        // it; downloaded=true with the file absent shows it.
        if (!fonts.get(position).isDownloaded()) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else {
            if (FontListParser.isFontAvailable(activity, fonts, position)) {
                holder.downloadIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
