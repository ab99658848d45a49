/*
 * Shows a scrolling list of three statistics charts: live view counts over time, six reaction
 * counts over time, and a pie chart of the reaction counts. When MainActivity.previewing is true,
 * the charts are built from StatsDatabase rows (loaded only if recording is also enabled).
 * Otherwise they are filled with random sample values. The line-data builders record axis maxima
 * and the latest reaction counts in fields, so onCreate must call them before it reads those
 * fields and before it builds the pie chart. ChartItemAdapter hands each ChartListItem its own
 * view creation. A custom action bar carries the title passed in the starting intent.
 */
package com.dradalia.camerafi2.statistics;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import unnamed.ChartListItem;
import unnamed.ChartView;
import com.github.mikephil.charting.utils.ColorTemplate;
import unnamed.BaseChartActivity;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import unnamed.PieChartView;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import unnamed.StatisticsRow;
import unnamed.LiveSession;
import unnamed.BroadcastManager;
import unnamed.StatsDatabase;
import unnamed.Tracker2;

public class ListViewMultiChartActivity extends BaseChartActivity {
    ImageView sampleImage;

    ListView listView;
    ArrayList<ChartListItem> items;
    ChartView liveViewsChart;
    ChartView reactionsChart; //contains six line plots
    PieChartView pieChart;
    /**
     * Both maxima are written by createReactionsData and createLiveViewsData and read in onCreate
     * right after each call; they are always a power of ten, at least 10.
     */
    int reactionsAxisMax=0;
    int liveViewsAxisMax=0;
    /**
     * These six counts hold the values of the last sampled record from createReactionsData, and
     * createPieData reads them, so they stay 0 when no records were loaded.
     */
    long likeCount=0;
    long loveCount=0;
    long hahaCount=0;
    long wowCount=0;
    long sadCount=0;
    long angryCount=0;

    /**
     * Stays null unless both preview and recording flags were set in onCreate; every builder that
     * reads it checks for null first.
     */
    List<StatisticsRow> records;

        /**
         * Index order (like, love, haha, wow, sad, angry) must match the order of the reaction
         * line datasets and of the real pie entries, since both index or pass this array
         * positionally.
         */
        public static final int[] reactionColors = new int[] {
            Color.rgb(41, 103, 228), //like
            Color.rgb(245, 80, 100), //love
            Color.rgb(255, 217, 104), //haha
            Color.rgb(253, 158, 111), //wow
            Color.rgb(127, 232, 255), //sad
            Color.rgb(212, 151, 250), //angry
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_listview_chart);
        sampleImage = (ImageView)findViewById(R.id.iView_sample);
        // records is loaded only when both flags are set. If previewing is true but
        // recording is off, records stays null, the live charts come out empty, and both axis
        // maxima fall back to 10.
        if(MainActivity.previewing && LiveSession.recordingEnabled){
            StatsDatabase db = StatsDatabase.getInstance(getApplicationContext(), 1);
            records = db.getAllRows();
        }

        setActionBarTitle(getIntent().getStringExtra(BroadcastManager.TITLE_KEY));
        listView = (ListView) findViewById(R.id.listView1);
        items = new ArrayList<ChartListItem>();

        // In real mode each chart's data is built first, and only then is setAxisMaximum called.
        // This order matters because the builder is what fills reactionsAxisMax or
        // liveViewsAxisMax.
        if(MainActivity.previewing == true){
            liveViewsChart = new ChartView(createLiveViewsData(1), getApplicationContext());
            liveViewsChart.setRealData(true);
            liveViewsChart.setAxisMaximum(liveViewsAxisMax);
            items.add(liveViewsChart);
            reactionsChart = new ChartView(createReactionsData(2), getApplicationContext());
            reactionsChart.setRealData(true);
            reactionsChart.setAxisMaximum(reactionsAxisMax);
            items.add(reactionsChart);
            // Must come after createReactionsData, which sets likeCount through angryCount; built
            // earlier, every slice would be 0.
            pieChart = new PieChartView(createPieData(3), getApplicationContext());
            items.add(pieChart);

        }else{
            // Sample mode draws random values and never calls setAxisMaximum, so the axis maxima
            // fields are unused on this path.
            liveViewsChart = new ChartView(createRandomLiveViewsData(1), getApplicationContext());
            liveViewsChart.setRealData(false);
            items.add(liveViewsChart);
            reactionsChart = new ChartView(createRandomReactionsData(2), getApplicationContext());
            reactionsChart.setRealData(false);
            items.add(reactionsChart);
            pieChart = new PieChartView(createRandomPieData(3), getApplicationContext());
            items.add(pieChart);
        }


