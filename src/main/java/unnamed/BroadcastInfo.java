/*
 * Holds four strings that describe a created broadcast: its id, title, ingestion stream name and
 * live chat id. BroadcastManager.createBroadcast fills it from the server's responses. Every field
 * starts null until its setter is called.
 */
package unnamed;

public class BroadcastInfo implements DataModel {
    private String broadcastId = null;
    private String title = null;
    private String streamName = null;
    private String liveChatId = null;

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getLiveChatId() {
        return liveChatId;
    }

    public void setLiveChatId(String liveChatId) {
        this.liveChatId = liveChatId;
    }
}
