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

    public PipSettings sourcePosition = new PipSettings();


    public boolean isSelected() {
        return this.selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public BitmapSourceNode getNode() {
        return this.node;
    }
    public void setNode(BitmapSourceNode node) {
        this.node = node;
    }

    public FileSourceNode getSource() {
        return this.source;
    }
    public void setSource(FileSourceNode source) {
        this.source = source;
    }

    public Bitmap getThumbnail() {
        return this.thumbnail;
    }
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Drawable getIcon() {
        return this.icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        CameraBase vNode = (isSelected()) ? getSource() : getNode();
        return vNode.isActive();
    }

    public boolean isScaled() {
        CameraBase vNode = (isSelected()) ? getSource() : getNode();
        Logger.logDebugFormat(Logger.getMethodName2(),
                "vNode:" + vNode, new Object[] {});

        int z = LiveNodeManager.nodeGraph.getZOrder(vNode);
        double w = LiveNodeManager.nodeGraph.getWidthScale(vNode, z,
                CameraFlags.MAIN_OUTPUT);
        double h = LiveNodeManager.nodeGraph.getHeightScale(vNode, z,
                CameraFlags.MAIN_OUTPUT);
        Logger.logDebugFormat(Logger.getMethodName2(),
                "z:%d, w:%f, h:%f", new Object[] {z, w, h});

        if ((w != 1.0) || (h != 1.0))
            return true;
        else
            return false;
    }

    public SingleFingerRotateView getSourceConfig() {
        return this.sourceConfig;
    }
    public void setSourceConfig(SingleFingerRotateView obj) {
        this.sourceConfig = obj;
    }

    public EventNames getMediaInfo() {
        return this.mediaInfo;
    }
    public void setMediaInfo(EventNames mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

}
