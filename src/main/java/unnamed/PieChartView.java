/*
 * Supplies a pie chart row for the statistics list: it holds one PieData and binds it to a chart
 * on each getView call, reusing the recycled row when possible.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

/**
 * The pie chart row of the statistics list: the share of each reaction.
 */
public class PieChartView extends ChartListItem {
    private final PieData data;

    public PieChartView(PieData data, Context context) {
        super(context);
        this.data = data;
    }

    @Override
    public int getItemType() {
        return TYPE_PIECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        PieChart chart;
        // A recycled row is reused only when it is already a PieChart. Any other convertView is
        // ignored, and a new chart gets the row layout parameters once, when it is created.
        if (convertView instanceof PieChart) {
            chart = (PieChart) convertView;
        } else {
            chart = new PieChart(c);
            chart.setLayoutParams(rowParams(c));
        }
        chart.setData(data);
        return chart;
    }
}
