/*
 * Keeps a process-wide list of media sources and drives how their nodes enter, leave and are
 * transformed in the shared node graph held by LiveNodeManager; each source pairs a file path and
 * thumbnail with either a file playback node or a still-bitmap node. Sources are added with
 * addVideoSource, placed in the graph by replaceSource (main or picture-in-picture at a z-order),
 * started by switchSource, and later detached and released by saveSourceState, saveAllStates or
 * clearAll. Each item keeps its transform in its own settings object: saveSourceState writes
 * rotation and flips into it, the draggable overlay writes position and scale through
 * captureState, and replaceSource reads them back. End-of-stream events from file nodes come back
 * through onPlayerEvent, which asks the left drawer for the follow-up action and uses
 * buildReplaceInfo to choose its arguments. Indices taken by the public methods are positions in
 * the shared list, so they shift whenever removeSource or clearAll runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.ui.DrawerBottom;
import com.dradalia.camerafi2.ui.DrawerLeft;
import com.dradalia.camerafi2.ui.MainLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages a list of video and image sources for PIP / mixing.
 */
public class VideoSourceManager {
    /**
     * Static, so every VideoSourceManager instance reads and changes the same list; an index or
     * hash code obtained through one instance refers to the same item in another until
     * removeSource or clearAll changes the list.
     */
    private static ArrayList<VideoItem> videoSources = new ArrayList<>();

    /**
     * Cast to MainActivity throughout, so the manager only works when constructed with that
     * activity.
     */
    private Context context;
    private MainLayout mainLayout;
    /**
     * Overlay for the source last shown by setVisibility; captureState, detachSource and
     * updateViewAttachment act on whichever view this holds, and it stays set after the overlay is
     * hidden.
     */
    private SingleFingerRotateView singleFingerView;
    /**
     * Starts as a standalone PipSettings, but setVisibility points it at the shown item's own
     * settings object, so captureState then writes straight into that item's stored transform.
     */
    private PipSettings savedState = new PipSettings();

    public VideoSourceManager(Context context, MainLayout mainLayout) {
        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        this.mainLayout = mainLayout;
        init();
        Logger.logError(Logger.getMethodName2());
    }

    private void init() {

    }

    /**
     * Add a new media source (video or image) to the list.
     */
    public void addVideoSource(boolean video, String absolutePath, String fileName, String hashCode,
                               Drawable drawable, String tag) throws Exception {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(),
                "video:%s, absolutePath:%s, fileName:%s, hashCode:%s",
                video ? "true" : "false", absolutePath, fileName, hashCode);

        // A missing file ends the call without adding anything or throwing, so a caller cannot
        // tell from the call alone that nothing was added.
        File f = new File(absolutePath);
        if (!f.exists()) {
            return;
        }

        // The drawable must be a BitmapDrawable or the cast throws; its bitmap is the one kept on
        // the item and later used for the aspect-ratio choice and for the overlay image.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Decodes the file itself; this decoded bitmap only feeds the still-image node, while
        // video files go to the file node by path.
        Bitmap bmp = BitmapFactory.decodeFile(absolutePath);

        VideoItem vItem = new VideoItem();
        vItem.setVideo(video);
        vItem.setAbsolutePath(absolutePath);
        vItem.setFileName(fileName);
        vItem.setHashCode(hashCode);
        vItem.setBitmap(bitmap);
        vItem.setDrawable(drawable);
        vItem.setTag(tag);

        if (video) {
            vItem.setFileNode(new FileSourceNode(LiveNodeManager.nodeContext, hashCode, absolutePath));
        } else {
            vItem.setBitmapNode(new BitmapSourceNode(LiveNodeManager.nodeContext, hashCode, bmp));
        }

