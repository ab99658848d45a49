/*
 * Carries a batch of live chat messages for one video together with a timestamp, adding these to
 * CountedItem's count and title. The messages list starts as an empty ArrayList and the timestamp
 * starts at 0 until set.
 */
package unnamed;

import com.google.api.services.youtube.model.LiveChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageBundle extends CountedItem implements DataModel {
    private String videoId;
    private long timestamp = 0L;
    private List<LiveChatMessage> messages = new ArrayList<>();

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<LiveChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<LiveChatMessage> messages) {
        this.messages = messages;
    }
}
