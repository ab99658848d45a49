/*
 * A dialog for editing one text overlay: the words, typeface and colour collect in a TextStyle
 * that the preview field mirrors. A caller may loadStyle before showing the dialog to edit an
 * existing text. The font button opens FontListDialog, which reports back through setSelectedFont.
 * OK with non-blank text stores the words in the style, builds a TransformCallback from it and
 * passes that to the listener, then closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.customview.ColorPickerSeekBar;

import java.io.File;
import java.util.List;

/**
 * The custom text editor: the text, its font (from FontListDialog) and its colour. OK hands the
 * text source to the listener, as a new text (position -1) or in place of the text at the position
 * that loadStyle gave, with that text's shown state.
 */
public class FontSelectionHost extends Dialog implements View.OnClickListener {
    /**
     * The size given to a new text, together with white and the default typeface.
     */
    private static final int DEFAULT_TEXT_SIZE = 64;

    public interface Listener {
        void onSourceSelected(TextStyle style, int pos, int state, TransformCallback source);

        void onBitmapSelected(TextStyle style, int pos, int state, Bitmap bitmap, String text);
    }

    private final Context activity;
    private final FrameLayout customTextContainer;
    private Listener listener;
    private TextStyle style = new TextStyle();
    /**
     * A text that was never loaded is reported with position -1 and state 1.
     */
    private int position = -1;
    private int state = 1;
    private EditText editText;

    public FontSelectionHost(Context context, int theme, FrameLayout customTextContainer) {
        super(context, theme);
        this.activity = context;
        this.customTextContainer = customTextContainer;
        style.setSize(DEFAULT_TEXT_SIZE);
        style.setTextColor(Color.WHITE);
        style.setTypeface(Typeface.DEFAULT);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Edits the text at the position; state is its item's shown state. */
    public void loadStyle(TextStyle style, int pos, int state) {
        // Keeps the caller's style object itself, so edits here change it in place. onCreate fills
        // the fields from it, so load before the dialog is created.
        this.style = style;
        this.position = pos;
        this.state = state;
    }

    /** FontListDialog's choice: a built-in font, or one downloaded into the font folder. */
    public void setSelectedFont(List<FontItem> fonts, int position) {
        // editText is only set in onCreate, so this works only after the dialog has been created.
        FontItem font = fonts.get(position);
        // A downloaded font is loaded from its file in the font folder; any other font uses the
        // default typeface. Either way its name goes into the subtitle.
        if (font.isDownloaded())
            style.setTypeface(Typeface.createFromFile(new File(FontListParser.getFontDirectory(getContext()), font.getFontFileName())));
        else
            style.setTypeface(Typeface.DEFAULT);
        style.setSubtitle(font.getFontName());
        editText.setTypeface(style.getTypeface());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_text);
        editText = (EditText) findViewById(R.id.custom_text_edit);
        editText.setText(style.getTitle());
        editText.setTypeface(style.getTypeface());
        editText.setTextColor(style.getTextColor());
        ColorPickerSeekBar colorPicker = (ColorPickerSeekBar) findViewById(R.id.custom_text_colorpicker);
        colorPicker.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // Every colour change, whether from the user or not, goes to both the style and
                // the preview text.
                style.setTextColor(color);
                editText.setTextColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.custom_text_font_btn).setOnClickListener(this);
        findViewById(R.id.custom_text_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_text_font_btn) {
            new FontListDialog(activity, this, android.R.style.Theme_Translucent_NoTitleBar).show();
        } else if (v.getId() == R.id.custom_text_ok_btn) {
            String text = editText.getText().toString();
            // Blank or whitespace-only text keeps the dialog open and reports nothing.
            if (text.trim().length() == 0)
                return;
            style.setTitle(text);
            // Uses the container's width at this moment, which is 0 if it has not been laid out
            // yet.
            if (listener != null)
                listener.onSourceSelected(style, position, state, new TransformCallback(getContext(), style, customTextContainer.getWidth()));
            dismiss();
        }
    }
}
