package com.dradalia.camerafi2.file_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MediaFileListActivityTest {
    private ActivityController<MainActivity> camera;

    @After
    public void closeCameraScreen() {
        if (camera != null) {
            camera.pause().stop().destroy();
            ServerSelectActivity.getInstance(camera.get()).releaseAds();
            ServerSelectActivity.clearInstance();
        }
    }

    private static File saveFolder(String kind) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFi2/" + kind);
        folder.mkdirs();
        return folder;
    }

    private static void putFile(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        file.setLastModified(modified);
    }

    private static MediaFileListActivity open() {
        MediaFileListActivity.setOptions(0, "CameraFi2/image", "CameraFi2/video", true, "", 0);
        MediaFileListActivity activity = Robolectric.buildActivity(MediaFileListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The launcher, its camera mode, then the camera screen's file list button. */
    private MediaFileListActivity openFromCameraScreen() {
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(launcher).getNextStartedActivity(); // the intro over the launcher
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        camera = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        camera.get().findViewById(R.id.imageViewGallery).performClick();
        Intent list = shadowOf(camera.get()).getNextStartedActivity();
        MediaFileListActivity activity = Robolectric.buildActivity(MediaFileListActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void listsTheSaveFoldersByTabAndOpensAFileThroughItsContentUri() throws IOException {
        putFile(saveFolder("image"), "first.jpg", 1000000L);
        putFile(saveFolder("image"), "second.jpg", 2000000L);
        putFile(saveFolder("image"), "notes.txt", 3000000L);
        putFile(saveFolder("video"), "clip1.mp4", 1000000L);
        putFile(saveFolder("video"), "clip2.mp4", 2000000L);

        MediaFileListActivity activity = openFromCameraScreen();
        ListView images = (ListView) activity.findViewById(R.id.filelist);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("second.jpg", rowText(images, 0));
        assertEquals("first.jpg", rowText(images, 1));

        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView videos = (ListView) activity.findViewById(R.id.filelist);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("clip2.mp4", rowText(videos, 0));

        View row = videos.getAdapter().getView(1, null, videos);
        row.findViewById(R.id.RelativeLayoutItem).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.dradalia.camerafi2.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/DCIM/CameraFi2/video/clip1.mp4"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anEmptyFolderShowsNotFoundAndOpensNothing() {
        saveFolder("image");
        MediaFileListActivity activity = open();
        ListView images = (ListView) activity.findViewById(R.id.filelist);
        ListAdapter adapter = images.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(activity.getString(R.string.image_not_found), rowText(images, 0));

        adapter.getView(0, null, images).findViewById(R.id.RelativeLayoutItem).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
