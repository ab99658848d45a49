package com.dradalia.camerafi2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import appupdates.UpdateServer;

/**
 * Starts the app as a phone does: the manifest's launcher activity, with the update server's stand-in running.
 * Writes the launcher's screen to target/launcher.png and the screen that it starts over itself (the intro) to
 * target/top.png, then takes the launcher's camera mode and writes the camera screen to target/camera.png, and
 * prints the texts on them. Not a test: run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        // the update server that the intro asks, holding this version of the app
        UpdateServer updates = UpdateServer.start();
        updates.publishRelease("camerafi2", "common", "1.0.0.0", false, false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, main).setup();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Activity launcher = controller.get();
        Intent next = org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity();
        shot(launcher, "target/launcher.png");
        if (next != null) {
            // the screen that the launcher started over itself (the intro), as it shows on top
            System.out.println("started: " + next);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> topClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity top = Robolectric.buildActivity(topClass, next).setup().get();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            System.out.println("top: " + top.getClass().getName());
            shot(top, "target/top.png");
        }
        // the launcher's camera mode: the camera screen, written to target/camera.png
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        Intent started;
        while ((started = org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity()) != null) {
            if (MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                Activity camera = Robolectric.buildActivity(MainActivity.class, started).setup().get();
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                System.out.println("camera screen: " + camera.getClass().getName());
                shot(camera, "target/camera.png");
            }
        }
        updates.stop();
    }

    static void shot(Activity activity, String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen " + v.getWidth() + "x" + v.getHeight() + " -> " + path);
        printTexts(v);
    }

    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
