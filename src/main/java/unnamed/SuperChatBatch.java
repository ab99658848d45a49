/*
 * Holds one page of super chat events together with the next page token, a poll interval and an
 * offset. The events list starts as an empty ArrayList, the two ints at 0 and the token null; the
 * setters store values without checking them.
 */
package unnamed;

import com.google.api.services.youtube.model.SuperChatEvent;

import java.util.ArrayList;
import java.util.List;

public class SuperChatBatch implements DataModel {
    private String nextPageToken;
    private int pollInterval;
    private int offset;
    private List<SuperChatEvent> events = new ArrayList<>();

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public List<SuperChatEvent> getEvents() {
        return events;
    }

    public void setEvents(List<SuperChatEvent> events) {
        this.events = events;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
