package com.dradalia.camerafi2.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.dradalia.camerafi2.AppInfoActivity;
import com.dradalia.camerafi2.EventActivity;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import appupdates.UpdateServer;

/**
 * The intro that the launcher shows over itself: it asks the update server for the app's config, offers a newer
 * version, opens the app-info pager on the first start, shows the announced event until the user hides it, and then
 * shows an unpaid user the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private UpdateServer server;
    private ServerSelectActivity launcher;
    private ActivityController<ServerSelectActivity> launcherController;

    @Before
    public void startServer() throws Exception {
        server = UpdateServer.start();
    }

    @After
    public void stop() {
        server.stop();
        MainActivity.liveActive = false;
        if (launcher != null) {
            ServerSelectActivity.getInstance(launcher).releaseAds();
            ServerSelectActivity.clearInstance();
        }
    }

    private IntroActivity startApp() {
        launcherController = Robolectric.buildActivity(ServerSelectActivity.class).setup();
        launcher = launcherController.get();
        Intent intro = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
    }

    /** Lets the intro's threads and the main looper run until the intro starts a screen, shows an ad or finishes. */
    private static Intent runUntilStarted(IntroActivity intro, int tenthsOfSecond) throws Exception {
        Intent started = null;
        for (int i = 0; i < tenthsOfSecond && started == null && !intro.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            started = shadowOf(intro).getNextStartedActivity();
        }
        ShadowLooper.idleMainLooper();
        return started != null ? started : shadowOf(intro).getNextStartedActivity();
    }

    /** After the first start's app-info pager, a start shows the announced event; the user hides it and closes it. */
    private void hideTheEvent() throws Exception {
        server.announceEvent("camerafi2", "common", 7, true, "v7");
        shadowOf(startApp()).getNextStartedActivity(); // the first start's app-info pager
        IntroActivity intro = startApp();
        Intent event = runUntilStarted(intro, 50);
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        EventActivity page = Robolectric.buildActivity(EventActivity.class, event).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonEventVideo).getVisibility());
        ((CheckBox) page.findViewById(R.id.checkBoxEventHide)).setChecked(true);
        page.findViewById(R.id.buttonEventClose).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpdateDialog() {
        server.publishRelease("camerafi2", "en", "1.0.1.0", true, false);
        IntroActivity intro = startApp();
        assertEquals("en", IntroActivity.appConfig.getRegion());
        assertEquals("1.0.1.0", IntroActivity.appConfig.getVersion());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.software_update), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.dradalia.camerafi2", shadowOf(intro).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateServerThatNeverAnswersHoldsTheStartOnlyBriefly() throws Exception {
        server.stop();
        final ServerSocket silent = new ServerSocket(80); // takes the app's connection and never answers
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    silent.close();
                } catch (IOException e) {
                }
            }
        }, 20000);
        long start = System.currentTimeMillis();
        startApp();
        assertTrue(System.currentTimeMillis() - start < 10000);
        silent.close();
    }

    @Test
    public void aForcedUpdateCannotBeDeclinedAndTheSameVersionBringsNoDialog() {
        server.publishRelease("camerafi2", "common", "2.0.0.0", true, true);
        startApp();
        assertEquals("common", IntroActivity.appConfig.getRegion());
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        ShadowAlertDialog.reset();
        server.publishRelease("camerafi2", "common", "1.0.0.0", true, true);
        startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFirstStartShowsTheAppInfoPagerWhoseStartOpensTheLauncherAndASecondStartDoesNot() throws Exception {
        Intent info = shadowOf(startApp()).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
        AppInfoActivity page = Robolectric.buildActivity(AppInfoActivity.class, info).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // the store link, on a phone without a store app, leaves the pager where it was
        shadowOf(page.getApplication()).checkActivities(true);
        pager.findViewById(R.id.imageViewGScope).performClick();
        pager.findViewById(R.id.imageViewStart).performClick();
        Intent start = shadowOf(page).getNextStartedActivity();
        assertEquals(ServerSelectActivity.class.getName(), start.getComponent().getClassName());
        // the intro and the pager have finished, so the launcher is on top: a single-top launcher takes the
        // intent itself, as a phone hands it on, and starts no second intro
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, page.getPackageManager().getActivityInfo(start.getComponent(), 0).launchMode);
        launcherController.newIntent(start);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        IntroActivity intro = startApp();
        assertNull(runUntilStarted(intro, 70));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void backOnTheEventPageLeavesNoIntroBehind() throws Exception {
        server.announceEvent("camerafi2", "common", 7, true, "v7");
        shadowOf(startApp()).getNextStartedActivity(); // the first start's app-info pager
        IntroActivity intro = startApp();
        Intent event = runUntilStarted(intro, 50);
        Robolectric.buildActivity(EventActivity.class, event).setup().get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anUnpaidUserWhoHidTheEventGetsTheInterstitial() throws Exception {
        hideTheEvent();

        IntroActivity intro = startApp();
        runUntilStarted(intro, 30);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.ImageViewIntroBackground).getVisibility());
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aPaidUserGetsNoInterstitial() throws Exception {
        hideTheEvent();
        MainActivity.liveActive = true;

        IntroActivity intro = startApp();
        runUntilStarted(intro, 50);
        assertTrue(intro.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
