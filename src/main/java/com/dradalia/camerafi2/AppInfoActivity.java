/*
 * Intro screen that pages through three info layouts in a ViewPager, and only the last page has
 * buttons. Three of those buttons open external links through an ACTION_VIEW intent. The start
 * button closes this screen and opens ServerSelectActivity, and it also opens EventActivity when
 * the app config asks for event notices and the user has not hidden them. Back presses with a zero
 * repeat count are consumed, so a single back press does not close this screen.
 */
package com.dradalia.camerafi2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.dradalia.camerafi2.intro.IntroActivity;

public class AppInfoActivity extends Activity {
    private ViewPager viewPager;

    /**
     * Shared by the four buttons on the last page; it dispatches on the clicked view's id, and any
     * id it does not list is ignored.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri;
            switch (v.getId()) {
                case R.id.imageViewBuySdk:
                    uri = Uri.parse("http://www.product-site.example");
                    openUri(uri);
                    break;
                case R.id.imageViewAudioFi:
                    uri = Uri.parse("https://www.youtube.com/watch?v=PpGDXl4hVXs");
                    openUri(uri);
                    break;
                case R.id.imageViewGScope:
                    uri = Uri.parse("market://details?id=com.dradalia.camerafi.genietech");
                    openUri(uri);
                    break;
                // Unlike the three link buttons, this one leaves the screen.
                case R.id.imageViewStart:
                    proceed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        viewPager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter adapter = new AppInfoPagerAdapter(getApplicationContext());
        viewPager.setAdapter(adapter);
    }

    /**
     * Consumes the back key when its repeat count is 0 and passes other keys, and repeated back
     * events, to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish is called first so this screen does not stay on the back stack; the new activities
     * still start, because finish only schedules the close.
     */
    private void proceed() {
        finish();
        Intent mainIntent = new Intent(this, ServerSelectActivity.class);
        startActivity(mainIntent);

        // Both conditions must hold: event notices are enabled in IntroActivity.appConfig, and
        // they are not hidden for this context. EventActivity is started after
        // ServerSelectActivity.
        if (IntroActivity.appConfig.isEventNotify()) {
            if (!IntroActivity.appConfig.isEventHidden(this)) {
                Intent eventIntent = new Intent(this, EventActivity.class);
                startActivity(eventIntent);
            }
        }
    }

    private void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app available to handle this link
        }
    }

    /**
     * An inner class, so its pages can use the activity's buttonClickListener; it inflates each
     * page on demand from the given context.
     */
    class AppInfoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public AppInfoPagerAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Fixed page count; positions 0 to 2 map to the three layouts.
            return 3;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            View view;

            // Positions 0 and 1 get the first two layouts. Any other position, which here is only
            // 2, gets the third layout, and its buttons are wired up.
            if (position == 0) {
                view = inflater.inflate(R.layout.app_info_1, null);
            } else if (position == 1) {
                view = inflater.inflate(R.layout.app_info_2, null);
            } else {
                view = inflater.inflate(R.layout.app_info_3, null);
                view.findViewById(R.id.imageViewBuySdk).setOnClickListener(buttonClickListener);
                view.findViewById(R.id.imageViewAudioFi).setOnClickListener(buttonClickListener);
                view.findViewById(R.id.imageViewGScope).setOnClickListener(buttonClickListener);
                view.findViewById(R.id.imageViewStart).setOnClickListener(buttonClickListener);
            }

            ((ViewPager)collection).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager)collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough to match a view to its page.
            return view == object;
        }

        @Override public void finishUpdate(View view) {}

        @Override public void restoreState(Parcelable p, ClassLoader c) {}

        /**
         * No paging state is saved, and restoreState ignores whatever it is given.
         */
        @Override public Parcelable saveState() {
            return null;
        }

        @Override public void startUpdate(View view) {}
    }
}
