package unnamed;

import android.app.Activity;

/**
 * Base of the statistics chart screens (ListViewMultiChartActivity): a plain activity with the
 * platform action bar, which the screens fill with their own title view.
 */
public class BaseChartActivity extends Activity {
}
