package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;

public class InsertAndBindStreamTask extends YouTubeAsyncTask {

    private String broadcastId;
    private String streamName;

    private String frameRate = "30fps";

    protected InsertAndBindStreamTask(Context context,
                                      String accountName,
                                      String broadcastId,
                                      String streamName,
                                      boolean livestream60fps,
                                      YouTubeAsyncTask.Callback callback) {
        super(context, accountName, false, callback);

        taskName = "InsertAndBindStream";

        this.broadcastId = broadcastId;
        this.streamName = streamName;

        if (livestream60fps) {
            frameRate = "60fps";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataModel doInBackground(Void... params) {



        BroadcastInfo broadcastInfo = new BroadcastInfo();

        ErrorResponse errorResponse = new ErrorResponse();

        if (!authorize(errorResponse)) {
            return broadcastInfo;
        }


        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.c(context.toString());

        CdnSettings cdnSettings = new CdnSettings();
        cdnSettings.d(streamName);
        cdnSettings.b(frameRate);
        cdnSettings.c("rtmp");

        LiveStream lstream = new LiveStream();
        lstream.c("youtube#liveStream");
        lstream.a(streamSnippet);
        lstream.a(cdnSettings);

        try {
            // Creates the stream, then binds it to the broadcast
            YouTube.LiveStreams.Insert insertRequest = YouTubeClient.youTubeService
                    .B()
                    .a("snippet,cdn", lstream);
            final LiveStream stream = insertRequest.u();

            YouTube.LiveBroadcasts.Bind bindRequest = YouTubeClient.youTubeService.x().a(broadcastId, "id,snippet,contentDetails");
            bindRequest.q(stream.e());

            LiveBroadcast boundBroadcast = bindRequest.u();

            broadcastInfo.setBroadcastId(boundBroadcast.c());

            if (boundBroadcast.g() != null) {
                broadcastInfo.setChannelId(boundBroadcast.g().m());
                broadcastInfo.setStreamUrl(boundBroadcast.g().h());
            }

            if (stream.a() != null && stream.a().c() != null) {
                broadcastInfo.setStreamName(stream.a().c().c());
            }

            hasFullResult = true;

        } catch (Exception e) {
            ErrorResponse errorResponse2 = new ErrorResponse();
            errorResponse2.setErrorCode(10);
            errorResponse2.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return errorResponse2;
        }

        return broadcastInfo;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }


}