        // The list order, live views then reactions then pie, is the order the charts appear on
        // screen.
        ChartItemAdapter cda = new ChartItemAdapter(getApplicationContext(), items);
        listView.setAdapter(cda);

        // The sample image is shown whenever Tracker2.isUnlocked() returns false, and is hidden
        // but still takes up layout space otherwise.
        if(Tracker2.isUnlocked() == true){
            sampleImage.setVisibility(View.INVISIBLE);
        }else{
            sampleImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item behaves like the back button; ids not handled here go to the base class.
        switch(item.getItemId()){
            case android.R.id.home: //back button
                onBackPressed();
                return true;
            case R.id.exporttocsv:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** adapter that supports 3 different item types */
    class ChartItemAdapter extends ArrayAdapter<ChartListItem> {

        /**
         * Passes resource id 0 because getView is overridden and never inflates a layout through
         * ArrayAdapter.
         */
        public ChartItemAdapter(Context context, List<ChartListItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChartListItem c = getItem(position);
            // Each item builds or reuses its own view, so recycling depends on getItemViewType
            // keeping views of different chart kinds apart.
            return c.getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // ListView requires this to be in the range 0 to getViewTypeCount() minus 1, so every
            // ChartListItem type must return 0, 1 or 2.
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return 3; // we have 3 different item-types
        }
    }

    /** builds the reaction line chart data from the recorded statistics */
    private LineData createReactionsData(int count) {
        // Scans the sampled records once and gathers three things: six entry lists, the largest
        // value across all six reactions, and the last sampled counts for the pie chart.
        long max=0;
        int skip;

        ArrayList<Entry> LikeEntryList = new ArrayList<>();
        ArrayList<Entry> LoveEntryList = new ArrayList<>();
        ArrayList<Entry> HahaEntryList = new ArrayList<>();
        ArrayList<Entry> WowEntryList = new ArrayList<>();
        ArrayList<Entry> SadEntryList = new ArrayList<>();
        ArrayList<Entry> AngryEntryList = new ArrayList<>();
        long val1, val2, val3, val4, val5, val6;

        if(records != null){

            // Thins long histories. For example, 120 records give skip 2, so 60 points are
            // plotted. 51 records give skip 1 (51/50 is 1), so all 51 are plotted. Lists of 50 or
            // fewer are plotted in full.
            if(records.size() > 50){
                skip = records.size()/50;
            }else{
                skip = 1;
            }

            // The loop advances by skip each pass. The x value of each entry is the record index
            // j, not the sample count, so the axis spans the full history even when points are
            // thinned.
            for(int j=0;j<records.size();j = j + skip - 1 + 1) {
                 val1 = records.get(j).likeCount;
                 val2 = records.get(j).loveCount;
                 val3 = records.get(j).hahaCount;
                 val4 = records.get(j).wowCount;
                 val5 = records.get(j).sadCount;
                 val6 = records.get(j).angryCount;

                // A single max is kept across all six reactions because they share one y axis.
                if (val1 > max) {
                    max = val1;
                }
                if (val2 > max) {
                    max = val2;
                }
                if (val3 > max) {
                    max = val3;
                }
                if (val4 > max) {
                    max = val4;
                }
                if (val5 > max) {
                    max = val5;
                }
                if (val6 > max) {
                    max = val6;
                }

                // The long counts are widened to float for Entry, so very large counts can lose
                // precision.
                LikeEntryList.add(new Entry(j, val1));
                LoveEntryList.add(new Entry(j, val2));
                HahaEntryList.add(new Entry(j, val3));
                WowEntryList.add(new Entry(j, val4));
                SadEntryList.add(new Entry(j, val5));
                AngryEntryList.add(new Entry(j, val6));

                // Overwritten on every pass, so after the loop these hold the last sampled row.
                // For 120 records with skip 2 that is index 118, not the last record.
                likeCount = val1;
                loveCount = val2;
                hahaCount = val3;
                wowCount = val4;
                sadCount = val5;
                angryCount = val6;
            }

        }
        // Rounds the axis up to the next power of ten by counting decimal digits. For example, max
        // 345 gives 3 digits and an axis of 1000, and max 100 also gives 1000. No data, or all
        // zeros, falls back to 10.
        if(max > 0){
            int digits = 0;
            while(max > 0){
                max = max/10;
                digits++;
            }
            reactionsAxisMax = (int) Math.pow(10,digits);
        }else{
            reactionsAxisMax = 10;
        }


// create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(LikeEntryList, "Like");
        // All six reaction datasets get the same styling calls; only the entry list, the label and
        // the reactionColors index change between them.
        set1.j(2.5f);
        set1.f(4.5f);
        set1.d(Color.rgb(244, 117, 117));
        set1.g(reactionColors[0]);
        set1.b(reactionColors[0]);
        set1.b(false);

// create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(LoveEntryList, "Love");
        set2.j(2.5f);
        set2.f(4.5f);
        set2.d(Color.rgb(244, 117, 117));
        set2.g(reactionColors[1]);
        set2.b(reactionColors[1]);
        set2.b(false);

// create a dataset and give it a type
        LineDataSet set3 = new LineDataSet(HahaEntryList, "Haha");
        set3.j(2.5f);
        set3.f(4.5f);
        set3.d(Color.rgb(244, 117, 117));
        set3.g(reactionColors[2]);
        set3.b(reactionColors[2]);
        set3.b(false);

// create a dataset and give it a type
        LineDataSet set4 = new LineDataSet(WowEntryList, "Wow");
        set4.j(2.5f);
        set4.f(4.5f);
        set4.d(Color.rgb(244, 117, 117));
        set4.g(reactionColors[3]);
        set4.b(reactionColors[3]);
        set4.b(false);

// create a dataset and give it a type
        LineDataSet set5 = new LineDataSet(SadEntryList, "Sad");
        set5.j(2.5f);
        set5.f(4.5f);
        set5.d(Color.rgb(244, 117, 117));
        set5.g(reactionColors[4]);
        set5.b(reactionColors[4]);
        set5.b(false);

// create a dataset and give it a type
        LineDataSet set6 = new LineDataSet(AngryEntryList, "Angry (Reactions)");
        set6.j(2.5f);
        set6.f(4.5f);
        set6.d(Color.rgb(244, 117, 117));
        set6.g(reactionColors[5]);
        set6.b(reactionColors[5]);
        set6.b(false);

        // Adding in like-to-angry order keeps each dataset aligned with the reactionColors entry
        // it was given.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);
        dataSets.add(set5);
        dataSets.add(set6);
// create a data object with the datasets
        LineData lineData = new LineData(dataSets);

        return lineData;
    }

    /** builds the live views line chart data from the recorded statistics */
    private LineData createLiveViewsData(int count) {
        // Builds the single live-view line the same way as the reaction lines: sample every
        // skip-th record, track the peak, and derive the axis maximum from it.
        int skip;
        ArrayList<Entry> values = new ArrayList<Entry>();
        int val;
        int max ;
        if(records != null){

            // Uses the same thinning rule as createReactionsData, so both line charts share the
            // same x positions for the same record set.
            if(records.size() > 50){
                skip = records.size()/50;
            }else{
                skip = 1;
            }

             max = 0;
            for (int i = 0; i < records.size(); i = i + skip - 1 + 1) {
                 // The count is narrowed to int before comparison and plotting.
                 val = (int) records.get(i).liveViewCount;
                if(val > max){
                    max= val;
                }

                values.add(new Entry(i, val));
            }

        }else{
             max = 0;
        }
        // Starting digits at 1 gives an axis of 10 when max is 0. Otherwise the digits are
        // recounted, so for example a peak of 57 gives 2 digits and an axis of 100.
        int digits = 1;
        if(max > 0){
            digits = 0;
            while(max > 0){
                max = max/10;
                digits++;
            }
        }
        liveViewsAxisMax = (int) Math.pow(10,digits);

// create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, "Live Views");
        set1.j(2.5f);
        set1.f(4.5f);
        set1.d(Color.rgb(244, 117, 117));
        set1.g(Color.rgb(52,52,52));
        set1.b(Color.rgb(52,52,52));
        set1.b(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
// create a data object with the datasets
        LineData lineData = new LineData(dataSets);
        return lineData;
    }



    /** generates random bar chart data with one data set */
    private BarData createRandomBarData(int count) {

        ArrayList<BarEntry> esl = new ArrayList<BarEntry>();

        for (int i = 0; i < 12; i++) {
            esl.add(new BarEntry((i), (int) (Math.random() * 70) + 30));
        }

        BarDataSet set1 = new BarDataSet(esl, "New DataSet " + count);
        set1.a(ColorTemplate.g);
        set1.c(255);

        BarData br = new BarData(set1);
        br.a(0.9f);

        return br;
    }

    /* Pie chart data from the latest reaction counts */
    private PieData createPieData(int count) {

        // Builds six slices from the counts left by createReactionsData, in the same order as
        // reactionColors. With no records, all six are 0.
        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(likeCount,"Like"));
        entries.add(new PieEntry(loveCount,"Love"));
        entries.add(new PieEntry(hahaCount,"Haha"));
        entries.add(new PieEntry(wowCount,"Wow"));
        entries.add(new PieEntry(sadCount,"Sad"));
        entries.add(new PieEntry(angryCount,"Angry"));


        PieDataSet ds1 = new PieDataSet(entries, "");
        ds1.a(2f);
        // Real pie slices reuse the reaction line colors; the random pie uses ColorTemplate.g
        // instead.
        ds1.a( reactionColors);

        PieData d = new PieData(ds1);
        return d;

    }

    /** generates a random ChartData object with just one DataSet */
    private LineData createRandomLiveViewsData(int count) {

        // Gives 20 points with integer values from 40 to 104, since Math.random() * 65 truncates
        // to 0 through 64.
        ArrayList<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            values.add(new Entry(i, (int) (Math.random() * 65) + 40));
        }

// create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, "Live Views");
        set1.j(2.5f);
        set1.f(4.5f);
        set1.d(Color.rgb(244, 117, 117));
        set1.g(Color.rgb(52,52,52));
        set1.b(Color.rgb(52,52,52));
        set1.b(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
// create a data object with the datasets
        LineData lineData = new LineData(dataSets);
        return lineData;
    }

    /** generates random line chart data with one DataSet per reaction */
    private LineData createRandomReactionsData(int count) {

        // Only the Like series is random. Each of the other five copies it point by point through
        // c() minus 30, so those five lines share identical values.
        ArrayList<Entry> valuesLike = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            valuesLike.add(new Entry(i, (int) (Math.random() * 65) + 40));
        }

// create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(valuesLike, "Like");
        set1.j(2.5f);
        set1.f(4.5f);
        set1.d(Color.rgb(244, 117, 117));
        set1.g(reactionColors[0]);
        set1.b(reactionColors[0]);
        set1.b(false);

        ArrayList<Entry> valuesLove = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            // Reads the Like entry at the same index, which requires valuesLike to already hold
            // all 20 points.
            valuesLove.add(new Entry(i, valuesLike.get(i).c()-30));
        }

// create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(valuesLove, "Love");
        set2.j(2.5f);
        set2.f(4.5f);
        set2.d(Color.rgb(244, 117, 117));
        set2.g(reactionColors[1]);
        set2.b(reactionColors[1]);
        set2.b(false);

        ArrayList<Entry> valuesHaha = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            valuesHaha.add(new Entry(i, valuesLike.get(i).c()-30));
        }

// create a dataset and give it a type
        LineDataSet set3 = new LineDataSet(valuesHaha, "Haha");
        set3.j(2.5f);
        set3.f(4.5f);
        set3.d(Color.rgb(244, 117, 117));
        set3.g(reactionColors[2]);
        set3.b(reactionColors[2]);
        set3.b(false);

