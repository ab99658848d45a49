/*
 * Three Robolectric tests drive ServerSelectActivity from outside: the first resolves the launcher
 * intent from the manifest and follows the intro it starts, the second opens it with a "from"
 * extra and checks the result it hands back, and the third takes screen mode and checks the
 * service it starts. Each test keeps the activity it built in the launcher field so that the
 * @After method can release its ads and clear its static instance. That method also resets the
 * static AppConfig.recordMode, which the second test turns on and which would otherwise carry over
 * into later tests run in the same sandbox.
 */
package com.dradalia.camerafi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dradalia.camerafi2.intro.IntroActivity;
import com.dradalia.camerafi2.screen.ScreenCaptureService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import appupdates.UpdateServer;
import unnamed.AppConfig;

/**
 * The launcher: it shows the intro over itself, and its choice of server and mode leads on to the camera screen,
 * back to the camera screen that opened it, or to screen mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectActivityTest {
    /**
     * Stays null until a test builds the activity, so a test that fails earlier leaves nothing to
     * release.
     */
    private Activity launcher;

    @After
    public void releaseAds() {
        AppConfig.recordMode = false;
        // Without this guard, a test that failed before building the activity would also fail in
        // cleanup.
        if (launcher != null) {
            ServerSelectActivity.getInstance(launcher).releaseAds();
            ServerSelectActivity.clearInstance();
        }
    }

    @Test
    public void theLauncherShowsTheIntroOverItselfWhichFetchesItsConfig() throws Exception {
        // Started before the activity is built, because the intro asks this server for its config;
        // the finally block stops it even when an assertion fails.
        UpdateServer server = UpdateServer.start();
        try {
            server.publishRelease("camerafi2", "common", "1.0.0.0", false, false);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) throws if the manifest declares no launcher activity for the package.
            ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            assertEquals(ServerSelectActivity.class.getName(), found.activityInfo.name);

            launcher = Robolectric.buildActivity(ServerSelectActivity.class, main).setup().get();
            assertTrue(ServerSelectActivity.mainUiEnabled);
            // Reading the started intent also removes it from the shadow's queue, so the activity
            // is built from this intent only once.
            Intent intro = shadowOf(launcher).getNextStartedActivity();
            assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

            Robolectric.buildActivity(IntroActivity.class, intro).setup();
            assertEquals("common", IntroActivity.appConfig.getRegion());
            assertEquals("1.0.0.0", IntroActivity.appConfig.getVersion());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCustomServerChosenFromTheCameraScreenGoesBackWithItsUrl() {
        // With the "from" extra set to 1, the activity acts as if opened by the camera screen, and
        // the assertNull below checks that it then starts no intro.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerSelectActivity.class).putExtra("from", 1);
        launcher = Robolectric.buildActivity(ServerSelectActivity.class, intent).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        launcher.findViewById(R.id.imageViewServerRtmp).performClick();
        ((EditText) launcher.findViewById(R.id.editTextServerUrl)).setText("rtmp://127.0.0.1/live/");
        ((EditText) launcher.findViewById(R.id.editTextStreamKey)).setText("key1");
        ((CheckBox) launcher.findViewById(R.id.checkBoxRecordOnly)).setChecked(true);
        // In this mode the click stores the choice and finishes with a result instead of starting
        // an activity, which the next assertions read.
        launcher.findViewById(R.id.buttonCameraMode).performClick();

        ShadowActivity shadow = shadowOf(launcher);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("changedServer", false));
        assertTrue(shadow.getResultIntent().getBooleanExtra("isCameraMode", false));
        assertTrue(launcher.isFinishing());

        AppConfig settings = new AppConfig(RuntimeEnvironment.getApplication());
        assertEquals(AppConfig.PROTOCOL_RTMP, settings.getSelectedServer());
        assertEquals("rtmp://127.0.0.1/live/key1", settings.getLiveStatus());
        assertTrue(AppConfig.recordMode);
    }

    @Test
    public void screenModeFromTheLauncherStartsTheCaptureService() {
        // Built without an intent or extras, unlike the second test, so it follows the plain
        // launcher path.
        launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        launcher.findViewById(R.id.imageViewServerYoutube).performClick();
        launcher.findViewById(R.id.buttonScreenMode).performClick();

        // A started service is recorded on the application's shadow, not on the activity's.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppConfig.SERVER_GOOGLE, new AppConfig(launcher).getSelectedServer());
        assertTrue(launcher.isFinishing());
    }
}
