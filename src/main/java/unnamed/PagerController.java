/*
 * Contract for an object that both listens to ViewPager page changes and drives a pager, attaching
 * to it, selecting pages and refreshing itself.
 */
package unnamed;

import android.support.v4.view.ViewPager;

public interface PagerController extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager pager);
	void selectPage(ViewPager pager, int page);
	void refresh();
	void setOnPageChangeListener(ViewPager.OnPageChangeListener l);
	void setCurrentItem(int item);
}
