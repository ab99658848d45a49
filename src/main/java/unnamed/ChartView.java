package unnamed;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * A line chart row of the statistics list. With real data the value axis runs up to the maximum
 * that the screen worked out; sample data keeps the chart's own scale.
 */
public class ChartView extends ChartListItem {
    private final LineData data;
    private boolean realData;
    private int axisMaximum;

    public ChartView(LineData data, Context context) {
        super(context);
        this.data = data;
    }

    public void setRealData(boolean realData) {
        this.realData = realData;
    }

    public void setAxisMaximum(int axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    @Override
    public int getItemType() {
        return TYPE_LINECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        LineChart chart;
        if (convertView instanceof LineChart) {
            chart = (LineChart) convertView;
        } else {
            chart = new LineChart(c);
            chart.setLayoutParams(rowParams(c));
        }
        if (realData && axisMaximum > 0) {
            chart.getAxisLeft().setAxisMaximum(axisMaximum);
        } else {
            chart.getAxisLeft().resetAxisMaximum();
        }
        chart.setData(data);
        return chart;
    }
}
