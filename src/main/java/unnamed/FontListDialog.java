/*
 * Shows a list of fonts parsed by FontListParser, passes the chosen font to the parent dialog and
 * downloads font files in the background. onCreate parses the list, using an empty list if parsing
 * fails, and builds a FontListAdapter. The adapter's listener hands selections to the parent
 * dialog, cast to FontSelectionHost, and sends download taps to toggleDownload. onCreate then
 * builds a FileDownloader that runs up to three jobs at a time. toggleDownload records a download
 * id for each list position in downloadIds, and FontDownloadCallback maps ids back to positions to
 * update that row's progress bar and refresh the list. The downloader is created in onCreate, so
 * toggleDownload can only work once that has run.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class FontListDialog extends Dialog {
    private final static String TAG = "Vtag";

    private Context context;
    private Dialog parentDialog;

    private ListView fontListView;
    public ArrayAdapter<FontItem> fontAdapter;

    /**
     * Stays null until onCreate, which then shares this list with the adapter.
     */
    List<FontItem> fonts = null;

    private FileDownloader downloader;
    private MainActivity mainActivity;
    /**
     * Maps a list position to the id of the download last enqueued for it; a new download at the
     * same position overwrites the entry.
     */
    private SparseIntArray downloadIds = new SparseIntArray();

    public FontListDialog(Context context, Dialog dlg, int theme) {
        super(context, theme);
        this.context = context;
        this.parentDialog = dlg;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_fontlist);

        try {
            // A parse failure of any of the three checked kinds only prints its stack trace and
            // leaves fonts null.
            fonts = FontListParser.parseFontList(context);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // The empty fallback lets the adapter and the listeners run against a list instead of
        // null.
        if (fonts == null) {
            fonts = new ArrayList<FontItem>();
        }

        FontListAdapter.FontActionListener listener = new FontListAdapter.FontActionListener() {
            @Override
            public void onFontSelected(int position, boolean close) {
                // Only a closing selection does anything; the adapter always passes true. The
                // parent dialog must implement FontSelectionHost for the cast to succeed.
                if (close) {
                    ((FontSelectionHost) parentDialog).setSelectedFont(fonts, position);
                    dismiss();
                }
            }

            @Override
            public void onDownloadRequested(int position) {
                toggleDownload(position);
            }
        };

        fontAdapter = new FontListAdapter(mainActivity, parentDialog, fonts, listener);

        fontListView = (ListView) findViewById(R.id.fontListView);
        fontListView.setAdapter(fontAdapter);

        NetworkClient singleInstance = new NetworkClient.Builder().build();

        // At most three downloads run at once, and downloader messages are logged at debug level.
        downloader = new FileDownloader.Builder().context(mainActivity).client(DownloadClient.from(singleInstance)).maxConcurrent(3).logger(new DownloadLogger() {
            @Override
            public void log(String str) {
                Log.d("TAG", str);
            }
        }).build();
    }

    // Starts the download of the font at the position, or cancels it if it is already running
    public void toggleDownload(int position) {
        String fontDir = FontListParser.getFontDirectory(context);

        String downloadUrl = fonts.get(position).getDownloadUrl();
        // Fonts without a download URL are ignored.
        if (!downloadUrl.contentEquals("")) {
            // -1 is the default when this position has never been enqueued.
            int downloadId = downloadIds.get(position, -1);
            // A second tap on a row whose download is still running cancels it instead of starting
            // another.
            if (downloader.isRunning(downloadId)) {
                downloader.cancel(downloadId);
            } else {
                // Connect timeout 3 s, read timeout 1 s, one retry, high priority, with the file
                // saved into the font directory from FontListParser.
                DownloadRequest request = new DownloadRequest.Builder()
                        .url(downloadUrl)
                        .callback(new FontDownloadCallback())
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .readTimeout(1, TimeUnit.SECONDS)
                        .priority(DownloadPriority.HIGH)
                        .retryCount(1)
                        .destination(fontDir)
                        .build();

                int id = downloader.enqueue(request);
                // Recording the id lets the next tap on this row find and cancel the job.
                downloadIds.put(position, id);
            }
        }
    }

    /**
     * Linear reverse lookup over downloadIds. Example: with {2→7, 5→9}, id 9 gives position 5.
     * When no entry matches, the result is 0, the first row.
     */
    private int findPositionByDownloadId(int downloadId) {
        int position = 0;
        for (int i = 0; i < downloadIds.size(); i++) {
            if (downloadIds.valueAt(i) == downloadId) {
                position = downloadIds.keyAt(i);
                break;
            }
        }
        return position;
    }

    /**
     * A visible row is returned as its ListView child. Otherwise the adapter builds a detached
     * row, so changes made to it never reach the screen. Example: first visible 4 and 6 children
     * give last 9, so index 7 returns child 3.
     */
    public View getVisibleView(int index, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (index < firstListItemPosition || index > lastListItemPosition) {
            return listView.getAdapter().getView(index, null, listView);

        } else {
            final int childIndex = index - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    class FontDownloadCallback extends DownloadCallback {
        /**
         * Set in onStart; onProgress measures elapsed time from it.
         */
        private long startTimeMillis = 0;
        /**
         * Byte count reported by the previous progress callback.
         */
        private long lastBytes = 0;

        private FontDownloadCallback() {
        }

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.d("Vtag", "start download: " + downloadId);
            Log.d("Vtag", "totalBytes: " + totalBytes);
            startTimeMillis = System.currentTimeMillis();
        }

        @Override
        public void onRetry(int downloadId) {
            Log.d("Vtag", "retry downloadId: " + downloadId);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onProgress(int downloadId, long downloadedBytes, long totalBytes) {
            // Percentage of the total. Example: 512 of 2048 bytes gives 25. A finished download is
            // reset to 0 so the bar empties.
            int progress = (int) (downloadedBytes * 100f / totalBytes);

            if (progress == 100) {
                progress = 0;
            }

            final long nowTimeMillis = System.currentTimeMillis();

            Log.d("Vtag", "progress: " + progress);

            // Bytes since the last callback, times 1000, over the milliseconds since start plus
            // one, in KiB. Example: 51200 bytes over 1000 ms gives 51200000/1001 = 51148, and
            // 51148/1024 = 49.
            int speedKb = (int) ((downloadedBytes - lastBytes) * 1000L / (int) (nowTimeMillis - startTimeMillis + 1L)) / 1024;

            lastBytes = downloadedBytes;

            int position = findPositionByDownloadId(downloadId);

            // The position comes from the download id, because the callback does not carry the
            // row.
            View view = getVisibleView(position, fontListView);

            ProgressBar progressBar = ((ProgressBar) view.findViewById(R.id.progressBar_Download));
            progressBar.setProgress(progress);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            Log.d("Vtag", "success: " + downloadId + " size: " + new File(filePath).length());
            // The adapter runs getView again, so availability and icon visibility are rechecked
            // now that the file exists.
            fontAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int downloadId, int errorCode, String errorMessage) {
            Log.d("Vtag", "fail: " + downloadId + " " + errorCode + " " + errorMessage);
        }
    }
}
