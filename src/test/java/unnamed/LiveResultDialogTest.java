package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dradalia.camerafi.file_list.FileListActivity;
import com.dradalia.camerafi2.R;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveResultDialogTest {
    private boolean recording = LiveSession.recordingEnabled;

    @After
    public void restore() {
        LiveSession.recordingEnabled = recording;
    }

    @Test
    public void sharesTheLiveAndOpensItsStatisticsAndCsvFiles() {
        LiveSession.recordingEnabled = true;
        Activity host = Robolectric.setupActivity(Activity.class);
        final int[] chosen = {-1};
        LiveResultDialog dialog = new LiveResultDialog(host, android.R.style.Theme_Translucent_NoTitleBar, null);
        dialog.setShareSubject("Evening live");
        dialog.setShareText("http://youtu.be/abc");
        dialog.setLikes(BigInteger.valueOf(12));
        dialog.setSelectedIndex(LiveResultDialog.STATUS_ACTIVE);
        dialog.setResultListener(new LiveResultDialog.PositionSelectionListener() {
            @Override
            public void onPositionSelected(int index) {
                chosen[0] = index;
            }
        });
        dialog.show();
        assertEquals("Evening live", ((TextView) dialog.findViewById(R.id.liveResultTitle)).getText().toString());
        assertEquals("12", ((TextView) dialog.findViewById(R.id.liveResultTextLikes)).getText().toString());

        dialog.findViewById(R.id.shareTextBtnLayout).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://youtu.be/abc", share.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.iView_statistics).performClick();
        assertEquals(LiveResultDialog.STATUS_ACTIVE, chosen[0]);

        dialog.findViewById(R.id.iView_csvlist).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(StatsDatabase.csvDirPath, FolderStore.folderPath);
    }
}
