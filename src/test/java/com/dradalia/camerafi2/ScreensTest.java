/*
 * Robolectric tests that build each screen with setup(), click its views and check the effects.
 * The effects checked are settings read back through a new AppConfig, the message a ResultReceiver
 * gets, the next activity started, the URL a WebView loaded and the banner's children. Each test
 * builds its own activity. The last test ends by calling releaseAds() on ServerSelectActivity's ad
 * manager and then clearInstance().
 */
package com.dradalia.camerafi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.VaultMoPubView;

/**
 * The screens that the launcher and the camera screen open: each opens with its views, and the settings screens
 * store what AppConfig then reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Shared by two tests; the settings test builds its own intent with "from" set to 1 instead.
     */
    private final Intent fromMain = new Intent().putExtra("from", 0);

    @Test
    public void theSettingsStoreWhatAppConfigReadsAndTellScreenModeOfTheFloatingButton() {
        // A one-element array lets the anonymous receiver store the message where the test can
        // read it after the clicks.
        final String[] told = new String[1];
        ResultReceiver service = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                told[0] = resultData.getString("KEY_MESSAGE");
            }
        };
        Intent intent = new Intent().putExtra("from", 1).putExtra("KEY_RECEIVER", service);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.radioSaveSdCard).performClick();
        settings.findViewById(R.id.checkBoxIncludeChat).performClick();
        settings.findViewById(R.id.checkBoxScreenFab).performClick();

        // A separate AppConfig reads the values, so the asserts prove the clicks stored them
        // rather than only changing the screen.
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication());
        assertEquals(AppConfig.SAVE_LOCATION_EXT, config.getSaveLocation());
        assertEquals(1, config.getIncludeChat());
        assertEquals(1, config.getScreenBroadcastFab());
        assertEquals("setScreenFloatingActionButton", told[0]);

        settings.findViewById(R.id.buttonVideoSettings).performClick();
        // Robolectric records the intent the click started without launching that activity.
        Intent video = shadowOf(settings).getNextStartedActivity();
        assertEquals(VideoSettingActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("from", 0));
    }

    @Test
    public void theVideoSettingsStoreTheResolutionAndTheQuality() {
        VideoSettingActivity video = Robolectric.buildActivity(VideoSettingActivity.class, fromMain).setup().get();
        video.findViewById(R.id.radio1080p).performClick();
        video.findViewById(R.id.radioEncodingHigh).performClick();

        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication());
        assertEquals(AppConfig.RESOLUTION_1080P, config.getResolution());
        assertEquals(AppConfig.ENCODING_LEVEL_HIGH, config.getEncodingLevel());
    }

    @Test
    public void theSignUpPageOpensForTheAccount() {
        Intent intent = new Intent().putExtra("email", "user@example.com");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // The page's WebView is taken as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address must carry the email URL-encoded, with @ written as %40.
        assertTrue(url, url.contains("Email=user%40example.com"));
        assertTrue(url, url.contains("youtube.com%2Ffeatures"));
    }

    @Test
    public void theViewerPageShowsItsTwoListsAndAnUnpaidUserItsBanner() {
        ViewerPageActivity viewer = Robolectric.buildActivity(ViewerPageActivity.class, fromMain).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        WebView live = (WebView) pager.getChildAt(0);
        // The first page shows the first entry of the viewer_pages array.
        assertEquals(viewer.getResources().getStringArray(R.array.viewer_pages)[0], shadowOf(live).getLastLoadedUrl());

        RelativeLayout banner = (RelativeLayout) viewer.findViewById(R.id.rLayout_BannerMain);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof VaultMoPubView);
        // The click is expected to empty the banner layout.
        viewer.findViewById(R.id.imageViewLeftArrow).performClick();
        assertEquals(0, banner.getChildCount());

        // Cleans up after the viewer so later tests start without its ads.
        ServerSelectActivity.getAdManager(viewer).releaseAds();
        ServerSelectActivity.clearInstance();
    }
}
