package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the screen that the live helpers report to, as the camera screen is one (a LiveBaseActivity),
 * recording what it is told.
 */
public class LiveHostActivity extends LiveBaseActivity implements LiveStreamController.LiveCallback, Refreshable,
        BroadcastCreateDialog.CreateDialogListener {
    final List<String> events = new ArrayList<String>();

    @Override
    public void onLiveEnded() {
        events.add("liveEnded");
    }

    @Override
    public void onTextToggle(String service, boolean showRequest) {
        events.add("reset " + service);
    }

    @Override
    public void onViewersChanged(String viewers) {
        events.add("viewers " + viewers);
    }

    @Override
    public void onServerError(String message) {
        events.add("error " + message);
    }

    @Override
    public void onDialogShown() {
        events.add("dialogShown");
    }

    @Override
    public void onAlmostEnd() {
        events.add("onAir");
    }

    @Override
    public void onDialogDismissed() {
        events.add("dialogDismissed");
    }

    @Override
    public void onCancel() {
        events.add("closed");
    }

    @Override
    public void startCreate() {
        events.add("startCreate");
    }

    @Override
    public void onUpgradeRequested() {
    }

    @Override
    public void onResolutionChanged() {
    }

    @Override
    public void onDismissed() {
        events.add("created");
    }

    public void onFinished() {
    }
}
