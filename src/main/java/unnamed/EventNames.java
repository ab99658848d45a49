package unnamed;

/**
 * Event actions of a source: for each event (the source turned on, turned off, its video at an
 * end) the source to bring on screen and the audio to switch to, by name; null for none.
 */
public class EventNames {
    // Event whose targets the editor shows: "On", "Off" or "Video End"
    public String eventAction = "On";
    public boolean hasVideoEnd;
    public boolean repeat;
    // Picture-in-picture on
    public boolean extraInfo;
    public String audioName1;
    public String audioName2;

    public String onVideo;
    public String onAudio;
    public String offVideo;
    public String offAudio;
    public String endVideo;
    public String endAudio;
}
