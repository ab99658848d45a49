/*
 * Supplies a three-page ViewPager, inflating one layout for page 0, one for page 1 and a third for
 * every other position, adding each view to the pager when it is created and removing it when it
 * is destroyed. The page view itself serves as the key object, which isViewFromObject checks by
 * identity.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

public class ManualPagerAdapter  extends PagerAdapter {
	private LayoutInflater inflater;
	public ManualPagerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		View view = null;
		// Any position above 1 gets the third layout; getCount of 3 limits positions to 0 through
		// 2.
		if (position == 0)
			view = inflater.inflate(com.dradalia.camerafi2.R.layout.manual_1, null);
		else if (position == 1)
			view = inflater.inflate(com.dradalia.camerafi2.R.layout.manual_2, null);
		else
			view = inflater.inflate(com.dradalia.camerafi2.R.layout.manual_3, null);
		((ViewPager) pager).addView(view, 0);
		return view;
	}
	
	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);	
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	

}
