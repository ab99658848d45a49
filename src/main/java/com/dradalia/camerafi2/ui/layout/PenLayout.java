/*
 * Controls for on-screen drawing: a colour slider, a thickness slider, an eraser toggle and a
 * clear button. All of them act on the shared MainActivity.drawingController. The colour path
 * checks that the controller is present, and the thickness path catches any exception. The eraser
 * and clear buttons call the controller directly, so they assume it already exists.
 */
package com.dradalia.camerafi2.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.customview.ColorPickerSeekBar;
import com.dradalia.camerafi2.ui.customview.ThicknessPicker;

public class PenLayout extends LinearLayout implements
        View.OnClickListener {
    private ColorPickerSeekBar colorPicker;
    private ImageView eraserButton;
    private ImageView trashcanButton;
    private ThicknessPicker thicknessPicker;

    public PenLayout(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public PenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }

    public PenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    protected Context context = null;

    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_pen_eraser, this, true);
        // initialize variables
        colorPicker = (ColorPickerSeekBar)findViewById(R.id.colorpicker);
        colorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Colour changes are dropped if no drawing controller exists yet, instead of
                // throwing.
                if(MainActivity.drawingController!=null)MainActivity.drawingController.setPenColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        thicknessPicker = (ThicknessPicker)findViewById(R.id.linepicker);
        thicknessPicker.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
              try{
                  // The raw seek bar progress is passed as the thickness, so the picker's range
                  // sets the allowed pen widths. Any exception, such as from a missing controller,
                  // is only printed.
                  MainActivity.drawingController.setPenThickness(progress);
              }catch (Exception e){
                  e.printStackTrace();
              }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        eraserButton = (ImageView)findViewById(R.id.eraserBtn);
        eraserButton.setOnClickListener(this);

        trashcanButton = (ImageView)findViewById(R.id.trashcanBtn);
        trashcanButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mode 0 switches to 1 and shows the selected eraser icon, and mode 1 switches back to
            // 0. Any other mode leaves both the mode and the icon unchanged.
            case R.id.eraserBtn:
                // toggle between pen (0) and eraser (1) mode
                if(MainActivity.drawingController.getPenMode() == 0) {
                    MainActivity.drawingController.setPenMode(1);
                    eraserButton.setImageResource(R.drawable.eraser_selected);
                }
                else if(MainActivity.drawingController.getPenMode()==1){
                    MainActivity.drawingController.setPenMode(0);
                    eraserButton.setImageResource(R.drawable.eraser);
                }
                    break;
            case R.id.trashcanBtn:
                // Clears the drawing and leaves the pen mode and the eraser icon as they were.
                MainActivity.drawingController.clearDrawing();
        }
    }

}
