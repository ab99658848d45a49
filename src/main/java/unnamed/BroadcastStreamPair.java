/*
 * Holds one LiveBroadcast together with one LiveStream. Both start null, and the setters store the
 * given objects as they are.
 */
package unnamed;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

public class BroadcastStreamPair implements DataModel {
    private LiveBroadcast broadcast;
    private LiveStream stream;

    public LiveBroadcast getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(LiveBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    public LiveStream getStream() {
        return stream;
    }

    public void setStream(LiveStream stream) {
        this.stream = stream;
    }
}
