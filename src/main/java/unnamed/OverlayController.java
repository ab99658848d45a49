package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

/**
 * The floating controls of screen mode, laid over the other apps: a floating button that opens the menu (go or
 * stop, settings, share, exit) with the elapsed time and the viewer count, and the chat window. With the
 * floating-action-button setting on, the button itself starts and stops. What the user presses goes to the
 * service through OverlayListener.
 */
public class OverlayController implements View.OnClickListener {

    public interface OverlayListener {
        /** The settings button. */
        void onSettingsClicked();

        /** The share button: the live's link. */
        void onShareClicked();

        /** The floating button, when it is the start and stop button. */
        void onStartClicked();

        /** The go (or stop) button. */
        void onGoToggled();

        /** The exit button, or the notification's: the service goes once the live or recording ends. */
        void onExitClicked(boolean serviceWillBeDismissed);
    }

    private final Service service;
    private final AppConfig settings;
    private final OverlayListener listener;
    private final WindowManager windowManager;

    private FloatingWindow floatingButton;
    private ImageView buttonIcon;
    private LinearLayout menu;
    private TextView timeText;
    private TextView viewerText;
    private Button goButton;
    private TextView chatWindow;

    private boolean dismissAfterStop;

    public OverlayController(Service service, AppConfig settings, OverlayListener listener) {
        this.service = service;
        this.settings = settings;
        this.listener = listener;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    public void create() {
        floatingButton = new FloatingWindow(service);
        buttonIcon = new ImageView(service);
        floatingButton.addOverlayView(buttonIcon, null);
        floatingButton.setOnClickListener(this);
        updateIcon(false);

        menu = (LinearLayout) LayoutInflater.from(service).inflate(R.layout.overlay_menu, null);
        timeText = (TextView) menu.findViewById(R.id.tView_overlay_time);
        viewerText = (TextView) menu.findViewById(R.id.tView_overlay_viewers);
        goButton = (Button) menu.findViewById(R.id.buttonOverlayGo);
        goButton.setOnClickListener(this);
        menu.findViewById(R.id.buttonOverlaySettings).setOnClickListener(this);
        menu.findViewById(R.id.buttonOverlayShare).setOnClickListener(this);
        menu.findViewById(R.id.buttonOverlayExit).setOnClickListener(this);
        menu.setVisibility(View.INVISIBLE);

        windowManager.addView(menu, layoutParams(Gravity.TOP | Gravity.LEFT, 0));
        windowManager.addView(floatingButton, layoutParams(Gravity.TOP | Gravity.LEFT, 0));
    }

    public void destroy() {
        for (View view : new View[] {chatWindow, menu, floatingButton}) {
            if (view != null && view.getParent() != null)
                windowManager.removeView(view);
        }
    }

    private static WindowManager.LayoutParams layoutParams(int gravity, int y) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.y = y;
        return params;
    }

    @Override
    public void onClick(View v) {
        if (v == floatingButton) {
            if (settings.getScreenBroadcastFab() == 1) {
                listener.onStartClicked();
            } else if (menu.getVisibility() == View.VISIBLE) {
                menu.setVisibility(View.INVISIBLE);
            } else {
                showMenu();
            }
            return;
        }
        menu.setVisibility(View.INVISIBLE);
        if (v.getId() == R.id.buttonOverlayGo) {
            listener.onGoToggled();
        } else if (v.getId() == R.id.buttonOverlaySettings) {
            listener.onSettingsClicked();
        } else if (v.getId() == R.id.buttonOverlayShare) {
            listener.onShareClicked();
        } else if (v.getId() == R.id.buttonOverlayExit) {
            listener.onExitClicked(true);
        }
    }

    public void showMenu() {
        menu.setVisibility(View.VISIBLE);
    }

    /** The menu's visibility (a View visibility): it hides while the screen is recorded. */
    public void setFloatingVisibility(int visibility) {
        menu.setVisibility(visibility);
    }

    public FloatingWindow getFloatingButton() {
        return floatingButton;
    }

    public Configuration getConfiguration() {
        return service.getResources().getConfiguration();
    }

    /** The orientation in a camera's degrees (portrait 90 or 270, landscape 0 or 180): the menu lies along the screen's longer side. */
    public void setOrientation(int degrees) {
        menu.setOrientation(degrees == 90 || degrees == 270 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setTime(int hours, int minutes, int seconds) {
        timeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        if (chatWindow != null)
            showChat();
    }

    /** The timer started: the elapsed time shows. */
    public void updateStartState(boolean animate) {
        timeText.setVisibility(View.VISIBLE);
    }

    /** The timer stopped: the elapsed time hides. */
    public void updateStopState(boolean animate) {
        timeText.setVisibility(View.INVISIBLE);
        timeText.setText("00:00:00");
    }

    /** Live or recording (true) or idle: the go button offers the other. */
    public void updateGoButton(boolean on) {
        goButton.setText(on ? R.string.overlay_stop : R.string.overlay_go);
        updateIcon(on);
    }

    /** As a start and stop button the floating button shows the state; otherwise the app's icon. */
    public void updateIcon(boolean on) {
        if (settings.getScreenBroadcastFab() == 1)
            buttonIcon.setImageResource(on ? R.drawable.recording_c : R.drawable.ready_c);
        else
            buttonIcon.setImageResource(R.drawable.ic_launcher);
    }

    /** The broadcast was deleted: back to idle. */
    public void handleDeleted() {
        updateGoButton(false);
        viewerText.setVisibility(View.GONE);
    }

    public void setViewerCount(String count) {
        viewerText.setText(count);
        viewerText.setVisibility(count == null || count.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The live on a custom server stops; the service goes afterwards when asked. */
    public void stopBroadcast(boolean serviceWillBeDismissed) {
        dismissAfterStop = serviceWillBeDismissed;
        updateGoButton(false);
    }

    /** Whether the service goes once the live has stopped. */
    public boolean getActive() {
        return dismissAfterStop;
    }

    /** Gives the screen capture back: the screen leaves the program. */
    public void releaseCapture() {
        LiveNodeManager.unlinkScreenRecorder();
        updateGoButton(false);
    }

    /** While a dialog of the live shows, the controls step aside. */
    public void hideOverlay() {
        floatingButton.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.INVISIBLE);
        if (chatWindow != null)
            chatWindow.setVisibility(View.INVISIBLE);
    }

    public void showOverlay() {
        floatingButton.setVisibility(View.VISIBLE);
        if (chatWindow != null)
            chatWindow.setVisibility(View.VISIBLE);
    }

    /** The window of the live's chat, as the statistics session records it. */
    public void showChatWindow() {
        if (chatWindow == null) {
            chatWindow = new TextView(service);
            chatWindow.setBackgroundColor(0xcc222222);
            chatWindow.setTextColor(0xffffffff);
            chatWindow.setPadding(8, 8, 8, 8);
            windowManager.addView(chatWindow, layoutParams(Gravity.BOTTOM | Gravity.LEFT, 0));
        }
        showChat();
    }

    private void showChat() {
        StringBuilder text = new StringBuilder();
        Cursor cursor = ChatDatabase.getInstance(service, ChatDatabase.DATABASE_VERSION).queryAll();
        while (cursor.moveToNext()) {
            text.append(cursor.getString(1)).append(": ").append(cursor.getString(2)).append('\n');
        }
        cursor.close();
        chatWindow.setText(text.toString().trim());
    }
}