        vItem.setEventNames(new EventNames());
        // No duplicate check: adding the same hash code twice keeps both items, and the lookup
        // methods return the first match.
        videoSources.add(vItem);

        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Assign a listener (event callbacks) to a video item.
     */
    public void setListener(String hashCode, EventNames eventNames) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());

        // Unlike the lookups, this loop does not stop at the first match, so every item with the
        // hash code gets the same listener object.
        for (int i = 0; i < videoSources.size(); i++) {
            if (videoSources.get(i).getHashCode().equals(hashCode)) {
                videoSources.get(i).setEventNames(eventNames);
            }
        }

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Attach a source node at index 0 and stop it.
     */
    public void releaseSource(int index) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());

        VideoItem videoSource;
        BaseEncoder node;

        // The index is a position in the shared list; an out-of-range index throws from
        // ArrayList.get.
        videoSource = (VideoItem) videoSources.get(index);
        boolean video = videoSource.isVideo();

        Logger.logDebugFormat(Logger.getMethodName2(), "index:%d, video:%s", index, video ? "true" : "false");

        // Both branches put the node at z-order 0, link it into the graph and stop it; only the
        // setup before that differs.
        if (video) {
            node = videoSource.getFileNode();
            FileSourceNode fileSourceNode = (FileSourceNode) node;

            LiveNodeManager.nodeGraph.setZOrder(node, 0);
            BaseEncoder.link(node, LiveNodeManager.nodeGraph);

            // Looping is turned on here, while replaceSource turns it off and attaches the
            // end-of-stream handler.
            fileSourceNode.setLooping(true);
            node.stop();
        } else {
            node = videoSource.getBitmapNode();
            BitmapSourceNode bitmapSourceNode = (BitmapSourceNode) node;

            bitmapSourceNode.setFrameRate(24);
            LiveNodeManager.nodeGraph.setZOrder(node, 0);
            BaseEncoder.link(node, LiveNodeManager.nodeGraph);

            node.stop();
        }

        Logger.logError(Logger.getMethodName2());

    }

    /**
     * Replace the current source with a new one at a specific layout z-order.
     */
    public void replaceSource(int index, int z, boolean isPIP, boolean replaceX) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s, index:%d",
                videoSources.size(), index);

        PipSettings clv = new PipSettings();
        VideoItem videoSource;
        BaseEncoder node;

        // Same index rule as releaseSource: a position in the shared list, throwing when out of
        // range.
        videoSource = videoSources.get(index);

        boolean video = videoSource.isVideo();
        if (video) {
            node = videoSource.getFileNode();
        } else {
            node = videoSource.getBitmapNode();
        }

        Logger.logDebugFormat(Logger.getMethodName2(), "index:%d,  z:%d, isPIP:%s, replace:%s",
                index, z, isPIP ? "true" : "false", replaceX ? "true" : "false");
        Logger.logDebugFormat(Logger.getMethodName2(), "videoSource.vsp:" + videoSource.settings);

        // Ensure video playback settings
        if (video) {
            // Looping is switched off and the listener set before the node is placed in the graph,
            // so events from this node, including the end event, are routed to onPlayerEvent.
            FileSourceNode fileSourceNode = (FileSourceNode) node;
            fileSourceNode.setLooping(false);
            fileSourceNode.setEventListener(new NodeEventListener() {
                @Override
                public void onEvent(BaseEncoder src, int eventId, Object... params) {
                    onPlayerEvent(src, eventId, params);
                }
            });
        } else {
            BitmapSourceNode bitmapSourceNode = (BitmapSourceNode) node;
            // Stills get a fixed 24 frames per second, the same rate releaseSource uses.
            bitmapSourceNode.setFrameRate(24);
        }

        // Replace the node at z, or attach this one fresh
        if (replaceX) {
            // The old node's main-slot settings are fetched only for logging; the transform values
            // actually reused are read one by one below.
            SettingsState clv2 = LiveNodeManager.nodeGraph.getSettings(
                    (BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(z),
                    NodeGraph.MAIN);
            Logger.logDebugFormat(Logger.getMethodName2(), "clv:" + clv2);

            // The outgoing node's name is handed to the activity through setSourceByHash before
            // that node is released.
            String tag = ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(z)).getName();
            ((MainActivity) context).setSourceByHash(tag);

            // All seven transform values of the node at z are copied into clv before it is
            // released and replaced, so PIP mode can give the incoming node the same placement.
            clv.rotation = LiveNodeManager.nodeGraph.getRotation(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);
            clv.x = LiveNodeManager.nodeGraph.getX(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);
            clv.y = LiveNodeManager.nodeGraph.getY(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);
            clv.width = LiveNodeManager.nodeGraph.getScaleX(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);
            clv.height = LiveNodeManager.nodeGraph.getScaleY(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);
            clv.flipVertical = LiveNodeManager.nodeGraph.getFlipY(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);
            clv.flipHorizontal = LiveNodeManager.nodeGraph.getFlipX(
                    LiveNodeManager.nodeGraph.getNodeAt(z), z, NodeGraph.MAIN);

            ((BaseEncoder) LiveNodeManager.nodeGraph.getNodeAt(z)).release();
            // The new node takes slot z in place of the released one; the other branch instead
            // links the node and then sets its z-order.
            LiveNodeManager.nodeGraph.replaceNode(z, node);
        } else {
            BaseEncoder.link(node, LiveNodeManager.nodeGraph);
            LiveNodeManager.nodeGraph.setZOrder(node, z);
        }

        // Apply transform settings based on mode
        if (isPIP) {
            // A PIP replacement inherits the outgoing node's placement, so swapping sources in a
            // PIP slot keeps its position, size, rotation and flips.
            if (replaceX) {
                LiveNodeManager.nodeGraph.setRotation(node, clv.rotation, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosX(node, clv.x, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(node, clv.y, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(node, clv.width, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(node, clv.height, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(node, clv.flipVertical, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(node, clv.flipHorizontal, NodeGraph.MAIN);
            } else {
                // A fresh PIP source uses the item's stored settings, whose position and scale
                // come from captureState and whose rotation and flips saveSourceState refreshes.
                LiveNodeManager.nodeGraph.setRotation(node, videoSource.settings.rotation, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosX(node, videoSource.settings.x, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setPosY(node, videoSource.settings.y, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleX(node, videoSource.settings.width, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setScaleY(node, videoSource.settings.height, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipVertical(node, videoSource.settings.flipVertical, NodeGraph.MAIN);
                LiveNodeManager.nodeGraph.setFlipHorizontal(node, videoSource.settings.flipHorizontal, NodeGraph.MAIN);
            }
        } else {
            // Full-frame mode keeps only right-angle rotations: the double is truncated to int and
            // any non-multiple of 90 becomes 0, so 270.0 stays 270, 45.0 becomes 0, and 89.9
            // truncates to 89 and also becomes 0; position then resets to 0,0 and scale to 1.
            int rotation = (int) videoSource.settings.rotation;
            if ((rotation % 90) != 0) rotation = 0;
            boolean flipVertical = videoSource.settings.flipVertical;
            boolean flipHorizontal = videoSource.settings.flipHorizontal;

            LiveNodeManager.nodeGraph.setRotation(node, (double) rotation, NodeGraph.MAIN);
            LiveNodeManager.nodeGraph.setPosX(node, 0.0, NodeGraph.MAIN);
            LiveNodeManager.nodeGraph.setPosY(node, 0.0, NodeGraph.MAIN);
            LiveNodeManager.nodeGraph.setScaleX(node, 1.0, NodeGraph.MAIN);
            LiveNodeManager.nodeGraph.setScaleY(node, 1.0, NodeGraph.MAIN);
            LiveNodeManager.nodeGraph.setFlipVertical(node, flipVertical, NodeGraph.MAIN);
            LiveNodeManager.nodeGraph.setFlipHorizontal(node, flipHorizontal, NodeGraph.MAIN);
        }

        // PIP sources are left inactive here; detachSource, reached through switchSource or the
        // overlay callback, later activates and starts them.
        if (isPIP)
            LiveNodeManager.nodeGraph.setActive(node, false, LiveNodeManager.videoCodec);

        // Apply and maintain aspect ratio
        applyAspectRatio(index);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Update aspect ratio for all sources.
     */
    public void updateAllAspects() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());

        // Each call has its own try block, so one failing index does not stop the rest.
        for (int index = 0; index < videoSources.size(); index++) {
            applyAspectRatio(index);
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Chooses whether the node keeps its aspect by fitting width or height, comparing the item's
     * thumbnail ratio with the output ratio.
     */
    private void applyAspectRatio(int index) {
        Logger.logDebug(Logger.getMethodName2());
        try {
            String resolution = ((MainActivity) context).accountHelper.getResolution();
            // The target is 16:9 unless the account resolution string is exactly "480p", which
            // switches it to 4:3.
            double aspectTargetResolution = 16 / 9d;

            if (resolution.equals("480p")) {
                aspectTargetResolution = 4 / 3d;
            }

            Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
            VideoItem videoSource = videoSources.get(index);
            Bitmap bitmap = videoSource.getBitmap();

            // Example: a 1920x1080 thumbnail gives 1.777..., equal to the 16:9 target, so height
            // fitting is chosen; a 2:1 image gives 2.0 and fits width; under 480p the same
            // 1920x1080 thumbnail exceeds 1.333 and fits width.
            double aspectSource = (double) bitmap.getWidth() * 1 / bitmap.getHeight();
            Logger.logDebugFormat(Logger.getMethodName2(), "index:%d, bitmap(%dX%d ratioSource:%f)", index, bitmap.getWidth(), bitmap.getHeight(), aspectSource);
            Logger.logDebugFormat(Logger.getMethodName2(), "resolution:%s", resolution);

            BaseEncoder node;
            if (videoSource.isVideo()) {
                node = videoSource.getFileNode();
            } else {
                node = videoSource.getBitmapNode();
            }

            if (aspectTargetResolution < aspectSource) {
                Logger.logDebugFormat(Logger.getMethodName2(), "setSourceMaintainAspectRatioBasedOnW");
                LiveNodeManager.nodeGraph.setAspectFitWidth(node, true, NodeGraph.MAIN);
            } else {
                Logger.logDebugFormat(Logger.getMethodName2(), "setSourceMaintainAspectRatioBasedOnH");
                LiveNodeManager.nodeGraph.setAspectFitHeight(node, true, NodeGraph.MAIN);
            }

        } catch (Exception e) {
            // Any failure, such as a missing resolution or bitmap, is printed and swallowed, so
            // callers such as replaceSource carry on.
            e.printStackTrace();
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Handle playback events from a file source node (end of stream).
     */
    private void onPlayerEvent(BaseEncoder src, int eventId, Object... params) {
        // Every event except position updates is logged; only EVENT_END is acted on.
        if (eventId != FileSourceNode.EVENT_POSITION) {
            Logger.logDebugFormat(Logger.getMethodName2(), "eventId:0x%X(%d)", eventId, eventId);
        }

        if (eventId == FileSourceNode.EVENT_END) {
            // params[0] must be a Boolean; an end event that did not reach end of file returns
            // without any action.
            Boolean bReachedEof = (Boolean) params[0];

            Logger.logDebugFormat(Logger.getMethodName2(), "bReachedEof:%s", bReachedEof ? "true" : "false");

            if (!bReachedEof) {
                return;
            }

            FileSourceNode fileSourceNode = (FileSourceNode) src;
            String tag2 = fileSourceNode.getName();
            // The node's name serves as the tag for finding the drawer item that owns this source;
            // a source with no drawer item is ignored.
            DrawerLeftItem item = mainLayout.getDrawerLeft().findItemByTag(tag2);
            if (item == null) return;

            Logger.logDebugFormat(Logger.getMethodName2(), "tag2:" + tag2);
            Logger.logDebugFormat(Logger.getMethodName2(), "Name1:" + item.nameKey);
            Logger.logDebugFormat(Logger.getMethodName2(), "eventAction:" + item.extraState);
            try {
                // endVideo holds a source name that buildReplaceInfo looks up; action code 4 is
                // used for the video end here and in buildReplaceInfo, and 5 below for the audio
                // end.
                if (item.extraState.endVideo != null) {
                    String foundName = item.nameKey;
                    ReplaceInfo replaceInfo = buildReplaceInfo(4, item, mainLayout.getDrawerLeft(),
                            mainLayout.getDrawerBottom());
                    Logger.logDebugFormat(Logger.getMethodName2(), "replaceInfo:" + replaceInfo);

                    // A null result, from an unlisted count combination or an error, skips the
                    // dispatch entirely.
                    if (replaceInfo != null) {
                        EventActionDispatcher.dispatchEventAction(context, item.extraState, 4, replaceInfo);
                        // When the returned info names a different source than the finished one,
                        // the finished source is marked off and out of PIP in the left drawer, and
                        // the bottom drawer is closed.
                        if (!item.nameKey.equals(replaceInfo.name)) {
                            mainLayout.getDrawerLeft().updateSourceState(false, foundName);
                            mainLayout.getDrawerLeft().updateSourcePipState(false, foundName);
                            mainLayout.getDrawerBottom().closeDrawer();
                        }
                    }
                }

                // The audio follow-up is dispatched independently of the video one and without
                // replace info.
                if (item.extraState.endAudio != null) {
                    EventActionDispatcher.dispatchEventAction(context, item.extraState, 5, null);
                }
            } catch (Exception e) {
                // Errors from lookup or dispatch are logged rather than thrown, keeping them
                // inside this node event callback.
                Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
            }
        }
    }

    /**
     * Activate the source at the given index and start it.
     */
    public void switchSource(int index, int z, boolean isPIP, boolean replaceX) throws Exception {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "zX:%d, isPIP:%s, replaceX:%s", z,
                isPIP ? "true" : "false", replaceX ? "true" : "false");
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());

        VideoItem videoSource;
        BaseEncoder node;

        // Only index and isPIP affect the outcome; z and replaceX are logged but not used.
        videoSource = (VideoItem) videoSources.get(index);
        boolean video = videoSource.isVideo();
        if (video) {
            node = videoSource.getFileNode();
        } else {
            node = videoSource.getBitmapNode();
        }

        detachSource(node, isPIP);

        Logger.logError(Logger.getMethodName2());
    }

    private void detachSource(BaseEncoder node, boolean isPIP) throws Exception {
        Logger.logDebug(Logger.getMethodName2());

        // Counts PIP-enabled video sources across the left drawer and the two bottom-drawer
        // switches.
        int countAllVideoSourcePIPOn = ((MainActivity) context).mainLayout.getDrawerLeft().countVideoPipOn()
                + (((MainActivity) context).mainLayout.getDrawerBottom().isVideo1PipChecked() ? 1 : 0)
                + (((MainActivity) context).mainLayout.getDrawerBottom().isVideo2PipChecked() ? 1 : 0);

        Logger.logDebugFormat(Logger.getMethodName2(), "countAllVideoSourcePIPOn:%d", countAllVideoSourcePIPOn);

        // With no PIP source on, or when this source is itself PIP, the overlay is removed from
        // the texture layout; the removal is posted to the UI thread from a short-lived worker
        // thread, so it runs asynchronously and may happen after the node is started below.
        if (countAllVideoSourcePIPOn == 0 || isPIP) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.logDebugFormat(Logger.getMethodName2(), "singleFingerView remove 1");
                            ((MainActivity) context).mainLayout.getMainTextureViewLayout().removeView(singleFingerView);
                        }
                    });
                }
            }).start();
        }

        // The node is marked active for the shared video codec and then started; replaceSource
        // marks PIP nodes inactive, so this is where they become active.
        LiveNodeManager.nodeGraph.setActive(node, true, LiveNodeManager.videoCodec);

        node.start();

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Save the state of all sources and release their nodes.
     */
    public void saveAllStates() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());

        // One try block wraps the whole loop, so an exception at one index leaves every later
        // source unsaved and unreleased.
        try {
            for (int index = 0; index < videoSources.size(); index++) {
                saveSourceState(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logError(Logger.getMethodName2());
    }

    public void saveSourceState(int index) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
        BaseEncoder node;

        VideoItem videoSource = videoSources.get(index);
        boolean video = videoSource.isVideo();

        // Cached state is cleared before the graph values are read back.
        videoSource.clearCachedState();

        Logger.logDebugFormat(Logger.getMethodName2(), "index:%d, video:%s", index, video ? "true" : "false");
        if (video) {
            node = videoSource.getFileNode();
        } else {
            node = videoSource.getBitmapNode();
        }

        // Only rotation and the two flips are read back from the graph, with -1 as the position
        // argument; x, y, width and height in settings keep their earlier values.
        videoSource.settings.rotation = LiveNodeManager.nodeGraph.getRotation(node,
                -1, NodeGraph.MAIN);
        videoSource.settings.flipVertical = LiveNodeManager.nodeGraph.getFlipY(node, -1,
                NodeGraph.MAIN);
        videoSource.settings.flipHorizontal = LiveNodeManager.nodeGraph.getFlipX(node, -1,
                NodeGraph.MAIN);

        // Released first, then unlinked; the item still refers to the same node object afterwards,
        // which replaceSource or switchSource would use again.
        node.release();
        BaseEncoder.unlink(node, LiveNodeManager.nodeGraph);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Release and remove all sources from the list.
     */
    public void clearAll() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());

        for (int index = 0; index < videoSources.size(); index++) {
            VideoItem videoSource = videoSources.get(index);
            BaseEncoder node;
            if (videoSource.isVideo()) {
                node = videoSource.getFileNode();
            } else {
                node = videoSource.getBitmapNode();
            }

            Logger.logDebugFormat(Logger.getMethodName2(), "vNode:" + node);
            Logger.logDebugFormat(Logger.getMethodName2(), "vNode._tag():%s", node.getName());

            // Here the node is unlinked before it is released, the reverse of saveSourceState.
            BaseEncoder.unlink(node, LiveNodeManager.nodeGraph);
            node.release();
        }

        // Clearing the static list empties it for every instance; afterwards findSourceById and
        // findNodeById return null, indexOfId returns 0 and getSource throws until sources are
        // added again.
        videoSources.clear();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Remove a source at a given index.
     */
    public void removeSource(int index) {
        Logger.logDebug(Logger.getMethodName2());
        // Removes only the list entry: the node is neither unlinked nor released here, and every
        // later entry shifts down by one index.
        videoSources.remove(index);
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Find the index of a video source by hash code (0 when not found).
     */
    public int indexOfId(String hashCode) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
        // Starting at 0 makes a missing hash indistinguishable from a match at index 0;
        // buildReplaceInfo uses this value directly.
        int index = 0;
        for (int i = 0; i < videoSources.size(); i++) {
            if (videoSources.get(i).getHashCode().equals(hashCode)) {
                index = i;
                break;
            }
        }
        Logger.logError(Logger.getMethodName2());
        return index;
    }

    /**
     * Get node instance by hash ID.
     */
    public BaseEncoder findNodeById(String hashCode) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
        // Returns the first matching item's node, or null when no item has the hash code.
        BaseEncoder node = null;
        for (int i = 0; i < videoSources.size(); i++) {
            VideoItem videoItem = videoSources.get(i);
            if (videoItem.getHashCode().equals(hashCode)) {
                if (videoItem.isVideo()) {
                    node = videoItem.getFileNode();
                } else {
                    node = videoItem.getBitmapNode();
                }
                break;
            }
        }
        Logger.logError(Logger.getMethodName2());
        return node;
    }

    /**
     * Return the number of known video sources.
     */
    public int countSources() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "arrayListVideoSource.size():%s", videoSources.size());
        // Counts by iterating, giving the same value as size().
        int num = 0;
        for (int i = 0; i < videoSources.size(); i++) {
            num++;
        }
        Logger.logError(Logger.getMethodName2());
        return num;
    }

    /**
     * Return the number of known video sources.
     */
    public int size() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        return videoSources.size();
    }

    /**
     * Builds the arguments for an end-of-stream action from counts of active and PIP sources in
     * the two drawers; tag 4 is the only value that sets a source name.
     */
    private ReplaceInfo buildReplaceInfo(int tag, DrawerLeftItem item,
                                         DrawerLeft drawerLeft,
                                         DrawerBottom drawerBottom) {
        Logger.logDebug(Logger.getMethodName2());
        ReplaceInfo replaceInfo = null;
        try {
            String sourceName = null;
            if (tag == 4)
                sourceName = item.extraState.endVideo;
            // For any tag other than 4 the name stays null and is passed to findSourceIdByName as
            // null.
            String resolution_code = drawerLeft.findSourceIdByName(sourceName);
            // Reaches the manager through MainActivity's static field rather than this instance;
            // both see the same static list.
            int replaceSize2 = MainActivity.videoSourceManager.indexOfId(resolution_code);
            boolean pip = item.extraState.extraInfo;
            // extraInfo selects 1 when set and 0 otherwise, and also becomes the final boolean
            // argument.
            int pipNodeIndex = pip ? 1 : 0;

            int v = drawerLeft.countActiveVideoSources();
            int v1 = drawerLeft.isSourceActive(AudioLabels.CAMERA1) ? 1 : 0;
            int v2 = drawerLeft.isSourceActive(AudioLabels.CAMERA2) ? 1 : 0;

            // numSRC counts active sources: left-drawer videos plus each active camera.
            int numSRC = v + v1 + v2;

            int countVideoPipOn = drawerLeft.countVideoPipOn();
            int isVideo1PipChecked = drawerBottom.isVideo1PipChecked() ? 1 : 0;
            int isVideo2PipChecked = drawerBottom.isVideo2PipChecked() ? 1 : 0;
            int numPIP = countVideoPipOn + isVideo1PipChecked + isVideo2PipChecked;

            int countActivePipVideo = drawerLeft.countActivePipVideo();
            int isVideo1PipCheckedAndReady = (drawerBottom.isVideo1PipChecked() && drawerBottom.isVideo1Ready()) ? 1 : 0;
            int isVideo2PipCheckedAndReady = (drawerBottom.isVideo2PipChecked() && drawerBottom.isVideo2Ready()) ? 1 : 0;
            // numPIPSW counts PIP sources that are also running: active PIP videos plus each
            // checked bottom switch whose video is ready.
            int numPIPSW = countActivePipVideo + isVideo1PipCheckedAndReady + isVideo2PipCheckedAndReady;

            Logger.logDebugFormat(Logger.getMethodName2(), "pip:%d sw:%d pip && sw:%d", numPIP, numSRC, numPIPSW);
            Logger.logDebugFormat(Logger.getMethodName2(), "v:%d v1:%d v2:%d", v, v1, v2);
            // Example: numPIP 1 and numSRC 1 with numPIPSW 1 gives 0 as the third argument, and
            // with numPIPSW 0 gives 1; numPIP 1 with numSRC 2 passes pipNodeIndex. Any combination
            // not listed, such as two PIP sources, leaves the result null.
            if (numPIP == 0 && numSRC == 0) {
                replaceInfo = new ReplaceInfo(sourceName, replaceSize2, 0, pipNodeIndex != 0);
            } else if (numPIP == 1 && numSRC == 0) {
                replaceInfo = new ReplaceInfo(sourceName, replaceSize2, 0, pipNodeIndex != 0);
            } else if (numPIP == 0 && numSRC == 1) {
                replaceInfo = new ReplaceInfo(sourceName, replaceSize2, 0, pipNodeIndex != 0);
            } else if (numPIP == 1 && numSRC == 1) {
                if (numPIPSW == 1)
                    replaceInfo = new ReplaceInfo(sourceName, replaceSize2, 0, pipNodeIndex != 0);
                else
                    replaceInfo = new ReplaceInfo(sourceName, replaceSize2, 1, pipNodeIndex != 0);
            } else if (numPIP == 1 && numSRC == 2) {
                replaceInfo = new ReplaceInfo(sourceName, replaceSize2, pipNodeIndex, pipNodeIndex != 0);
            }
        } catch (Exception e) {
            // Exceptions also leave the result null, which onPlayerEvent treats as no action.
            Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
        }
        Logger.logError(Logger.getMethodName2());
        return replaceInfo;
    }

    /**
     * Control visibility of the SingleFingerRotateView overlay.
     */
    public void setVisibility(int visibility, String hashCode) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "visibility:" + visibility);
        Logger.logDebugFormat(Logger.getMethodName2(), "hashCode:" + hashCode);

        // 0 is View.VISIBLE; any other value skips the setup and only detaches the current overlay
        // below.
        if (visibility == 0) {
            VideoItem vItem = findSourceById(hashCode);
            if (vItem == null) {
                Logger.logError(Logger.getMethodName2());
                return;
            }
            // Aliases the item's settings object, so captureState later writes the overlay's
            // position, scale, rotation and flips straight into this item.
            savedState = vItem.settings;

            // The overlay is built once per item and cached on it; later calls reuse it with its
            // last drag state.
            singleFingerView = vItem.getSingleFingerView();
            if (singleFingerView == null) {
                Logger.logDebugFormat(Logger.getMethodName2(), "singleFingerView is null");

                try {
                    Bitmap bitmap = vItem.getBitmap();
                    BitmapDrawable resizedBitmap = new BitmapDrawable(bitmap);
                    // Reads the live size of the texture view, which Android reports as 0 before
                    // layout.
                    int W = ((MainActivity) context).mainLayout.getMainTextureView().getWidth();
                    int H = ((MainActivity) context).mainLayout.getMainTextureView().getHeight();
                    singleFingerView = new SingleFingerRotateView(context);

                    singleFingerView.setImageDrawable(resizedBitmap);

                    // Initial offsets subtract half the thumbnail size from the full view size: a
                    // 1280x720 view with a 400x200 bitmap gives top 620 and left 1080.
                    singleFingerView.setmTop(H - bitmap.getHeight() / 2);
                    singleFingerView.setmLeft(W - bitmap.getWidth() / 2);
                    singleFingerView.setImageWidth(bitmap.getWidth());
                    singleFingerView.setImageHeight(bitmap.getHeight());
                    singleFingerView.setTag(hashCode);

                    vItem.setSingleFingerView(singleFingerView);
                } catch (Exception e) {
                    // A failure is printed and skipped, leaving singleFingerView null or holding a
                    // partly set up view that is not cached on the item.
                    e.printStackTrace();
                }
            }

            Logger.logDebugFormat(Logger.getMethodName2(), "videoSource.vsp:" + vItem.settings);
            // Each show re-applies the stored rotation and flips, so values written by
            // saveSourceState appear on the overlay.
            singleFingerView.setRotation((float) vItem.settings.rotation);
            singleFingerView.setSourceFlipVertically(vItem.settings.flipVertical);
            singleFingerView.setSourceFlipHorizontally(vItem.settings.flipHorizontal);
        }

        // The callback is attached on every call, including hide calls, to whatever overlay is
        // current.
        if (singleFingerView != null) {
            singleFingerView.setSingleFingerViewCallback(new SingleFingerRotateView.SingleFingerCallback() {
                @Override
                public void onTagSelected(Object tag) {
                    Logger.logDebug(Logger.getMethodName2());
                    Logger.logDebugFormat(Logger.getMethodName2(), "tag:" + tag);
                    try {
                        // On selection the overlay state is captured and pushed to the node, the
                        // node is activated and started as PIP, the left drawer marks the source
                        // on, the overlay is detached and the bottom video switch is turned on.
                        BaseEncoder node = findNodeById(tag.toString());
                        applyState(node);
                        detachSource(node, true);

                        String name1 = ((MainActivity) context).mainLayout.getDrawerLeft().findNameByTag(tag.toString());
                        Logger.logDebugFormat(Logger.getMethodName2(), "name1:" + name1);
                        ((MainActivity) context).mainLayout.getDrawerLeft().updateSourceState(true, name1);

                        updateViewAttachment(4); // View.INVISIBLE
                        ((MainActivity) context).mainLayout.getDrawerBottom().setVideoSwitch(true);
                    } catch (Throwable t) {
                        // Catches Throwable, so any failure in this UI callback is printed instead
                        // of propagating out of the view.
                        t.printStackTrace();
                    }
                    Logger.logError(Logger.getMethodName2());
                }
            });
        }

        updateViewAttachment(visibility);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * VISIBLE adds the overlay to the texture layout and any other value removes it; Android
     * rejects adding a view that already has a parent, so a VISIBLE call expects the overlay to be
     * detached at that point.
     */
    private void updateViewAttachment(int visibility) {
        if (singleFingerView != null) {
            if (visibility == View.VISIBLE) {
                ((MainActivity) context).mainLayout.getMainTextureViewLayout().addView(singleFingerView);
            } else {
                ((MainActivity) context).mainLayout.getMainTextureViewLayout().removeView(singleFingerView);
            }
        }
    }

    /**
     * Find VideoItem by hash code.
     */
    public VideoItem findSourceById(String hashCode) {
        // Logs entry at error level; returns the first item whose hash matches, or null.
        Logger.logError(Logger.getMethodName2());
        VideoItem result = null;

        for (int i = 0; i < videoSources.size(); i++) {
            VideoItem currentVItem = videoSources.get(i);

            if (currentVItem.getHashCode().equals(hashCode)) {
                result = currentVItem;
                break;
            }
        }
        Logger.logError(Logger.getMethodName2());
        return result;
    }

    /**
     * Retrieve a video source by index.
     */
    public VideoItem getSource(int index) {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());
        // Throws for an out-of-range index rather than returning null.
        return videoSources.get(index);
    }

    /**
     * Apply custom video rendering settings (rotation, transform, flip).
     */
    public void applyState(BaseEncoder node) {
        Logger.logDebug(Logger.getMethodName2());
        // captureState runs first, so when an overlay exists the values pushed to the node are its
        // current ones; otherwise savedState is used as last set.
        captureState();

        LiveNodeManager.nodeGraph.setRotation(node, savedState.rotation, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosX(node, savedState.x, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setPosY(node, savedState.y, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleX(node, savedState.width, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setScaleY(node, savedState.height, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setFlipVertical(node, savedState.flipVertical, NodeGraph.MAIN);
        LiveNodeManager.nodeGraph.setFlipHorizontal(node, savedState.flipHorizontal, NodeGraph.MAIN);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Save current SingleFingerRotateView state into the saved settings.
     */
    private void captureState() {
        Logger.logDebug(Logger.getMethodName2());
        if (singleFingerView != null) {
            Logger.logDebugFormat(Logger.getMethodName2(), "X:%f, ViewWidth:%d", singleFingerView.getX(), singleFingerView.getViewWidth());
            Logger.logDebugFormat(Logger.getMethodName2(), "Y:%f, ViewHeight:%d", singleFingerView.getY(), singleFingerView.getViewHeight());
            Logger.logDebugFormat(Logger.getMethodName2(), "ImageWidth:%f, Aspect:%f, Resolution_Width:%d", singleFingerView.getImageWidth(), ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale(), DisplayConstants.screenWidth);
            Logger.logDebugFormat(Logger.getMethodName2(), "ImageHeight:%f, Aspect:%f, Resolution_Height:%d", singleFingerView.getImageHeight(), ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale(), DisplayConstants.screenHeight);

            // Rotation and flips come straight from the view; position goes through the main
            // layout's normalising helpers with the view's size.
            savedState.rotation = singleFingerView.getRotation();
            savedState.x = ((MainActivity) context).mainLayout.viewXToNormalized(singleFingerView.getX(), singleFingerView.getViewWidth());
            savedState.y = ((MainActivity) context).mainLayout.viewYToNormalized(singleFingerView.getY(), singleFingerView.getViewHeight());
            // Size is divided by pixel scale and then by screen size: an image width of 540 at
            // scale 1.5 on a 1280-wide screen gives 540 / 1.5 / 1280 = 0.28125, and a height of
            // 270 at scale 1.5 on a 720-high screen gives 0.25.
            savedState.width = singleFingerView.getImageWidth() / ((MainActivity) context).mainLayout.getWindowInfo().getPixelScale() / DisplayConstants.screenWidth;
            // The height takes its pixel scale from the activity's window info, while the width
            // uses the one from the main layout.
            savedState.height = singleFingerView.getImageHeight() / ((MainActivity) context).getWindowInfo2().getPixelScale() / DisplayConstants.screenHeight;
            savedState.flipVertical = singleFingerView.getSourceFlipVertically();
            savedState.flipHorizontal = singleFingerView.getSourceFlipHorizontally();
        }

        Logger.logDebugFormat(Logger.getMethodName2(), "vsp:" + savedState);
        Logger.logError(Logger.getMethodName2());
    }
}
