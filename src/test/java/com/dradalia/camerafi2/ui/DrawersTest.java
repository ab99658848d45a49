/*
 * Drives the camera screen's drawers as a user would and checks the node graph that results. setUp
 * opens the screen through the launcher and keeps the graph from LiveNodeManager. Each test taps a
 * drawer item, fills the dialog it opens and flips its panel's switch or box. assertPlacedAs then
 * compares the graph's position, scale and rotation with those of the view on screen. The overlay
 * managers are static on MainActivity, so tearDown empties them for the next test.
 */
package com.dradalia.camerafi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.shop.ShopActivity;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import unnamed.AudioLabels;
import unnamed.BaseEncoder;
import unnamed.BitmapSourceNode;
import unnamed.DrawerLeftItem;
import unnamed.FileSourceNode;
import unnamed.FontListDialog;
import unnamed.LiveNodeManager;
import unnamed.NodeGraph;
import unnamed.SingleFingerRotateView;
import unnamed.WatermarkDialog;

/**
 * The camera screen, opened from the launcher: each drawer adds its source or overlay with a file made
 * here (a PNG, a short video, a written text), and the node graph holds the node at the place, size,
 * rotation and flip that its panel set, until the panel takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class DrawersTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so file names need only be
     * unique within one test.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private MainActivity main;
    private NodeGraph graph;

    @Before
    public void setUp() {
        // as the app starts: the launcher's camera mode opens the camera screen
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class).setup().get();
        shadowOf(launcher).getNextStartedActivity(); // the intro over the launcher
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Fails early if the camera-mode button stops leading to MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Read after setup, so it is the graph the camera screen is actually using.
        graph = LiveNodeManager.nodeGraph;
        idle();
    }

    @After
    public void tearDown() {
        // These managers are static and outlive the destroyed activity; without this, a later test
        // would start with the earlier test's overlays and counts.
        MainActivity.liveActive = false;
        MainActivity.watermarkManager.clearAll();
        MainActivity.videoSourceManager.clearAll();
        MainActivity.playbackController.clearAll();
        // Removes index 0 until the count reaches zero, since each removal shifts the remaining
        // views down.
        while (MainActivity.textOverlays.getViewCount() > 0)
            MainActivity.textOverlays.removeView2(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File png(String name, int color) throws Exception {
        // A solid 64x32 image filled with the given color, written as PNG so the dialog gets a
        // real file to load.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = files.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    /** The position of the first item whose name or type is the given one. */
    private static int find(ListView list, String nameOrType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DrawerLeftItem item = (DrawerLeftItem) list.getAdapter().getItem(i);
            if (nameOrType.equals(item.nameKey) || nameOrType.equals(item.tagKey))
                return i;
        }
        // Throws instead of returning -1, so a missing drawer item fails the test with its name.
        throw new AssertionError("no item " + nameOrType);
    }

    private static void tap(ListView list, int position) {
        // Clicks with a null view and the position as the id, then idles so the work the click
        // posts has run before the test looks.
        list.performItemClick(null, position, position);
        idle();
    }

    private boolean holds(Object node) {
        for (int i = 0; i < graph.getSourceCount(); i++) {
            // Compares by identity: a node counts as held only if the graph has that exact object
            // among its sources.
            if (graph.getSource(i, false) == node)
                return true;
        }
        return false;
    }

    /** The picture dialog as the user uses it: a row picked, then OK. */
    private static void pick(File file) {
        // The cast fails unless the last tap opened the picture dialog.
        WatermarkDialog dialog = (WatermarkDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's selection handler directly with the file's path and name and a blank
        // 64x36 drawable, as choosing a row would, then presses OK.
        dialog.onWatermarkSelected(file.getPath(), file.getName(), 1.0, 0,
                new BitmapDrawable(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)));
        dialog.findViewById(R.id.watermark_dialog_ok_btn).performClick();
        idle();
    }

    private void assertPlacedAs(Object node, SingleFingerRotateView view) {
        MainLayout layout = main.mainLayout;
        // Scale is the view's image size in pixels, divided by the pixel scale and then by the
        // screen size; for example, an image 200 px wide at pixel scale 2 on a screenWidth of 1000
        // gives 0.1.
        float scale = layout.getWindowInfo().getPixelScale();
        // All five values must match the on-screen view to within 1e-6.
        assertEquals(layout.viewXToNormalized(view.getX(), view.getViewWidth()), graph.getX(node, -1, NodeGraph.MAIN), 1e-6);
        assertEquals(layout.viewYToNormalized(view.getY(), view.getViewHeight()), graph.getY(node, -1, NodeGraph.MAIN), 1e-6);
        assertEquals(view.getImageWidth() / scale / unnamed.DisplayConstants.screenWidth, graph.getScaleX(node, -1, NodeGraph.MAIN), 1e-6);
        assertEquals(view.getImageHeight() / scale / unnamed.DisplayConstants.screenHeight, graph.getScaleY(node, -1, NodeGraph.MAIN), 1e-6);
        assertEquals(view.getRotation(), graph.getRotation(node, -1, NodeGraph.MAIN), 1e-6);
    }

    @Test
    public void imageDrawerPutsThePictureWhereItsViewStandsAndTakesItOut() throws Exception {
        MainActivity.liveActive = true;  // a personal serial key: adding overlays is unlocked
        ListView right = list(R.id.drawerRightListview);
        tap(right, find(right, "IMAGE_BTN"));
        pick(png("logo.png", Color.RED));
        SingleFingerRotateView view = MainActivity.watermarkManager.getView(0);
        view.setRotation(30f);

        // Opens the panel of the added picture, which holds imageSwitch.
        tap(right, find(right, AudioLabels.IMAGE));
        ((SwitchButton) main.findViewById(R.id.imageSwitch)).setChecked(true);
        BitmapSourceNode node = MainActivity.watermarkManager.getOverlay(0);
        assertTrue(holds(node));
        assertPlacedAs(node, view);
        assertEquals(30.0, graph.getRotation(node, -1, NodeGraph.MAIN), 1e-6);

        ((SwitchButton) main.findViewById(R.id.imageSwitch)).setChecked(false);
        // Switching the panel off takes the same node out of the graph.
        assertFalse(holds(node));
    }

    @Test
    public void textDrawerPutsTheWrittenTextIntoTheProgram() throws Exception {
        MainActivity.liveActive = true;
        ListView right = list(R.id.drawerRightListview);
        tap(right, find(right, "TEXT_BTN"));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.custom_text_edit)).setText("On air");
        editor.findViewById(R.id.custom_text_ok_btn).performClick();
        idle();
        // After OK, the text item in the drawer is named with the written text.
        assertEquals("On air", ((DrawerLeftItem) right.getAdapter().getItem(find(right, AudioLabels.TEXT))).nameValue);

        tap(right, find(right, AudioLabels.TEXT));
        ((SwitchButton) main.findViewById(R.id.textSwitch)).setChecked(true);
        BitmapSourceNode node = MainActivity.textOverlays.getOverlay(0);
        assertTrue(holds(node));
        assertPlacedAs(node, MainActivity.textOverlays.getView(0));
        Bitmap text = ((BitmapDrawable) MainActivity.textOverlays.getDrawable(0)).getBitmap();
        // The node's active width equals the width of the rendered text bitmap, which must be
        // above zero.
        assertTrue(node.getActiveFormat().width == text.getWidth() && text.getWidth() > 0);

        ((SwitchButton) main.findViewById(R.id.textSwitch)).setChecked(false);
        assertFalse(holds(node));
    }

    @Test
    public void theTextEditorsFontButtonListsTheFonts() {
        MainActivity.liveActive = true;
        ListView right = list(R.id.drawerRightListview);
        tap(right, find(right, "TEXT_BTN"));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_text_font_btn).performClick();
        FontListDialog fonts = (FontListDialog) ShadowDialog.getLatestDialog();
        assertTrue(fonts.isShowing());
        // The font list opens over the text editor with three fonts.
        assertEquals(3, fonts.fontAdapter.getCount());
    }

    @Test
    public void addingIsLimitedToThreePicturesAndLockedForUnpaidUsers() throws Exception {
        ListView right = list(R.id.drawerRightListview);
        tap(right, find(right, "IMAGE_BTN"));
        // Without liveActive, the add button only starts the shop.
        assertEquals(ShopActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity.liveActive = true;
        for (int i = 0; i < 3; i++) {
            tap(right, find(right, "IMAGE_BTN"));
            pick(png("logo" + i + ".png", Color.BLUE));
        }
        // The dialog from the third picture; a fourth tap must not open another one.
        Dialog third = ShadowDialog.getLatestDialog();
        tap(right, find(right, "IMAGE_BTN"));
        assertTrue(third == ShadowDialog.getLatestDialog());
        // Still three pictures after the fourth tap.
        assertEquals(3, MainActivity.watermarkManager.getViewCount());
    }

    @Test
    public void videoDrawerPlacesAVideoFileAsPictureInPictureWithTheTurnAndFlipOfItsPanel() throws Exception {
        // a short video: an H.264 track of 320x180 in a file, and the phone's decoder and encoder for it
        File clip = files.newFile("clip.mp4");
        // Registers a 320x180 H.264 track with 64 zero bytes for the file's path, so the extractor
        // finds a video track in the empty file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), MediaFormat.createVideoFormat("video/avc", 320, 180), new byte[64]);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        // One decoder and one encoder, both Baseline profile at level 4.1, up to 1920x1080, with
        // planar YUV 4:2:0, so the file source can be set up with both.
        for (boolean encoder : new boolean[] {false, true}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(encoder ? "avc.encoder" : "avc.decoder").setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(encoder)
                            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        }
        MainActivity.liveActive = true;
        ListView left = list(R.id.drawerLeftListview);
        tap(left, find(left, AudioLabels.VIDEO_SOURCE));
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewSelectVideoFile).performClick();
        idle();
        pick(clip);
        // The new source's item is named AudioLabels.VIDEO_SOURCE plus "3", and its tagValue is
        // the id used to look up both the node and the source.
        int item = find(left, AudioLabels.VIDEO_SOURCE + "3");
        String hash = ((DrawerLeftItem) left.getAdapter().getItem(item)).tagValue;
        BaseEncoder node = MainActivity.videoSourceManager.findNodeById(hash);
        assertTrue(node instanceof FileSourceNode);

        // the panel's picture-in-picture box shows the picture on the screen; a tap on it puts it into the program
        tap(left, item);
        View panel = main.findViewById(R.id.VideoLayout);
        // Checking the picture-in-picture box shows the view; tapping on_view then puts the node
        // into the program.
        panel.findViewById(R.id.CheckBoxPip).performClick();
        idle();
        SingleFingerRotateView view = MainActivity.videoSourceManager.findSourceById(hash).getSingleFingerView();
        view.findViewById(R.id.on_view).performClick();
        panel.findViewById(R.id.rotation_btn_right).performClick();
        panel.findViewById(R.id.rotation_btn_horizontal).performClick();
        assertTrue(holds(node));
        assertPlacedAs(node, view);
        // One turn right gives 90 degrees and the horizontal button sets flipX, leaving flipY
        // false.
        assertEquals(90.0, graph.getRotation(node, -1, NodeGraph.MAIN), 1e-6);
        assertTrue(graph.getFlipX(node, -1, NodeGraph.MAIN));
        assertFalse(graph.getFlipY(node, -1, NodeGraph.MAIN));

        panel.findViewById(R.id.CheckBoxPip).performClick();
        idle();
        // Unchecking the box takes the node out of the graph again.
        assertFalse(holds(node));
    }
}
