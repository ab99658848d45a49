/*
 * Creates a new RTMP live stream and binds it to an existing broadcast, then returns the resulting
 * identifiers as a BroadcastInfo. The constructor picks the frame rate. doInBackground authorizes,
 * builds the stream with its CDN settings and inserts it, then binds the new stream's id to
 * broadcastId. The broadcast id, title and live chat id come from the bound broadcast, and the
 * stream name comes from the inserted stream's ingestion info. Any failure in the requests returns
 * an ErrorResponse with code 10 instead.
 */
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

    /**
     * Default rate; the constructor changes it to 60fps when livestream60fps is true.
     */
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
            return errorResponse;
        }


        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        // The stream title is the text that the Context's toString returns.
        streamSnippet.setTitle(context.toString());

        CdnSettings cdnSettings = new CdnSettings();
        // The streamName argument is sent as the CDN resolution value.
        cdnSettings.setResolution(streamName);
        cdnSettings.setFrameRate(frameRate);
        cdnSettings.setIngestionType("rtmp");

        LiveStream liveStream = new LiveStream();
        liveStream.setKind("youtube#liveStream");
        liveStream.setSnippet(streamSnippet);
        liveStream.setCdn(cdnSettings);

        try {
            // Creates the stream, then binds it to the broadcast
            YouTube.LiveStreams.Insert insertRequest = YouTubeClient.youTubeService
                    .liveStreams()
                    .insert("snippet,cdn", liveStream);
            final LiveStream stream = insertRequest.execute();

            YouTube.LiveBroadcasts.Bind bindRequest = YouTubeClient.youTubeService.liveBroadcasts().bind(broadcastId, "id,snippet,contentDetails");
            // The bind needs the id of the stream that was just inserted, so the insert has to
            // finish first.
            bindRequest.setStreamId(stream.getId());

            LiveBroadcast boundBroadcast = bindRequest.execute();

            broadcastInfo.setBroadcastId(boundBroadcast.getId());

            // Snippet fields are copied only when a snippet is present; otherwise the title and
            // live chat id stay unset on the result.
            if (boundBroadcast.getSnippet() != null) {
                broadcastInfo.setTitle(boundBroadcast.getSnippet().getTitle());
                broadcastInfo.setLiveChatId(boundBroadcast.getSnippet().getLiveChatId());
            }

            // The stream name is copied only when the inserted stream has both CDN settings and
            // ingestion info.
            if (stream.getCdn() != null && stream.getCdn().getIngestionInfo() != null) {
                broadcastInfo.setStreamName(stream.getCdn().getIngestionInfo().getStreamName());
            }

            hasFullResult = true;

        } catch (Exception e) {
            // The catch takes every Exception, including the one from a null youTubeService, and
            // reports its message with code 10.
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
