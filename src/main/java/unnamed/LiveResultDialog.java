/*
 * Shows a summary after a live session. Callers fill the setters before the dialog is first shown,
 * because onCreate reads those fields once to bind the views; null likes or duration leave the
 * view as laid out, while null dislikes or view count hide the whole row. The share button sends
 * shareSubject and shareText as plain text through a chooser. Exit and back both close the dialog
 * and then call the controller's onCancel. When LiveSession.recordingEnabled is set, the
 * statistics and CSV buttons appear only if selectedIndex equals STATUS_ACTIVE; otherwise they are
 * removed from the layout.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dradalia.camerafi.file_list.FileListActivity;
import com.dradalia.camerafi2.R;

import java.math.BigInteger;
import java.util.ArrayList;

public class LiveResultDialog extends Dialog implements View.OnClickListener{
    private LinearLayout shareButtonLayout;
    private ImageView exitButton,statisticsButton, csvListButton;
    private TextView titleView, likesView, dislikesView, durationView, dataView, viewCountView;
    private ImageView thumbnailView;
    private TableLayout resultTable;
    private TableRow dislikeRow, durationRow,viewCountRow;
    private Refreshable controller;
    private PositionSelectionListener resultListener;

    /**
     * Compared against selectedIndex in onCreate; only STATUS_ACTIVE makes the statistics and CSV
     * buttons visible.
     */
    public static int STATUS_NONE= 0;
    public static int STATUS_ACTIVE = 1;

    private Context context;
    private String shareText;
    private String shareSubject;
    private String duration;
    private String thumbnailUrl;
    /**
     * onCreate adds the first two entries, so a non-null list needs at least two elements.
     */
    private ArrayList<Long> dataSizes;
    private BigInteger likes;
    private BigInteger dislikes;
    private BigInteger viewCount;
    private AppConfig settings;
    /**
     * Starts at -1, which matches neither status, so the recording buttons stay hidden unless
     * setSelectedIndex is called before the dialog is shown.
     */
    public int selectedIndex= -1;

    public interface PositionSelectionListener {
        void onPositionSelected(int index);
    }


    public LiveResultDialog(Context context, int theme, Refreshable controller) {
        super(context, theme);
        this.context = context;
        this.controller = controller;
    }

    public void setShareText(String shareText) {
        this.shareText=  shareText;
    }

    public void setShareSubject(String shareSubject) {
        this.shareSubject = shareSubject;
    }

    public void setDataSizes(ArrayList<Long> dataSizes) {
        this.dataSizes = dataSizes;
    }

    public void setLikes(BigInteger likes) {
        this.likes = likes;
    }

    public void setDislikes(BigInteger dislikes) {
        this.dislikes = dislikes;
    }

    public void setViewCount(BigInteger viewCount) { this.viewCount = viewCount; }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_result_dialog);

        exitButton = (ImageView) findViewById(R.id.liveResultExitBtn);
        exitButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.liveResultTitle);

        thumbnailView = (ImageView) findViewById(R.id.liveResultThumbnail);
        resultTable = (TableLayout) findViewById(R.id.liveResultTableLayout);

        likesView = (TextView) findViewById(R.id.liveResultTextLikes);

        dislikesView = (TextView) findViewById(R.id.liveResultTextDislikes);
        dislikeRow = (TableRow) findViewById(R.id.live_result_dislike_lay);

        durationView = (TextView) findViewById(R.id.liveResultTextDuration);
        durationRow = (TableRow) findViewById(R.id.live_result_duration_lay);

        dataView = (TextView) findViewById(R.id.liveResultTextData);

        viewCountView = (TextView) findViewById(R.id.liveResultTextViewCount);
        viewCountRow = (TableRow) findViewById(R.id.live_result_viewCount_lay);

        shareButtonLayout = (LinearLayout) findViewById(R.id.shareTextBtnLayout);
        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mShareIntent = new Intent(Intent.ACTION_SEND);
                mShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                mShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                mShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                mShareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.title));
                mShareIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(mShareIntent, context.getString(R.string.share)));
            }
        });

        // Started before the text fields are filled; it is handed the thumbnail view and the
        // result table along with thumbnailUrl.
        new ImageLoadTask(context, thumbnailView, resultTable).execute(thumbnailUrl);
        if(shareSubject != null)
            titleView.setText((CharSequence) shareSubject);
        if(likes != null)
            likesView.setText(likes.toString());
        if(dislikes != null)
            dislikesView.setText(dislikes.toString());
        else {
            dislikeRow.setVisibility(View.GONE);
        }
        if(viewCount != null)   viewCountView.setText(viewCount.toString());
        else viewCountRow.setVisibility(View.GONE);

        if(duration != null)
            durationView.setText(duration);
        if(dataSizes != null) {
            // Decimal units with integer division: 2,500,000 bytes gives 2500000 / 1000000 = 2 and
            // shows "2MB", while 999 shows "999Byte". A negative sum matches no branch and leaves
            // the view unchanged.
            long dataSize = dataSizes.get(0) + dataSizes.get(1);
            if (dataSize >= 0 && dataSize < 1000) {
                dataView.setText( dataSize + "Byte");
            } else if (dataSize >= 1000 && dataSize < 1000 * 1000) {
                long dps = (long) dataSize / 1000L;
                dataView.setText( dps + "KB");
            } else if (dataSize >= 1000 * 1000 && dataSize < 1000 * 1000 * 1000) {
                long dps = (long) dataSize / 1000000L;
                dataView.setText( dps + "MB");
            } else if (dataSize >= 1000 * 1000 * 1000) {
                long dps = (long) dataSize / (1000000000L);
                dataView.setText( dps + "GB");
            }
        }
        statisticsButton = (ImageView)findViewById(R.id.iView_statistics);
        csvListButton = (ImageView)findViewById(R.id.iView_csvlist);
        // Both start invisible, keeping their space, and are then shown, kept invisible, or set
        // GONE below.
        statisticsButton.setVisibility(View.INVISIBLE);
        csvListButton.setVisibility(View.INVISIBLE);
        if (LiveSession.recordingEnabled) {
            statisticsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes selectedIndex to the listener given through setResultListener, which
                    // must be set before this button is tapped.
                    resultListener.onPositionSelected(selectedIndex);
                }
            });
            if (getSelectedIndex() == STATUS_ACTIVE) {
                statisticsButton.setVisibility(View.VISIBLE);
            }
            else {
                statisticsButton.setVisibility(View.INVISIBLE);
            }
            csvListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database instance is fetched before its static csvDirPath is given to
                    // FileListActivity as the folder to list.
                    StatsDatabase.getInstance(context, 1);
                    FileListActivity.setFolder(StatsDatabase.csvDirPath);
                    Intent intent = new Intent(context, FileListActivity.class);
                    context.startActivity(intent);
                }
            });
            if (getSelectedIndex() == STATUS_ACTIVE) {
                csvListButton.setVisibility(View.VISIBLE);
            }
            else {
                csvListButton.setVisibility(View.INVISIBLE);
            }
        }else{
            statisticsButton.setVisibility(View.GONE);
            csvListButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exit button is registered with this listener; other ids fall through the switch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.liveResultExitBtn:
                // Closes first, then lets the controller react to the cancellation.
                dismiss();
                controller.onCancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling closes the dialog before the controller is notified, the same
        // order the exit button uses.
        controller.onCancel();
    }

    public void setResultListener(PositionSelectionListener listener) {
        this.resultListener = listener;
    }
    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
