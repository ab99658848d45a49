/*
 * Keeps a static list of media file entries and drives each entry's FileSourceNode in the source
 * graph; every instance shares that list. Each entry pairs a path, a name and a tag with its node.
 * addSource appends an entry, play links and starts its node at a given z order, and releaseSource
 * or clearAll release and unlink nodes; removeSource only drops the list entry. Entries are
 * addressed by list position or by tag, which is stored with setExpiryDate and read back with
 * getExpiryDate. When a node without video reaches the end of its file, onPlayerEvent updates the
 * drawers, shows a toast and releases it.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ui.MainLayout;

import java.io.File;
import java.util.ArrayList;

public class PlaybackController {
    /**
     * Entries are kept in add order. Positions shift when removeSource drops one, while
     * releaseSource leaves the entry in place.
     */
    private static ArrayList<KeyRecord> vMediaVideoSourceInfos = new ArrayList<KeyRecord>();
    private Context context;
    private MainLayout mainLayout;

    public PlaybackController(Context context, MainLayout mainLayout) {
        Logger.logDebug(Logger.getMethodName2());
        this.context = context;
        this.mainLayout = mainLayout;

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Does nothing if no file exists at absolutePath. When no node is supplied, it creates one
     * named by tag for that path and marks it not external. That node's getName then equals the
     * tag that indexOfTag and the left drawer look up. A supplied node is stored as given.
     */
    public void addSource(String absolutePath, String nameThumb, String tag, FileSourceNode vSourceAVMediaFile, String note) throws Exception {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logDebugFormat(Logger.getMethodName2(), "absolutePath:%s, fileName:%s, hashCode:%s", absolutePath, nameThumb, tag);
        Logger.logDebugFormat(Logger.getMethodName2(), "vSourceAVMediaFile:" + vSourceAVMediaFile);
        if (!new File(absolutePath).exists()) {
            return;
        }
        // setSerialKey, setEmail and setExpiryDate hold the path, name and tag; every lookup by
        // tag compares getExpiryDate.
        KeyRecord info = new KeyRecord();
        info.setSerialKey(absolutePath);
        info.setEmail(nameThumb);
        info.setExpiryDate(tag);

        if (vSourceAVMediaFile == null) {
            vSourceAVMediaFile = new FileSourceNode(LiveNodeManager.nodeContext, tag, absolutePath);
            vSourceAVMediaFile.setExternal(false);
        }

        info.setStatusInfo(vSourceAVMediaFile);
        info.setNote(note);
        vMediaVideoSourceInfos.add(info);


        Logger.logError(Logger.getMethodName2());
    }

    /**
     * @param index the source index to be played
     */
    public void play(int index, int z, boolean repeat) throws Exception {
        // Starts the entry at index and throws if index is outside the list. The event listener is
        // registered only for nodes that report no video, so only those get the drawer update and
        // automatic release from onPlayerEvent. repeat sets looping, then the node is linked to
        // the source graph, given z, and started. The loop afterwards only logs the names of the
        // first four graph slots.
        Logger.logDebug(Logger.getMethodName2());
        FileSourceNode vSourceAVMediaFile = vMediaVideoSourceInfos.get(index).getStatusInfo();
        boolean hasVideo = vSourceAVMediaFile.hasVideo();
        Logger.logDebugFormat(Logger.getMethodName2(), "index:%d, z:%d, hasVideo:%s", index, z, hasVideo ? "true" : "false");
        if (!vSourceAVMediaFile.hasVideo()) {
            vSourceAVMediaFile.setEventListener(new NodeEventListener() {
                @Override
                public void onEvent(BaseEncoder base, int id, Object... param) {
                    onPlayerEvent(base, id, param);
                }
            });
        }

        vSourceAVMediaFile.setLooping(repeat);

        BaseEncoder.link(vSourceAVMediaFile, LiveNodeManager.sourceGraph);

        LiveNodeManager.sourceGraph.setZOrder(vSourceAVMediaFile, z);

        vSourceAVMediaFile.start();

        for (int i = 0; i < 4; i++) {
            Object base = LiveNodeManager.sourceGraph.getNodeAt(i);
            if (base != null) {
                Logger.logDebugFormat(Logger.getMethodName2(), "((VNode)object)._tag():%s, object:%s", ((BaseEncoder) base).getName(), base.toString());
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Position events are not logged; every other id is logged in hex and decimal. The only event
     * acted on is EVENT_END with a true first parameter.
     */
    private void onPlayerEvent(BaseEncoder base, int id, Object... param) {
        if (id != FileSourceNode.EVENT_POSITION) {
            Logger.logDebugFormat(Logger.getMethodName2(), "eventId:0x%X(%d)", id, id);
        }
        switch (id) {
            // the source has reached the end of its file
            case FileSourceNode.EVENT_END:
                Boolean bReachedEof = (Boolean) param[0];
                Logger.logDebugFormat(Logger.getMethodName2(), "bReachedEof:%s", bReachedEof ? "true" : "false");


                if (bReachedEof) {
                    // The node's name serves as the tag. For nodes created by addSource, this is
                    // the tag given there.
                    String tag = ((FileSourceNode) base).getName();
                    final int index = indexOfTag(tag);
                    DrawerLeftItem item = mainLayout.getDrawerLeft().findItemByTag(tag);
                    // Without a matching left drawer item, neither drawer is updated and the
                    // source is not released.
                    if (item == null) break;
                    final String name1 = item.nameKey;
                    final String tag2 = tag;
                    Logger.logDebugFormat(Logger.getMethodName2(), "tag2:%s", tag2);
                    Logger.logDebugFormat(Logger.getMethodName2(), "name1:%s", name1);

                    mainLayout.getDrawerLeft().updateSourceState(false, name1);
                    mainLayout.getDrawerBottom().refreshLayout();

                    // The last character of the item's nameKey picks the message. "4", "5" or "9"
                    // select audio_status_disabled2 and anything else selects
                    // audio_status_disabled1, so a nameKey ending in "5" gets the second string.
                    // nameKey must be non-empty or substring throws.
                    String sub = name1.substring(name1.length() - 1, name1.length());
                    Logger.logDebugFormat(Logger.getMethodName2(), "sub:%s", sub);


                    boolean isLinked = sub.equals("4") || sub.equals("5") || sub.equals("9");

                    int strId = isLinked ? R.string.audio_status_disabled2 : R.string.audio_status_disabled1;


                    // The message is the name followed directly by the chosen string, with no
                    // separator.
                    final String message = String.format("%s%s", name1, mainLayout.getResources().getString(strId));
                    // A Toast must be shown on the UI thread, so the message is posted through
                    // runOnUiThread. context must be a MainActivity for the cast to succeed.
                    new Thread(new Runnable() {

                        public void run() {
                            MainActivity tempMain = (MainActivity) context;
                            tempMain.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).start();

                    // indexOfTag returns -1 when no entry has the tag; releaseSource then throws,
                    // and the exception is printed here.
                    try {
                        releaseSource(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;
        }
    }

    /**
     * Releases the node unless it is already released, then unlinks it from the source graph. The
     * entry stays in the list, so positions are unchanged. An out-of-range index throws.
     */
    public void releaseSource(int index) {
        Logger.logDebug(Logger.getMethodName2());
        KeyRecord vMediaVideoSourceInfo = vMediaVideoSourceInfos.get(index);
        Logger.logDebugFormat(Logger.getMethodName2(), "index:%d", index);
        FileSourceNode vSourceAVMediaFile = vMediaVideoSourceInfo.getStatusInfo();
        if (!vSourceAVMediaFile.isReleased()) {
            vSourceAVMediaFile.release();
        }
        BaseEncoder.unlink(vSourceAVMediaFile, LiveNodeManager.sourceGraph);

        for (int i = 0; i < 4; i++) {
            Object base = LiveNodeManager.sourceGraph.getNodeAt(i);
            if (base != null) {
                Logger.logDebugFormat(Logger.getMethodName2(), "((VNode)object)._tag():%s, object:%s", ((BaseEncoder) base).getName(), base.toString());
            }
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Releases each entry's node in order. The first exception ends the loop and is printed.
     */
    public void releaseAll() {
        Logger.logDebug(Logger.getMethodName2());
        try {
            for (int i = 0; i < vMediaVideoSourceInfos.size(); i++) {
                releaseSource(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Drops only the list entry; its node is not released or unlinked here.
     */
    public void removeSource(int index) {
        Logger.logDebug(Logger.getMethodName2());

        vMediaVideoSourceInfos.remove(index);
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Unlinks and releases every node, then empties the list. Unlike releaseSource, it calls
     * release without checking isReleased.
     */
    public void clearAll() {
        Logger.logDebug(Logger.getMethodName2());
        for (int i = 0; i < vMediaVideoSourceInfos.size(); i++) {
            FileSourceNode object = vMediaVideoSourceInfos.get(i).getStatusInfo();
            BaseEncoder.unlink(object, LiveNodeManager.sourceGraph);
            object.release();
        }
        vMediaVideoSourceInfos.clear();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Returns the position of the first entry whose tag equals tag, or -1. For example, with tags
     * "a" and "b", looking up "b" gives 1, while "c" runs the loop to 2, which becomes -1.
     */
    public int indexOfTag(String tag) {
        Logger.logDebug(Logger.getMethodName2());
        int index = 0;
        for (index = 0; index < vMediaVideoSourceInfos.size(); index++) {
            if (vMediaVideoSourceInfos.get(index).getExpiryDate().equals(tag)) {
                break;
            }
        }
        if (index >= vMediaVideoSourceInfos.size()) {
            index = -1;
        }

        Logger.logError(Logger.getMethodName2());
        return index;
    }

    /**
     * Returns the node of the first entry whose tag matches, or null.
     */
    public FileSourceNode findSource(String tag) {
        Logger.logDebug(Logger.getMethodName2());
        FileSourceNode vSourceAVMediaFile = null;


        for (int i = 0; i < vMediaVideoSourceInfos.size(); i++) {
            KeyRecord vMediaVideoSourceInfo = vMediaVideoSourceInfos.get(i);
            if (vMediaVideoSourceInfo.getExpiryDate().equals(tag)) {
                vSourceAVMediaFile = vMediaVideoSourceInfo.getStatusInfo();
                break;
            }
        }

        Logger.logError(Logger.getMethodName2());
        return vSourceAVMediaFile;
    }

    /**
     * Counts entries one by one, so the result always equals getSize.
     */
    public int getCount() {
        Logger.logDebug(Logger.getMethodName2());
        int count = 0;
        for (int i = 0; i < vMediaVideoSourceInfos.size(); i++) {
            count++;
        }
        Logger.logError(Logger.getMethodName2());
        return count;
    }

    /**
     * Uses the same match as findSource but returns the whole entry, or null.
     */
    public KeyRecord findEntry(String tag) {
        Logger.logError(Logger.getMethodName2());
        KeyRecord vMediaVideoSourceInfo = null;
        for (int i = 0; i < vMediaVideoSourceInfos.size(); i++) {
            KeyRecord candidate = vMediaVideoSourceInfos.get(i);
            if (candidate.getExpiryDate().equals(tag)) {
                vMediaVideoSourceInfo = candidate;
                break;
            }
        }

        Logger.logError(Logger.getMethodName2());
        return vMediaVideoSourceInfo;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public KeyRecord getEntry(int position) {
        Logger.logDebug(Logger.getMethodName2());

        Logger.logError(Logger.getMethodName2());
        return vMediaVideoSourceInfos.get(position);
    }

    public int getSize() {
        Logger.logDebug(Logger.getMethodName2());
        Logger.logError(Logger.getMethodName2());

        return vMediaVideoSourceInfos.size();
    }

}
