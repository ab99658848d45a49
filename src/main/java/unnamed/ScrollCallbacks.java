/*
 * Contract for driving and tracking scrolling of an attached RecyclerView or ListView, including
 * jumps to the top or to a position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

public interface ScrollCallbacks {
    void scrollToTop();
    void scrollToPosition(int position);

    void attachRecyclerView(RecyclerView recyclerView);
    void attachListView(ListView listView);

    void onScrollStart();
    void onScrollEnd();
    boolean isScrolling();
}
