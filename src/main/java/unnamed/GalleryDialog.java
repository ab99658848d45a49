/*
 * Shows a grid of device images or videos, read from MediaStore and limited to files of at most
 * maxFileSize bytes. Files are listed newest first, after a pinned first item that carries a
 * file-size-limit overlay chosen by platform and language. The adapter reports taps through
 * onFileSelected, which stores the choice. Done passes the stored choice to the listener and
 * closes; Back only closes. Before show, callers may set a listener and a preselected grid
 * position.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dradalia.camerafi2.R;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryDialog extends Dialog implements GallerySelectListener {
	private Context context;
	private GallerySelectListener listener;

	private GridView gridView;
	private ArrayList<MediaItem2> items;
	private GalleryAdapter adapter;

    private RelativeLayout backButton;

    private RelativeLayout doneButton;

	private ArrayList<String> fileNames;
	private ArrayList<String> filePaths;
	private ArrayList<String> fileResolutions;

	private boolean hasImages;

	/**
	 * Grid index counted after the pinned item is added, so 0 is the pinned item. -1 means nothing
	 * is selected.
	 */
	private int selectedPosition;
	private boolean isVideo;

	private String selectedName;
	private String selectedPath;

	private AppConfig settings;

	private int selectionMode;

	/**
	 * Limit is inclusive: a size of exactly 2,000,000 is kept, and 2,000,001 is skipped.
	 */
	public static int maxFileSize = 2000000;

	public void setListener(GallerySelectListener listener) {
		this.listener = listener;
	}

	public GalleryDialog(Context context, int themeResId, int selectionMode, boolean isVideo, AppConfig settings) {
		super(context, themeResId);

		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();
		fileResolutions = new ArrayList<String>();

		hasImages = false;
		selectedPosition = -1;

		this.context = context;
		this.selectionMode = selectionMode;
		this.isVideo = isVideo;
		this.settings = settings;
	}

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gallery);

		queryMedia(fileNames, filePaths, fileResolutions);

		if (fileNames != null && fileNames.size() > 0) {
			hasImages = true;
		} else {
			fileNames.add("image_not_found");
			filePaths.add("image_not_found");
			fileResolutions.add("");

			hasImages = false;
		}

		// On KitKat and later, when WatermarkDialog.mode is 1, items are built without the
		// "image_not_found" entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && WatermarkDialog.mode == 1) {
			items = MediaFiles.buildMediaItemsExcluding(context, fileNames, filePaths, fileResolutions, "image_not_found");
		} else {
			items = MediaFiles.buildMediaItems(context, fileNames, filePaths, fileResolutions, false, hasImages);
		}

		// The query sorts by date_added ascending, so reversing puts the newest file first.
		Collections.reverse(items);

		if (!hasImages) {
			MediaItem2 newItem = new MediaItem2(0L, fileNames.get(0), filePaths.get(0), fileResolutions.get(0));

			items.add(newItem);
		}

		// Built from the first list entry: the oldest file, or the placeholder when there is no
		// media. It is marked pinned and inserted at index 0.
		MediaItem2 blankItem = new MediaItem2(0L, fileNames.get(0), filePaths.get(0), fileResolutions.get(0));

		blankItem.pinned = true;

		String language = AppUtils.getLanguage(context);

		// The overlay depends on the platform flag and on whether the language is "ko". With
		// neither platform flag set and simple mode off, the pinned item gets no overlay.
		if (settings.isGoogle()) {
			if (language.equals("ko")) {
				blankItem.overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_size_limit_y_kr);
			} else {
				blankItem.overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_size_limit_y_en);
			}
		} else if (settings.isFacebook2()) {
			if (language.equals("ko")) {
				blankItem.overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_size_limit_f_kr);
			} else {
				blankItem.overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_size_limit_f_en);
			}
		} else {
			if (AppConfig.simpleMode) {
				if (language.equals("ko")) {
					blankItem.overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_size_limit_f_kr);
				} else {
					blankItem.overlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_size_limit_f_en);
				}
			}
		}

		items.add(0, blankItem);

		if (selectedPosition >= 0) {
			// Applied after the pinned item is inserted, so selectedPosition must index the final
			// list.
			items.get(selectedPosition).backgroundColor = Color.parseColor("#aa000000");
		}

		adapter = new GalleryAdapter(context, items, false);
		adapter.setSelectionListener(this);
		adapter.setSelectedPosition(selectedPosition);

        backButton = (RelativeLayout) findViewById(R.id.actionBarBackBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        doneButton = (RelativeLayout) findViewById(R.id.actionBarDoneBtn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the last values stored by onFileSelected. They stay null if nothing
                    // was tapped.
                    listener.onFileSelected(selectedPath, selectedName, selectedPosition);
                }

                dismiss();
            }
        });

		gridView = (GridView) findViewById(R.id.gallery_dialog_gridView);
		gridView.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	private void queryMedia(ArrayList<String> fileNames, ArrayList<String> filePaths, ArrayList<String> fileResolutions) {
		Uri adaptedUri = (!isVideo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

		// The _size column holds bytes, which is what the maxFileSize check compares against.
		String[] projection = new String[] { "_data", "_display_name", "width", "height", "_size" };
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(adaptedUri, projection, null, null, "date_added asc");
		int columnIndexData = cursor.getColumnIndexOrThrow("_data");
		int columnIndexName = cursor.getColumnIndexOrThrow("_display_name");
		int columnIndexWidth = cursor.getColumnIndexOrThrow("width");
		int columnIndexHeight = cursor.getColumnIndexOrThrow("height");
		int columnIndexSize = cursor.getColumnIndexOrThrow("_size");

		while (cursor.moveToNext()) {
			String path = cursor.getString(columnIndexData);

			// Rows missing a path or a display name are skipped, so the three output lists stay
			// the same length.
			if (path == null) {
				continue;
			}

			String name = cursor.getString(columnIndexName);

			if (name == null) {
				continue;
			}

			int width = cursor.getInt(columnIndexWidth);
			int height = cursor.getInt(columnIndexHeight);
			int size = cursor.getInt(columnIndexSize);
			int dotPosition = path.lastIndexOf(name);

			if (dotPosition < 0) {
				name.length();
			}

			// Oversized files are dropped here, before any entry is added.
			if (TextUtils.isEmpty(path) || size > maxFileSize) {
				continue;
			}

			fileNames.add(name);
			filePaths.add(path);
			// Stored as text such as "(1920x1080)".
			fileResolutions.add("(" + width + "x" + height + ")");
		}

		cursor.close();
	}

	@Override
	public void onFileSelected(String selectedFilePath, String selectedFileName, int selectedPosition) {
		Logger.logDebug(Logger.getMethodName2());
		Logger.logDebugFormat(Logger.getMethodName2(), "selectedFilePath:%s, selectedFileName:%s, selectedPosition:%d", selectedFilePath, selectedFileName,
				selectedPosition);

		// These values are stored so that the Done button can forward them later.
		this.selectedPath = selectedFilePath;
		this.selectedName = selectedFileName;
		this.selectedPosition = selectedPosition;

        // A negative position is passed to the listener at once, without waiting for Done and
        // without closing the dialog.
        if (selectedPosition < 0) {
            if (listener != null) {
                listener.onFileSelected(selectedFilePath, selectedFileName, selectedPosition);
            }
        }

		Logger.logError(Logger.getMethodName2());
	}
}
