/*
 * Describes one media source in a list: its name, path, getHashCode value, thumbnail, icon and
 * label, its two possible source nodes and its picture-in-picture settings. The selected flag,
 * read through isVideo, picks which node isActive and isScaled inspect: the FileSourceNode when
 * true, the BitmapSourceNode otherwise. isScaled asks the shared node graph for that node's scale
 * in the main output.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class VideoItem  {
    private boolean selected;
    private String name;
    private String streamUrl;
    private String shareUrl;
    private BitmapSourceNode node;
    private FileSourceNode source;
    private Bitmap thumbnail;
    private Drawable icon;
    private String label;

    private SingleFingerRotateView sourceConfig;
    private EventNames mediaInfo;

    public PipSettings settings = new PipSettings();


    public boolean isVideo() {
        return this.selected;
    }
    public void setVideo(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }
    public void setFileName(String name) {
        this.name = name;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }
    public void setAbsolutePath(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getHashCode() {
        return this.shareUrl;
    }
    public void setHashCode(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public BitmapSourceNode getBitmapNode() {
        return this.node;
    }
    public void setBitmapNode(BitmapSourceNode node) {
        this.node = node;
    }

    public FileSourceNode getFileNode() {
        return this.source;
    }
    public void setFileNode(FileSourceNode source) {
        this.source = source;
    }

    public Bitmap getBitmap() {
        return this.thumbnail;
    }
    public void setBitmap(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Drawable getIcon() {
        return this.icon;
    }
    public void setDrawable(Drawable icon) {
        this.icon = icon;
    }

    public void setTag(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        // The node picked by the current flag must be set, or vNode is null here.
        BaseEncoder vNode = (isVideo()) ? getFileNode() : getBitmapNode();
        return vNode.isActive();
    }

    public boolean isScaled() {
        BaseEncoder vNode = (isVideo()) ? getFileNode() : getBitmapNode();
        Logger.logDebugFormat(Logger.getMethodName2(),
                "vNode:" + vNode, new Object[] {});

        // The node's index in the graph goes with it, so both scales are read for that position in
        // the MAIN output.
        int z = LiveNodeManager.nodeGraph.indexOf(vNode);
        double w = LiveNodeManager.nodeGraph.getScaleX(vNode, z,
                NodeGraph.MAIN);
        double h = LiveNodeManager.nodeGraph.getScaleY(vNode, z,
                NodeGraph.MAIN);
        Logger.logDebugFormat(Logger.getMethodName2(),
                "z:%d, w:%f, h:%f", new Object[] {z, w, h});

        // Any axis scale other than exactly 1.0 counts as scaled; w 0.25 and h 0.25 give true,
        // while w 1.0 and h 1.0 give false.
        if ((w != 1.0) || (h != 1.0))
            return true;
        else
            return false;
    }

    public SingleFingerRotateView getSingleFingerView() {
        return this.sourceConfig;
    }
    public void setSingleFingerView(SingleFingerRotateView obj) {
        this.sourceConfig = obj;
    }

    /** Forgets the place and size that the source had as a picture-in-picture. */
    public void clearCachedState() {
        // The public field now points to a new default object, so anyone holding the old
        // PipSettings keeps its old values.
        settings = new PipSettings();
    }

    public EventNames getEventNames() {
        return this.mediaInfo;
    }
    public void setEventNames(EventNames mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

}
