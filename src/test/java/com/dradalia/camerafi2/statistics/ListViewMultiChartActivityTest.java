/*
 * Fills the statistics database with three rows and checks the charts screen built from them. The
 * list shows three charts: a line chart of the second column, a line chart of the six counters,
 * and a pie chart. Each chart's values and axis top are traced back to the inserted figures. The
 * static flags set for the test are reset in restore.
 */
package com.dradalia.camerafi2.statistics;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LiveSession;
import unnamed.StatsDatabase;

@RunWith(RobolectricTestRunner.class)
public class ListViewMultiChartActivityTest {
    /**
     * Captured per test instance before the test sets the flag, so restore can put the static
     * back.
     */
    private boolean recording = LiveSession.recordingEnabled;

    @After
    public void restore() {
        MainActivity.previewing = false;
        LiveSession.recordingEnabled = recording;
    }

    @Test
    public void chartsTheStoredStatistics() {
        MainActivity.previewing = true;
        LiveSession.recordingEnabled = true;
        // The database comes from a static accessor, so rows inserted here are the ones the
        // activity reads when it is built below.
        StatsDatabase db = StatsDatabase.getInstance(RuntimeEnvironment.getApplication(), 1);
        db.insertRow(5, 10, new long[]{1, 2, 3, 4, 5, 6});
        db.insertRow(10, 25, new long[]{2, 3, 4, 5, 6, 7});
        // Per row: the second argument goes to the first chart, and the six-value array goes to
        // the six series of the second chart.
        db.insertRow(15, 340, new long[]{3, 4, 5, 6, 7, 80});

        ListViewMultiChartActivity activity = Robolectric.buildActivity(ListViewMultiChartActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());

        LineChart views = (LineChart) list.getAdapter().getView(0, null, list);
        List<Entry> viewCounts = views.getData().getDataSets().get(0).getValues();
        assertEquals(3, viewCounts.size());
        // The third point is the third row's 340; with that maximum the left axis tops at 1000.
        assertEquals(340f, viewCounts.get(2).c(), 0f);
        assertEquals(1000f, views.getAxisLeft().getAxisMaximum(), 0f);

        LineChart reactions = (LineChart) list.getAdapter().getView(1, null, list);
        ILineDataSet angry = reactions.getData().getDataSets().get(5);
        // The sixth series, third point, is 80, the last value of the third row; with that maximum
        // the axis tops at 100.
        assertEquals(80f, angry.getValues().get(2).c(), 0f);
        assertEquals(100f, reactions.getAxisLeft().getAxisMaximum(), 0f);

        PieChart pie = (PieChart) list.getAdapter().getView(2, null, list);
        // The sixth slice equals the last row's sixth figure, 80, not the sum of the three rows'
        // sixth figures, which is 93.
        assertEquals(80f, pie.getData().getDataSet().getValues().get(5).c(), 0f);
        // the business key's own figures: no sample mark
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iView_sample).getVisibility());
    }
}
