/*
 * Lets the user lay out a poll before it starts. On creation it resets the shared statistics
 * object held in MainActivity.themePoll, sets its region to the camera preview size, and clones it
 * into faceState. Every later edit goes to that clone: the slot count, the image for each slot,
 * the background and the icon set chosen in the spinner. After each edit, refreshPreview renders
 * the clone into the preview image and layoutFaces moves the per-slot picker buttons. The OK
 * button installs the clone back into themePoll with setStats, marks the poll running and shows a
 * toast about which audio sources are active.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.shop.ShopActivity;
import com.dradalia.camerafi2.ui.layout.ThemeLayout;

public class CustomVoteDialog extends Dialog implements android.view.View.OnClickListener, WatermarkListener {
	private Context context;
	private MainActivity activity;

	/**
	 * Working clone of the shared poll statistics. Edits reach MainActivity.themePoll only when OK
	 * calls setStats.
	 */
	private BarBoard faceState;

	private ImageView previewImage;
	private ImageView okButton;
	private ImageView sizeUpButton;
	private ImageView sizeDownButton;
	private ImageView backgroundButton;
	private Spinner shapeSpinner;

	public CustomVoteDialog(Context context, int themeId) {
		super(context, themeId);

		this.context = context;
		activity = (MainActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_vote);

		Logger.logDebug(Logger.getMethodName2());

		try {
			if (AppConfig.liveEnabled) {
				// Background mode is 1 while a live stream, a screen recording or a USB camera is
				// active, and 0 otherwise.
				int bgMode = MainActivity.liveActive || MainActivity.screenRecording || MainActivity.usbCameraActive ? 1 : 0;
				MainActivity.themePoll.getStats().setAllValues(0L).setBackgroundMode(bgMode)
						.setRegion(new FaceRect(0, 0, activity.getWindowInfo2().getPreviewWidth(), activity.getWindowInfo2().getPreviewHeight()));
			} else {
				MainActivity.themePoll.getStats().setAllValues(0L)
						.setRegion(new FaceRect(0, 0, activity.getWindowInfo2().getPreviewWidth(), activity.getWindowInfo2().getPreviewHeight()));
			}

			// Cloned after the reset, so the dialog starts from zeroed values and a preview-sized
			// region.
			faceState = (BarBoard) MainActivity.themePoll.getStats().clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initialize graphic objects
		previewImage = (ImageView) findViewById(R.id.imageViewPreview);

		okButton = (ImageView) findViewById(R.id.custom_text_ok_btn);
		okButton.setOnClickListener(this);

		sizeUpButton = (ImageView) findViewById(R.id.imageViewFaceSizeUp);
		sizeUpButton.setOnClickListener(this);

		sizeDownButton = (ImageView) findViewById(R.id.imageViewFaceSizeDown);
		sizeDownButton.setOnClickListener(this);

		backgroundButton = (ImageView) findViewById(R.id.imageViewSelectBackground);
		backgroundButton.setOnClickListener(this);

		// Shape names for spinner
		String[] shapeNames = new String[] { context.getString(R.string.circle), context.getString(R.string.square),
				context.getString(R.string.not_used) };

		shapeSpinner = (Spinner) findViewById(R.id.spinnerShape);
		shapeSpinner.setAdapter(new FontArrayAdapter(context, R.layout.spinner_item2, shapeNames, false));
		shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onShapeSelected(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// refreshPreview and layoutFaces need faceState, so they must run after the clone above.
		// They also need the views found above.
		refreshPreview();
		layoutFaces();

		// The background picker appears only when live support is off.
		backgroundButton.setVisibility(!AppConfig.liveEnabled ? View.VISIBLE : View.GONE);

		Logger.logError(Logger.getMethodName2());
	}

	@Override
	public void onClick(View v) {
		Logger.logDebug(Logger.getMethodName2());

		// The six slot buttons map to call positions 2 to 7, and the background button maps to 1.
		// onWatermarkSelected subtracts 2 to get slot indexes 0 to 5.
		switch (v.getId()) {
		case R.id.custom_text_ok_btn:
			MainActivity.themePoll.setRunning(true);
			MainActivity.themePoll.setStats(faceState);

			activity.runActionOnUi(10, false);

			Drawable overIcon = ContextCompat.getDrawable(context, R.drawable.vote);
			activity.mainLayout.getDrawerRight().updateThemeButton(ThemeLayout.pollLabel, overIcon);

			CustomVoteDialog.this.dismiss();

			boolean isSwitchOnFirst = activity.mainLayout.getDrawerLeft().isSourceActive(AudioLabels.MICROPHONE);
			boolean isSwitchOnSecond = activity.mainLayout.getDrawerLeft().isSourceActive(AudioLabels.LINK_IN);
			boolean isSwitchOnOther = activity.mainLayout.getDrawerLeft().isSourceActive(AudioLabels.AUDIO_SOURCE);
			Logger.logDebugFormat(Logger.getMethodName2(), "isSwitchOnOther:" + isSwitchOnOther);

			if (isSwitchOnFirst || isSwitchOnSecond || isSwitchOnOther) {
				// Names the first active source, checked in the order microphone, link-in, other.
				// The "on1" suffix is used only when the microphone is active. For example, with
				// only link-in on, the toast is LINK_IN followed by audio_status_on2.
				String message = String.format("%s%s", isSwitchOnFirst ? AudioLabels.MICROPHONE : isSwitchOnSecond ? AudioLabels.LINK_IN : AudioLabels.AUDIO_SOURCE,
						activity.getResources().getString(isSwitchOnFirst ? R.string.audio_status_on1 : R.string.audio_status_on2));

				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			} else {
				// No source is active, so the toast reports the general audio source as off.
				String message = String.format("%s%s", AudioLabels.AUDIO_SOURCE, activity.getResources().getString(R.string.audio_status_off2));
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imageViewSelectFace1:
			selectFace(2);
			break;
		case R.id.imageViewSelectFace2:
			selectFace(3);
			break;
		case R.id.imageViewSelectFace3:
			selectFace(4);
			break;
		case R.id.imageViewSelectFace4:
			selectFace(5);
			break;
		case R.id.imageViewSelectFace5:
			selectFace(6);
			break;
		case R.id.imageViewSelectFace6:
			selectFace(7);
			break;
		case R.id.imageViewFaceSizeUp:
			adjustFaceSize(1);
			break;
		case R.id.imageViewFaceSizeDown:
			adjustFaceSize(-1);
			break;
		case R.id.imageViewSelectBackground:
			selectFace(1);
			break;
		default:
			break;
		}

		Logger.logError(Logger.getMethodName2());
	}

	private void adjustFaceSize(int gap) {
		Logger.logDebug(Logger.getMethodName2());

		int count = faceState.getCount();

		// When shrinking, the icons of the last slot (index count - 1) are cleared before it is
		// dropped. layoutFaces disables the down button at count 2, so this normally runs with
		// count above 2.
		if (gap == -1) {
			faceState.setCenterIcon(count - 1, null);
			faceState.setRightIcon(count - 1, null);
		}

		count += gap;
		// Clamps the count to the range 2 to slotCount. For example, count 2 with gap -1 gives 1,
		// which is raised back to 2.
		count = (count < 2 ? 2 : count > BarBoard.slotCount ? BarBoard.slotCount : count);
		faceState.setCount(count);

		refreshPreview();
		layoutFaces();

		Logger.logError(Logger.getMethodName2());
	}

	private void selectFace(int callPosition) {
		Logger.logDebug(Logger.getMethodName2());
		Logger.logDebugFormat(Logger.getMethodName2(), "callPosition:%d", callPosition);

		// Position 1 is the background. During a live stream or a recording it opens
		// PollBackgroundDialog on faceState; otherwise it opens the shop screen instead.
		if (callPosition == 1) {
			if (MainActivity.liveActive || MainActivity.screenRecording) {
				PollBackgroundDialog pollBackgroundDialog = new PollBackgroundDialog(context, android.R.style.Theme_Translucent_NoTitleBar, this, faceState);

				pollBackgroundDialog.show();
			} else {
				Intent intent = new Intent(context, ShopActivity.class);
				context.startActivity(intent);
			}
		} else {
			// Slot pickers open WatermarkDialog with the call position. The chosen file comes back
			// through onWatermarkSelected with the same position.
			WatermarkDialog watermarkDialog = new WatermarkDialog(context, android.R.style.Theme_Translucent_NoTitleBar, false, callPosition, false, false);

			watermarkDialog.setListener(this);
			watermarkDialog.show();
		}

		Logger.logError(Logger.getMethodName2());
	}

	@Override
	public void onWatermarkSelected(String selectedFilePath, String selectedFileName, double selectedFileResolution, int callPosition, Drawable dr) {
		Logger.logDebug(Logger.getMethodName2());

		Bitmap bitmap = BitmapFactory.decodeFile(selectedFilePath);
		// If the file cannot be decoded, the switch takes case 0 (the default), so nothing is
		// changed and the "unavailable" toast is shown.
		boolean cancel = (bitmap == null);

		switch (cancel ? 0 : callPosition) {
		case 1:
			faceState.setBackground(bitmap);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Each slot keeps two versions of the scaled image: a circular crop for the centre
			// icon and a square crop of a mutable ARGB_8888 copy for the right icon. Only a failed
			// circle crop cancels the change.
			bitmap = activity.scaleForDisplay(bitmap);

			Bitmap square = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap circle = BarBoard.cropCircle(bitmap);
			Bitmap faked = BarBoard.cropSquare(square);

			cancel = (circle == null);

			if (!cancel) {
				faceState.setCenterIcon(callPosition - 2, circle);
				faceState.setRightIcon(callPosition - 2, faked);
			}
			break;
		default:
			break;
		}

		if (cancel) {
			Toast.makeText(context, "This image is unavailable.", Toast.LENGTH_LONG).show();
		} else {
			// Only the preview is redrawn here. Button positions depend on the count, the regions
			// and the icon set, and none of them changed.
			refreshPreview();
		}

		Logger.logError(Logger.getMethodName2());
	}

	private void refreshPreview() {
		Logger.logDebug(Logger.getMethodName2());

		Bitmap preview = BarBoard.renderToBitmap(faceState);
		previewImage.setImageBitmap(preview);

		Logger.logError(Logger.getMethodName2());
	}

	private void layoutFaces() {
		Logger.logDebug(Logger.getMethodName2());

		// Button size is 174/1920 of the display preview width. For example, a width of 1920 gives
		// 174 px.
		final int imageSize = (DisplayConstants.previewWidth * 174) / 1920;

		int regionWidth = faceState.getRegion().width;
		int regionHeight = faceState.getRegion().height;

		// The preview box is 1608/1920 of the width and 90% of the height left after the status
		// bar. For example, 1920x1080 with a 60 px status bar gives 1608 x 918.
		int previewWidth = (DisplayConstants.previewWidth * 1608) / 1920;
		int previewHeight = ((DisplayConstants.previewHeight - activity.getWindowInfo2().getStatusBarHeight()) * 9) / 10;

		// Regions no taller than 0.65625 of their width are laid out as 16:9, others as 4:3
		boolean resizeToBaseRatio = !(regionHeight * 1.0 / regionWidth > 0.65625);
		// True when the box is wider than 16:9, so its height limits a 16:9 area. The leftover
		// width is then split into equal side gaps.
		boolean useWidthAsBase = previewWidth * 9 > previewHeight * 16;
		int widthGap, heightGap;

		if (resizeToBaseRatio) {
			if (useWidthAsBase) {
				widthGap = (previewWidth - previewHeight * 16 / 9) / 2;
				heightGap = 0;
			} else {
				widthGap = 0;
				// Worked example for 1608 x 918: 1608*9 = 14472 is not greater than 918*16 =
				// 14688. So heightGap = (918 - 1608*9/16)/2 = (918 - 904)/2 = 7, and widthGap is
				// 0.
				heightGap = (previewHeight - previewWidth * 9 / 16) / 2;
			}
		} else {
			// Taller regions fit a 4:3 area scaled to the box height, centred horizontally.
			widthGap = (previewWidth - previewHeight * 4 / 3) / 2;
			heightGap = 0;
		}

		com.dradalia.camerafi.vl.l(com.dradalia.camerafi.vl.getMethodName(), "previewWidth:%d, previewHeight:%d", previewWidth, previewHeight);
		com.dradalia.camerafi.vl.l(com.dradalia.camerafi.vl.getMethodName(), "widthGap:%d, heightGap:%d", widthGap, heightGap);

		RelativeLayout.LayoutParams backgroundLayout = (RelativeLayout.LayoutParams) backgroundButton.getLayoutParams();
		// The margins equal the gaps, so the background button sits on the edge of the fitted area
		// rather than on the edge of the dialog.
		backgroundLayout.leftMargin = widthGap;
		backgroundLayout.bottomMargin = heightGap;
		backgroundButton.setLayoutParams(backgroundLayout);

		int[] ids = new int[] { R.id.imageViewSelectFace1, R.id.imageViewSelectFace2, R.id.imageViewSelectFace3, R.id.imageViewSelectFace4,
				R.id.imageViewSelectFace5, R.id.imageViewSelectFace6 };

		// A button is shown only when all three hold: its index is below slotCount, it is below
		// the current count, and the icon set is not 2 (the set with built-in images). All other
		// buttons are hidden.
		for (int i = 0; i < ids.length; i++) {
			ImageView imageView = (ImageView) findViewById(ids[i]);

			if (i < BarBoard.slotCount) {
				if (i < faceState.getCount()) {
					if (faceState.getIconSet() != 2) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setOnClickListener(this);

						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

						FaceRect rect = faceState.getRegions().get(i);

						int leftPosition = rect.left;
						int topPosition = rect.top;

						if (resizeToBaseRatio) {
							if (useWidthAsBase) {
								// Region coordinates are scaled into the fitted area, then shifted
								// back by half the button size so the button is centred on the
								// point. Multiplying before dividing keeps integer precision.
								layout.leftMargin = leftPosition * previewHeight * 16 / 9 / regionWidth + widthGap - (imageSize / 2);
								layout.topMargin = topPosition * previewHeight / regionHeight + heightGap - (imageSize / 2);
							} else {
								// Example: with rect.left 960, regionWidth 1920, previewWidth 1608
								// and widthGap 0, the margin is 960*1608/1920 - 87 = 804 - 87 =
								// 717.
								layout.leftMargin = leftPosition * previewWidth / regionWidth + widthGap - (imageSize / 2);
								layout.topMargin = topPosition * previewWidth * 9 / 16 / regionHeight + heightGap - (imageSize / 2);
							}
						} else {
							layout.leftMargin = leftPosition * previewHeight * 4 / 3 / regionWidth + widthGap - (imageSize / 2);
							layout.topMargin = topPosition * previewHeight / regionHeight + heightGap - (imageSize / 2);
						}

						imageView.setLayoutParams(layout);
					} else {
						imageView.setVisibility(View.GONE);
					}
				} else {
					imageView.setVisibility(View.GONE);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		int faceCount = faceState.getCount();

		boolean isSizeUpAvailable = true;
		boolean isSizeDownAvailable = true;

		// Size buttons are disabled at the bounds that adjustFaceSize clamps to.
		if (faceCount == 2) {
			isSizeDownAvailable = false;
		} else if (faceCount == BarBoard.slotCount) {
			isSizeUpAvailable = false;
		}

		sizeUpButton.setEnabled(isSizeUpAvailable);
		sizeDownButton.setEnabled(isSizeDownAvailable);

		int iconSet = faceState.getIconSet();

		// Keeps the spinner in line with faceState, including the icon set reset at creation.
		shapeSpinner.setSelection(iconSet);

		Logger.logError(Logger.getMethodName2());
	}

	private void onShapeSelected(int iconSet) {
		// Icon set 2 uses two built-in images for slots 0 and 1. A resource entry of 0 leaves that
		// slot's icons null.
		if (iconSet == 2) {
			int[] resources = new int[] { R.drawable.vote_chicken, R.drawable.vote_pizza, 0, 0, 0, 0 };
			Bitmap[] centerIcons = new Bitmap[BarBoard.slotCount];
			Bitmap[] rightIcons = new Bitmap[BarBoard.slotCount];

			for (int i = 0; i < BarBoard.slotCount; i++) {
				if (resources[i] > 0) {
					centerIcons[i] = BarBoard.loadDrawable(context, resources[i]);
					// The square right icon is copied before the centre icon is replaced by its
					// circular crop.
					rightIcons[i] = centerIcons[i].copy(Bitmap.Config.ARGB_8888, true);
					centerIcons[i] = BarBoard.cropCircle(centerIcons[i]);
				}
			}

			faceState.setCenterIcons(centerIcons).setRightIcons(rightIcons);
		}

		faceState.setIconSet(iconSet);

		refreshPreview();
		layoutFaces();
	}
}
