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
    private String ingestionKey = null;
    private boolean is60fps = false;
    private String frameRate = "30fps";
    private String privacyStatus = null;
    private String scheduledStartTime = null;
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

    public BroadcastInfo createBroadcast() throws IOException {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // set the time zone as UTC

        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date();
        currentDate.setTime(currentTime);
        scheduledStartTime = dateFormat.format(currentDate);

        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.d(title);
        broadcastSnippet.b(description);
        broadcastSnippet.e(new DateTime(scheduledStartTime));

        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.c(privacyStatus);

        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStream = new MonitorStreamInfo();
        monitorStream.a(false);
        monitorStream.a(0L);
        contentDetails.a(monitorStream);

        if(enable360){
            contentDetails.c("360");
        }

        LiveBroadcast liveBroadcastInsert = new LiveBroadcast();
        liveBroadcastInsert.c("youtube#liveBroadcast");
        liveBroadcastInsert.a(broadcastSnippet);
        liveBroadcastInsert.a(status);
        liveBroadcastInsert.a(contentDetails);


        YouTube.LiveBroadcasts.Insert liveBroadcastInsertRequest = YouTubeClient.youTubeService.x().a("snippet,status,contentDetails", liveBroadcastInsert);
        LiveBroadcast returnedBroadcast = liveBroadcastInsertRequest.u();


        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.c(streamTitle);

        CdnSettings cdnSettings = new CdnSettings();
        cdnSettings.d(ingestionKey);

        if(is60fps) frameRate = "60fps";
        cdnSettings.b(frameRate);
        cdnSettings.c("rtmp");

        LiveStream liveStreamInsert = new LiveStream();
        liveStreamInsert.c("youtube#liveStream");
        liveStreamInsert.a(streamSnippet);
        liveStreamInsert.a(cdnSettings);

        YouTube.LiveStreams.Insert liveStreamInsertStream = YouTubeClient.youTubeService.B().a("snippet,cdn", liveStreamInsert);

        LiveStream returnedStream = liveStreamInsertStream.u();

        BroadcastInfo broadcastInfo = new BroadcastInfo();
        broadcastInfo.setBroadcastId(returnedBroadcast.c());
        broadcastInfo.setChannelId(returnedBroadcast.g().m());
        broadcastInfo.setStreamName(returnedStream.a().c().c());
        broadcastInfo.setStreamUrl(returnedBroadcast.g().h());

        // Bind the broadcast to the live stream.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind = YouTubeClient.youTubeService.x().a(returnedBroadcast.c(), "id,contentDetails");
        liveBroadcastBind.q(returnedStream.e());
        LiveBroadcast boundBroadcast = liveBroadcastBind.u();

        return broadcastInfo;
    }

    public LiveBroadcast getLiveBroadcast(String broadcastId, String part) throws IOException {
        LiveBroadcast broadcast = null;
        try {
            if(YouTubeClient.youTubeService == null || "".equals(broadcastId)) return null;
            YouTube.LiveBroadcasts.List ytRequest = YouTubeClient.youTubeService.x().b(part);
            ytRequest.p(broadcastId);

            LiveBroadcastListResponse ytResponse = ytRequest.u();

            broadcast = ytResponse.c().get(0);

        } catch (GoogleJsonResponseException e) {
            Log.d("bmw", "getLiveBroadcast GoogleJsonResponseException: "+e.getMessage());
        }

        return broadcast;
    }

    public LiveStream getLiveStream(String streamId, String part) throws IOException {
        LiveStream stream = null;
        try {
            if(YouTubeClient.youTubeService == null || streamId == null || "".equals(streamId)) return null;
            YouTube.LiveStreams.List ytRequest = YouTubeClient.youTubeService.B().b(part);
            ytRequest.n(streamId);

            LiveStreamListResponse ytResponse = ytRequest.u();

            stream = ytResponse.c().get(0);

        } catch (GoogleJsonResponseException e) {
            Log.d("bmw", "getLiveBroadcast GoogleJsonResponseException: "+e.getMessage());
        }

        return stream;
    }


    public String updateTitle(String broadcastId, String newTitle){
        try{

            LiveBroadcast broadcast = getLiveBroadcast(broadcastId, "snippet");
            if(YouTubeClient.youTubeService == null || broadcast == null || newTitle == null) return "NullPointer";

            LiveBroadcastSnippet snippet = broadcast.g();
            snippet.d(newTitle);
            broadcast.a(snippet);

            YouTube.LiveBroadcasts.Update liveBroadcastUpdate = YouTubeClient.youTubeService.x().b("snippet", broadcast);

            LiveBroadcast ytResponse = liveBroadcastUpdate.u();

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

    public String updatePrivacyStatus(String broadcastId, String privacyStatus){
        try{

            LiveBroadcast broadcast = getLiveBroadcast(broadcastId, "status");
            if(YouTubeClient.youTubeService == null || broadcast == null || privacyStatus == null) return "NullPointer";

            LiveBroadcastStatus status = broadcast.i();
            status.c(privacyStatus);
            broadcast.a(status);

            YouTube.LiveBroadcasts.Update liveBroadcastUpdate = YouTubeClient.youTubeService.x().b("status", broadcast);

            LiveBroadcast ytResponse = liveBroadcastUpdate.u();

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
