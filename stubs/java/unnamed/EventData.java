/* Stand-in for the ironSource mediation SDK's EventData (not served): one event with its data. */
package unnamed;

import org.json.JSONObject;

public class EventData {
    private final int eventId;
    private final long timestamp = System.currentTimeMillis();
    private final JSONObject additionalData;

    public EventData(int eventId, JSONObject additionalData) {
        this.eventId = eventId;
        this.additionalData = additionalData;
    }

    @Override
    public String toString() {
        return "{\"eventId\":" + eventId + ",\"timestamp\":" + timestamp + ",\"data\":" + additionalData + "}";
    }
}
