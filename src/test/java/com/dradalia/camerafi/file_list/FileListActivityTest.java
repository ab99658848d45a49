package com.dradalia.camerafi.file_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    @Test
    public void listsTheExportedCsvFilesAndOpensOne() throws IOException {
        File csvDir = RuntimeEnvironment.getApplication().getExternalFilesDir("csv");
        csvDir.mkdirs();
        FileWriter out = new FileWriter(new File(csvDir, "facebook_data_live_20240131_120000.csv"));
        out.write("\"_id\",\"streamingTime\"\n\"1\",\"5\"\n");
        out.close();

        FileListActivity.setFolder(csvDir.getAbsolutePath());
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.filelist);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("facebook_data_live_20240131_120000.csv", ((TextView) row.findViewById(R.id.text)).getText().toString());

        row.findViewById(R.id.RelativeLayoutItem).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/csv", view.getType());
        assertEquals("com.dradalia.camerafi2.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/csv/facebook_data_live_20240131_120000.csv"));
    }
}
