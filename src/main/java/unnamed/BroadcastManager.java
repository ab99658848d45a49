/*
 * Creates and edits YouTube live broadcasts through the shared YouTubeClient.youTubeService. A
 * caller configures an instance with the setters and then calls createBroadcast, which inserts a
 * broadcast, inserts an RTMP stream, binds the two and returns a BroadcastInfo. getLiveBroadcast
 * and getLiveStream fetch one item by id, logging JSON error responses instead of throwing them.
 * updateTitle and updatePrivacyStatus build on getLiveBroadcast and report their outcome as a
 * string rather than an exception.
 */
package unnamed;

import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BroadcastManager {
    public static final String TITLE_KEY = "Title";
    public static final String PRIVACY_KEY = "Privacy";
    public static final String CONTENT_ACCESS_KEY = "ContentAccess";

    private String title = null;
    private String description = null;
    private String streamTitle = null;
    /**
     * Sent as the stream's CDN resolution in createBroadcast.
     */
    private String ingestionKey = null;
    private boolean is60fps = false;
    /**
     * Only a starting value: createBroadcast recomputes it from is60fps, so setHighFrameRate is
     * what decides the frame rate actually sent.
     */
    private String frameRate = "30fps";
    private String privacyStatus = null;
    /**
     * Any value given through setScheduledStartTime is overwritten by createBroadcast with the
     * current UTC time before it is used.
     */
    private String scheduledStartTime = null;
    /**
     * When true, createBroadcast sets the broadcast projection to 360; when false, the projection
     * is left unset.
     */
    private boolean enable360 = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStreamTitle(String streamTitle) {
        this.streamTitle = streamTitle;
    }

    public void setIngestionKey(String ingestionKey) {
        this.ingestionKey = ingestionKey;
    }

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setScheduledStartTime(String scheduledStartTime) {
        this.scheduledStartTime = scheduledStartTime;
    }


    public void setEnable360(boolean enable360) {
        this.enable360 = enable360;
    }

    public void setHighFrameRate(boolean highFrameRate) {
        is60fps = highFrameRate;
    }

    /**
     * Makes three blocking API calls in order: broadcast insert, stream insert, then bind. A call
     * that throws stops the later ones, and whatever the earlier calls created on the server stays
     * there.
     */
    public BroadcastInfo createBroadcast() throws IOException {

        // The Z in the pattern is a literal character, so the text is only a correct UTC timestamp
        // because the time zone is set to UTC on the next line.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // set the time zone as UTC

        // The current time, formatted in UTC, becomes the scheduled start, so each created
        // broadcast is scheduled to start immediately.
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date();
        currentDate.setTime(currentTime);
        scheduledStartTime = dateFormat.format(currentDate);

        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(title);
        broadcastSnippet.setDescription(description);
        // DateTime parses the formatted text back into a timestamp; the format has no
        // milliseconds, so the value is truncated to whole seconds.
        broadcastSnippet.setScheduledStartTime(new DateTime(scheduledStartTime));

        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.setPrivacyStatus(privacyStatus);

        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStream = new MonitorStreamInfo();
        // The monitor stream is switched off with zero delay; these settings reach the server
        // because the insert part list includes contentDetails.
        monitorStream.setEnableMonitorStream(false);
        monitorStream.setBroadcastStreamDelayMs(0L);
        contentDetails.setMonitorStream(monitorStream);

        if(enable360){
            contentDetails.setProjection("360");
        }

        LiveBroadcast liveBroadcastInsert = new LiveBroadcast();
        liveBroadcastInsert.setKind("youtube#liveBroadcast");
        liveBroadcastInsert.setSnippet(broadcastSnippet);
        liveBroadcastInsert.setStatus(status);
        liveBroadcastInsert.setContentDetails(contentDetails);


        // The part string names the sections written, and snippet, status and contentDetails match
        // the three objects attached above.
        YouTube.LiveBroadcasts.Insert liveBroadcastInsertRequest = YouTubeClient.youTubeService.liveBroadcasts().insert("snippet,status,contentDetails", liveBroadcastInsert);
        // The returned broadcast carries the server-assigned id that the bind call needs and the
        // live chat id copied into the result.
        LiveBroadcast returnedBroadcast = liveBroadcastInsertRequest.execute();


        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.setTitle(streamTitle);

        CdnSettings cdnSettings = new CdnSettings();
        cdnSettings.setResolution(ingestionKey);

        // true gives 60fps and false gives 30fps; the field is overwritten on every call.
        frameRate = is60fps ? "60fps" : "30fps";
        cdnSettings.setFrameRate(frameRate);
        // RTMP ingestion; the server's reply carries the ingestion info whose stream name is
        // copied into the result below.
        cdnSettings.setIngestionType("rtmp");

        LiveStream liveStreamInsert = new LiveStream();
        liveStreamInsert.setKind("youtube#liveStream");
        liveStreamInsert.setSnippet(streamSnippet);
        liveStreamInsert.setCdn(cdnSettings);

        YouTube.LiveStreams.Insert liveStreamInsertStream = YouTubeClient.youTubeService.liveStreams().insert("snippet,cdn", liveStreamInsert);

        LiveStream returnedStream = liveStreamInsertStream.execute();

        // Values are taken from the server's responses, not the request objects, because the id,
        // chat id and stream name exist only there.
        BroadcastInfo broadcastInfo = new BroadcastInfo();
        broadcastInfo.setBroadcastId(returnedBroadcast.getId());
        broadcastInfo.setTitle(returnedBroadcast.getSnippet().getTitle());
        broadcastInfo.setStreamName(returnedStream.getCdn().getIngestionInfo().getStreamName());
        broadcastInfo.setLiveChatId(returnedBroadcast.getSnippet().getLiveChatId());

        // Bind the broadcast to the live stream.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind = YouTubeClient.youTubeService.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
        // Binds using the stream id returned by the stream insert. The bound broadcast is not
        // read, so the result depends only on the bind not throwing.
        liveBroadcastBind.setStreamId(returnedStream.getId());
        LiveBroadcast boundBroadcast = liveBroadcastBind.execute();

        return broadcastInfo;
    }

    /**
     * Returns the first item of a list request filtered by id, or null when there is no service,
     * when the id is empty, or when the API returns a JSON error, which is logged. Other
     * IOExceptions still propagate to the caller.
     */
    public LiveBroadcast getLiveBroadcast(String broadcastId, String part) throws IOException {
        LiveBroadcast broadcast = null;
        try {
            if(YouTubeClient.youTubeService == null || "".equals(broadcastId)) return null;
            // part picks the sections fetched; updateTitle passes snippet and updatePrivacyStatus
            // passes status.
            YouTube.LiveBroadcasts.List ytRequest = YouTubeClient.youTubeService.liveBroadcasts().list(part);
            ytRequest.setId(broadcastId);

            LiveBroadcastListResponse ytResponse = ytRequest.execute();

            // Unlike getLiveStream, this does not check for an empty result before get(0), so that
            // failure propagates to the caller.
            broadcast = ytResponse.getItems().get(0);

        } catch (GoogleJsonResponseException e) {
            Log.d("bmw", "getLiveBroadcast GoogleJsonResponseException: "+e.getMessage());
        }

        return broadcast;
    }

    /**
     * Same flow as getLiveBroadcast, but it also returns null for a null id and when the response
     * has no items.
     */
    public LiveStream getLiveStream(String streamId, String part) throws IOException {
        LiveStream stream = null;
        try {
            if(YouTubeClient.youTubeService == null || streamId == null || "".equals(streamId)) return null;
            YouTube.LiveStreams.List ytRequest = YouTubeClient.youTubeService.liveStreams().list(part);
            ytRequest.setId(streamId);

            LiveStreamListResponse ytResponse = ytRequest.execute();

            if(ytResponse.getItems() != null && !ytResponse.getItems().isEmpty()) stream = ytResponse.getItems().get(0);

        } catch (GoogleJsonResponseException e) {
            Log.d("bmw", "getLiveBroadcast GoogleJsonResponseException: "+e.getMessage());
        }

        return stream;
    }


    /**
     * Fetches the snippet, replaces only its title and writes it back. Returns success;
     * NullPointer when the service, broadcast or new title is missing; or the exception kind
     * followed by its message when any step throws.
     */
    public String updateTitle(String broadcastId, String newTitle){
        try{

            // Runs before the null checks, so getLiveBroadcast's own checks apply first; for
            // example, an empty id yields null here and the method returns NullPointer.
            LiveBroadcast broadcast = getLiveBroadcast(broadcastId, "snippet");
            if(YouTubeClient.youTubeService == null || broadcast == null || newTitle == null) return "NullPointer";

            LiveBroadcastSnippet snippet = broadcast.getSnippet();
            snippet.setTitle(newTitle);
            // Updating with part snippet sends the whole snippet, so the other fetched snippet
            // fields go back unchanged.
            broadcast.setSnippet(snippet);

            YouTube.LiveBroadcasts.Update liveBroadcastUpdate = YouTubeClient.youTubeService.liveBroadcasts().update("snippet", broadcast);

            LiveBroadcast ytResponse = liveBroadcastUpdate.execute();

            return "success";
        } catch (GoogleJsonResponseException e){
            Log.d("bmw", "updateTitle GoogleJsonResponseException: "+e.getMessage());
            return "GoogleJsonResponseException: "+e.getMessage();
        } catch (IOException e){
            Log.d("bmw", "updateTitle IOException: "+e.getMessage());
            return "IOException: "+e.getMessage();
        } catch (Throwable e){
            Log.d("bmw", "updateTitle Throwable: "+e.getMessage());
            return "Throwable: "+e.getMessage();
        }

    }

    /**
     * Same flow as updateTitle, applied to the status part: fetch with status, change
     * privacyStatus, write status back, and return the same kinds of result strings.
     */
    public String updatePrivacyStatus(String broadcastId, String privacyStatus){
        try{

            LiveBroadcast broadcast = getLiveBroadcast(broadcastId, "status");
            if(YouTubeClient.youTubeService == null || broadcast == null || privacyStatus == null) return "NullPointer";

            LiveBroadcastStatus status = broadcast.getStatus();
            status.setPrivacyStatus(privacyStatus);
            broadcast.setStatus(status);

            YouTube.LiveBroadcasts.Update liveBroadcastUpdate = YouTubeClient.youTubeService.liveBroadcasts().update("status", broadcast);

            LiveBroadcast ytResponse = liveBroadcastUpdate.execute();

            return "success";
        } catch (GoogleJsonResponseException e){
            Log.d("bmw", "updatePrivacyStatus GoogleJsonResponseException: "+e.getMessage());
            return "GoogleJsonResponseException: "+e.getMessage();
        } catch (IOException e){
            Log.d("bmw", "updatePrivacyStatus IOException: "+e.getMessage());
            return "IOException: "+e.getMessage();
        } catch (Throwable e){
            Log.d("bmw", "updatePrivacyStatus Throwable: "+e.getMessage());
            return "Throwable: "+e.getMessage();
        }
    }
}
