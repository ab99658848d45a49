package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * One chart in the statistics list. Each kind of chart has its own item type (0 line, 2 pie), so
 * the list recycles a row only into a chart of the same kind.
 */
public abstract class ChartListItem {
    public static final int TYPE_LINECHART = 0;
    public static final int TYPE_PIECHART = 2;

    protected Context context;

    public ChartListItem(Context context) {
        this.context = context;
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);

    /** Rows of the list: full width, 200dp high */
    protected static AbsListView.LayoutParams rowParams(Context c) {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (200 * c.getResources().getDisplayMetrics().density));
    }
}
