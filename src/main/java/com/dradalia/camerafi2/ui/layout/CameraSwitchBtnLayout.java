/*
 * Shows up to three camera buttons (rear 1, front and rear 2), highlights the selected one and
 * reports a new choice through OnCameraSelectedListener. Ids are 0 for rear 1, 1 for front and 2
 * for rear 2. setCamera must be called first: it sets the starting id and the listener, and clicks
 * do nothing until then. A click on a button whose id differs from the current one calls the
 * listener, then redraws the buttons with the new id.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradalia.camerafi2.R;

public class CameraSwitchBtnLayout extends LinearLayout implements View.OnClickListener {
    protected Context context = null;
    private ImageView rearCamera1Image, rearCamera2Image, frontCameraImage;
    /**
     * Current selection; it starts at 0 and changes only through setCameraImage.
     */
    private int cameraId;
    private OnCameraSelectedListener listener;

    public CameraSwitchBtnLayout(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public CameraSwitchBtnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);

    }

    public CameraSwitchBtnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);

    }

    /**
     * 카메라 변경 버튼 초기화
     *
     * @param context Context
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_camera_switch_btn, this, true);
        rearCamera1Image = (ImageView) findViewById(R.id.layout_camera_switch_rear1);
        rearCamera2Image = (ImageView) findViewById(R.id.layout_camera_switch_rear2);
        frontCameraImage = (ImageView) findViewById(R.id.layout_camera_switch_front);

        rearCamera1Image.setOnClickListener(this);
        rearCamera2Image.setOnClickListener(this);
        frontCameraImage.setOnClickListener(this);
    }

    /**
     * 카메라 변경 버튼 리스너 등록 이미지 변경
     */
    public void setCamera(int cameraId, OnCameraSelectedListener listener) {
        // The second rear button shows only when the device reports three or more cameras. With
        // fewer, id 2 can still arrive through setCamera but never from a click.
        int cameraNums = Camera.getNumberOfCameras();
        if (cameraNums >= 3)
            rearCamera2Image.setVisibility(View.VISIBLE);
        else
            rearCamera2Image.setVisibility(View.GONE);

        // An id outside 0 to 2 is stored but changes no image. Every button then differs from it,
        // so any click reports that button's id.
        setCameraImage(cameraId);
        // Assigning the listener does not call it; the starting id is never reported back.
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_camera_switch_rear1:
                // Ignores a click on the current camera, and any click before setCamera has
                // supplied a listener.
                if ((cameraId != 0) && (listener != null)) {
                    // The listener runs before the redraw; if it throws, cameraId and the images
                    // keep the old selection.
                    listener.onCameraSelected(0);
                    setCameraImage(0);
                }
                break;
            case R.id.layout_camera_switch_rear2:
                if ((cameraId != 2) && (listener != null)) {
                    listener.onCameraSelected(2);
                    setCameraImage(2);
                }
                break;
            case R.id.layout_camera_switch_front:
                if ((cameraId != 1) && (listener != null)) {
                    listener.onCameraSelected(1);
                    setCameraImage(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 카메라 이미지 버튼 변경
     *
     * @param cameraId 카메라 id 정보
     */
    private void setCameraImage(int cameraId) {
        this.cameraId = cameraId;
        if (cameraId == 0) {   ///open하는 후면카메라가 1이면
            rearCamera1Image.setImageResource(R.drawable.camera_rear1_on);
            rearCamera2Image.setImageResource(R.drawable.camera_rear2_off);
            frontCameraImage.setImageResource(R.drawable.camera_front_off);
        } else if (cameraId == 1) {  ///전면카메라가 1이면
            rearCamera1Image.setImageResource(R.drawable.camera_rear1_off);
            rearCamera2Image.setImageResource(R.drawable.camera_rear2_off);
            frontCameraImage.setImageResource(R.drawable.camera_front_on);
        } else if (cameraId == 2) {   ///open하는 후면카메라가 2이면
            rearCamera1Image.setImageResource(R.drawable.camera_rear1_off);
            rearCamera2Image.setImageResource(R.drawable.camera_rear2_on);
            frontCameraImage.setImageResource(R.drawable.camera_front_off);
        }
    }

    /**
     * Receives 0, 1 or 2 for rear 1, front or rear 2, and only after a click changes the
     * selection.
     */
    public interface OnCameraSelectedListener {
        /**
         * 카메라 선택 리스너
         *
         * @param cameraFacing 카메라 변경 선택 id 정보
         */
        void onCameraSelected(int cameraFacing);
    }
}
