/*
 * Lists images, videos or audio files from MediaStore so the user can pick one, optionally with a
 * resize percentage, and passes the choice to a WatermarkListener. onCreate loads matching files
 * into three parallel lists (names, paths, size labels) and turns them into MediaItem2 rows
 * through MediaFiles. It reverses those rows, whose source query was sorted oldest first, and
 * binds them to a MediaListAdapter that has this dialog as its select listener. A pick arrives in
 * this dialog's onWatermarkSelected, which stores the path, name and thumbnail. The OK button
 * checks those values and forwards them, with the resize ratio and callPosition, to the listener
 * given to setListener. The static fields are shared by every instance.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi2.R;

import java.util.ArrayList;
import java.util.Collections;

public class WatermarkDialog extends Dialog implements WatermarkListener {

    /**
     * Static, so it reflects whichever dialog ran onCreate last.
     */
    public static boolean hasImages = false;
    public static boolean active;
    public static String lastPath = "";
    String displayName = "";
    ListView fileList;
    WatermarkListener listener;
    ArrayList<String> fileNames = new ArrayList<String>();
    ArrayList<String> absolutePaths = new ArrayList<String>();
    ArrayList<MediaItem2> items;
    MediaListAdapter adapter;

    ArrayList<String> sizeLabels = new ArrayList<String>();
    /**
     * When 1 on KitKat or later, onCreate builds items through the variant that excludes the
     * placeholder entry.
     */
    public static int mode = 0;
    private Context context;
    private String imagePath;
    private boolean showResizing;

    /**
     * 1.0 means 100%; the seek bar sets it to progress divided by 100.
     */
    private double resizeRatio = 1.0d;
    /**
     * Not used here except to be passed back unchanged to the listener with the selection.
     */
    private int callPosition;
    private String fileName;
    private boolean isVideo;
    private boolean isAudio;
    private Drawable thumbnail;
    TextView resizingRatioText;
    SeekBar resizingSeekBar;

    /**
     * The OK button forwards a confirmed selection to this listener.
     */
    public void setListener(WatermarkListener listener) {
        Logger.logDebug(Logger.getMethodName2());

        this.listener = listener;

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * showResizing controls whether the size controls appear; isAudio takes precedence over
     * isVideo when choosing the media table.
     */
    public WatermarkDialog(Context context, int theme, boolean showResizing, int callPosition, boolean isVideo, boolean isAudio) {
        super(context, theme);
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "callPosition:%d, video:%s, audio:%s", new Object[]{callPosition, isVideo ? "true" : "false", isAudio ? "true" : "false"});
        this.context = context;
        this.showResizing = showResizing;
        this.callPosition = callPosition;
        this.isVideo = isVideo;
        this.isAudio = isAudio;

        Logger.logError(Logger.getMethodName2());
    }

    public void setImagePath(String imagePath) {
        Logger.logDebug(Logger.getMethodName2());

        this.imagePath = imagePath;

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Must be called before the dialog is first shown, because onCreate sets the label and seek
     * bar from it. Example: 0.75 shows 75% with progress 75.
     */
    public void setResizeRatio(double resizeRatio) {
        Logger.logDebug(Logger.getMethodName2());

        this.resizeRatio = resizeRatio;

        Logger.logError(Logger.getMethodName2());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watermark_dialog);

        Logger.logDebug(Logger.getMethodName2());

        // Fills the three parallel field lists in step, so index i names the same file in each.
        loadImages(fileNames, absolutePaths, sizeLabels);
        if (fileNames != null && fileNames.size() > 0) {
            hasImages = true;
        } else {
            // With no files found, one placeholder entry is added to each list so they stay the
            // same length and the list shows a single row.
            fileNames.add("image_not_found");
            absolutePaths.add("image_not_found");
            sizeLabels.add("");
            hasImages = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mode == 1) {
            items = MediaFiles.buildMediaItemsExcluding(context, fileNames, absolutePaths, sizeLabels, "image_not_found");
        } else {
            items = MediaFiles.buildMediaItems(context, fileNames, absolutePaths, sizeLabels, false, hasImages);
        }
        // Reverses the built rows, whose source query was sorted oldest first.
        Collections.reverse(items);
        // After the reverse, a row built from the placeholder entries is appended when no files
        // were found.
        if (hasImages == false) {
            items.add(new MediaItem2(0, fileNames.get(0), absolutePaths.get(0), sizeLabels.get(0)));
        }

        adapter = new MediaListAdapter(context, R.layout.watermark_dialog_item, items, isVideo, isAudio);
        fileList = (ListView) findViewById(R.id.filelist);
        // Highlights the tapped row by giving every item the same background color, giving the
        // tapped one a different color, and redrawing the list.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("bmw", "onItemClick");

                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getItems().get(i).backgroundColor = Color.parseColor("#f31b1b1b");
                }
                adapter.getItems().get(position).backgroundColor = Color.parseColor("#cccba2a9");
                adapter.notifyDataSetChanged();
            }
        });

        fileList.setAdapter(adapter);
        // The adapter reports picks to this dialog's onWatermarkSelected, not straight to the
        // outside listener.
        adapter.setOnItemSelectListener(this);

        resizingRatioText = (TextView) findViewById(R.id.textviewWatermarkImgResizingRatio);
        resizingSeekBar = (SeekBar) findViewById(R.id.seekBarWatermarkImgResizingControl);
        // Example: resizeRatio 0.5 gives a label ending in 50% and seek bar progress 50.
        resizingRatioText.setText(context.getString(R.string.size) + " : " + (int) (resizeRatio * 100) + "%");
        resizingSeekBar.setProgress((int) (resizeRatio * 100));
        resizingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Progress 0 gives a ratio of 0.0, which the OK button rejects with a toast.
                resizeRatio = (double) progresValue / 100d;
                resizingRatioText.setText(context.getString(R.string.size) + " : " + progresValue + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((TextView) findViewById(R.id.watermark_dialog_ok_btn)).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: a file must have been picked, the ratio must be
                // non-zero and, for audio, the track info must be valid. Only then is the listener
                // called and the dialog closed; otherwise a toast appears and the dialog stays
                // open.
                if (imagePath != null) {
                    if (resizeRatio != 0.0d) {
                        if (isAudio) {
                            if (AppUtils.readAudioTrackInfo(imagePath).isValid()) {
                                listener.onWatermarkSelected(imagePath, fileName, resizeRatio, callPosition, thumbnail);
                                dismiss();
                            } else {
                                Toast.makeText(context, context.getString(R.string.not_support_audio_format), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            listener.onWatermarkSelected(imagePath, fileName, resizeRatio, callPosition, thumbnail);
                            dismiss();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.not_available_size), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.please_select_your_image), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((TextView) findViewById(R.id.watermark_dialog_cancel_btn)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((LinearLayout) findViewById(R.id.linearLayoutResizing)).setVisibility(showResizing ? View.VISIBLE : View.GONE);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Queries the audio table when isAudio is set, otherwise the video table when isVideo is set,
     * otherwise the image table, with rows ordered oldest first by DATE_ADDED.
     */
    private void loadImages(ArrayList<String> fileNames, ArrayList<String> absolutePaths, ArrayList<String> sizeLabels) {
        Logger.logDebug(Logger.getMethodName2());

        Uri mediaUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (isAudio) {
            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // These column names are the shared MediaColumns names, so the same array also serves the
        // video and audio tables.
        String[] cols = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        };

        // Audio has no width or height, so only path and name are requested.
        if (isAudio) {
            cols = new String[]{
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME
            };
        }

        Cursor photoCursor = context.getContentResolver().query(mediaUri, cols, null, null, MediaStore.Images.Media.DATE_ADDED + " asc");
        if (photoCursor != null) {
            int indexData = photoCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int indexDisplayName = photoCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);

            // For audio, both indices fall back to 0; the values read from them are not used in
            // audio rows.
            int indexWidth = isAudio ? 0 : photoCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
            int indexHeight = isAudio ? 0 : photoCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
            int distinctKey = 0;


            while (photoCursor.moveToNext()) {
                String absolutePathOfImage = photoCursor.getString(indexData);
                // Rows without a path or display name are skipped and added to none of the lists.
                if (absolutePathOfImage == null) {
                    continue;
                }

                String nameOfFile = photoCursor.getString(indexDisplayName);
                if (nameOfFile == null) {
                    continue;
                }
                int widthData = photoCursor.getInt(indexWidth);
                int heightData = photoCursor.getInt(indexHeight);

                distinctKey = absolutePathOfImage.lastIndexOf(nameOfFile);
                if (distinctKey < 0) {
                    distinctKey = nameOfFile.length();
                }
                distinctKey = 0;

                // Example: a 1920 by 1080 image gets the label (1920x1080); audio rows get an
                // empty label.
                if (TextUtils.isEmpty(absolutePathOfImage) == false) {
                    if (isAudio) {
                        fileNames.add(nameOfFile);
                        absolutePaths.add(absolutePathOfImage);
                        sizeLabels.add("");
                    } else {
                        fileNames.add(nameOfFile);
                        absolutePaths.add(absolutePathOfImage);
                        sizeLabels.add("(" + widthData + "x" + heightData + ")");
                    }
                    Logger.logDebugFormat(Logger.getMethodName2(), "nameOfFile:%s, absolutePathOfImage:%s", new Object[]{nameOfFile, absolutePathOfImage});
                } else {
                    Log.d("bmw", "getPathOfAllImages isEmpty: " + absolutePathOfImage);
                }
            }
            // Closed only after every row has been read; the lists are left unchanged when the
            // query returns no cursor.
            photoCursor.close();
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Only the path, name and thumbnail are kept. The ratio and callPosition arguments are ignored
     * in favor of the dialog's own fields.
     */
    @Override
    public void onWatermarkSelected(String imagePath, String selectedFileName, double resizeRatio, int callPosition, Drawable thumbnail) {
        Logger.logDebug("WatermarkDialog " + Logger.getMethodName2());

        this.imagePath = imagePath;
        this.fileName = selectedFileName;
        this.thumbnail = thumbnail;

        // Redraws the list so the adapter can show the new selection.
        adapter.notifyDataSetChanged();

        Logger.logDebugFormat(Logger.getMethodName2(), "imgAbsolutePath:%s", new Object[]{imagePath});
        Logger.logDebugFormat(Logger.getMethodName2(), "selectedFileName:%s", new Object[]{selectedFileName});
        Logger.logDebugFormat(Logger.getMethodName2(), "thumbnail:" + thumbnail, new Object[0]);
        Logger.logDebugFormat(Logger.getMethodName2(), "video:%s, audio:%s", new Object[]{isVideo ? "true" : "false", isAudio ? "true" : "false"});
        // An unreadable audio file is reported right away but stays selected; the OK button checks
        // it again before forwarding.
        if (isAudio) {
            if (AppUtils.readAudioTrackInfo(imagePath).isValid() == false) {
                Toast.makeText(context, context.getString(R.string.not_support_audio_format), Toast.LENGTH_LONG).show();
            }
        }

        Logger.logError("WatermarkDialog " + Logger.getMethodName2());
    }
}