        ArrayList<Entry> valuesWow = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            valuesWow.add(new Entry(i, valuesLike.get(i).c()-30));
        }

// create a dataset and give it a type
        LineDataSet set4 = new LineDataSet(valuesWow, "Wow");
        set4.j(2.5f);
        set4.f(4.5f);
        set4.d(Color.rgb(244, 117, 117));
        set4.g(reactionColors[3]);
        set4.b(reactionColors[3]);
        set4.b(false);

        ArrayList<Entry> valuesSad = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            valuesSad.add(new Entry(i, valuesLike.get(i).c()-30));
        }

// create a dataset and give it a type
        LineDataSet set5 = new LineDataSet(valuesSad, "Sad");
        set5.j(2.5f);
        set5.f(4.5f);
        set5.d(Color.rgb(244, 117, 117));
        set5.g(reactionColors[4]);
        set5.b(reactionColors[4]);
        set5.b(false);

        ArrayList<Entry> valuesAngry = new ArrayList<Entry>();

        for (int i = 0; i < 20; i++) {
            valuesAngry.add(new Entry(i, valuesLike.get(i).c()-30));
        }

// create a dataset and give it a type
        LineDataSet set6 = new LineDataSet(valuesAngry, "Angry (Reactions)");
        set6.j(2.5f);
        set6.f(4.5f);
        set6.d(Color.rgb(244, 117, 117));
        set6.g(reactionColors[5]);
        set6.b(reactionColors[5]);
        set6.b(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);
        dataSets.add(set5);
        dataSets.add(set6);
        // create a data object with the datasets
        LineData lineData = new LineData(dataSets);
        return lineData;
    }

    /* Random pie chart data */
    private PieData createRandomPieData(int count) {

        ArrayList<PieEntry> entries1 = new ArrayList<>();

        // Each slice is a float in the range 30 up to but not including 100, so no random slice is
        // ever empty.
        entries1.add(new PieEntry((float) (Math.random() * 70 + 30), "Like"));
        entries1.add(new PieEntry((float) (Math.random() * 70 + 30), "Love"));
        entries1.add(new PieEntry((float) (Math.random() * 70 + 30), "Haha"));
        entries1.add(new PieEntry((float) (Math.random() * 70 + 30), "Wow"));
        entries1.add(new PieEntry((float) (Math.random() * 70 + 30), "Sad"));
        entries1.add(new PieEntry((float) (Math.random() * 70 + 30), "Angry"));

        PieDataSet ds1 = new PieDataSet(entries1, "");
        ds1.a(2f);
        ds1.a(ColorTemplate.g);

        PieData d = new PieData(ds1);
        return d;

    }



    /**
     * Replaces the standard action bar title with a custom layout. The layout's image is hidden,
     * and its text shows the given title. Nothing happens when the activity has no action bar.
     */
    protected void setActionBarTitle(String title){
        if(getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.actionbar_custom_layout);

            // These lookups must follow setCustomView, because the views with these ids exist only
            // once the custom layout has been set.
            ImageView actionBarImg = (ImageView) findViewById(R.id.actionBarTitleImg);
            actionBarImg.setVisibility(View.GONE);

            TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitleText);
            actionBarTitle.setVisibility(View.VISIBLE);
            actionBarTitle.setText(title);

            RelativeLayout back = (RelativeLayout) findViewById(R.id.actionBarBackBtn);
            // The custom back control finishes the activity directly, while the home menu item
            // goes through onBackPressed.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

    }


}
