/*
 * Fetches one page of a YouTube live chat's messages in a background task and returns it as a
 * ChatMessageBundle. doInBackground calls authorize first, then fetchChatPage. fetchChatPage
 * builds a liveChatMessages list request limited to a fixed set of fields, runs it, and packs the
 * next page token, the polling interval and the messages into the bundle. A null page token starts
 * at the first page. An IOException becomes an ErrorResponse with code 10.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;

import java.io.IOException;
import java.util.List;

public class ChatMessagesTask extends YouTubeAsyncTask {

    private List<LiveChatMessage> chatMessages;
    /**
     * Token passed in by the caller for this request; the nextPageToken field below holds the
     * token the response returns.
     */
    private String pageToken;
    private String liveChatId;
    private long pollingIntervalMillis = 0L;
    /**
     * Page size sent with every request.
     */
    private long maxResults = 500;
    private String nextPageToken;

    public ChatMessagesTask(Context context,
                               String accountName,
                               String nextPageToken,
                               String liveChatId,
                               YouTubeAsyncTask.Callback callback) {
        super(context, accountName, false, callback);
        
        taskName = "GetChatMsgAsyncTask";

        this.pageToken = nextPageToken;
        this.liveChatId = liveChatId;
    }

    @Override
    protected DataModel doInBackground(Void... params) {


        ErrorResponse errorResponse = new ErrorResponse();

        // When authorize fails it fills errorResponse, and that object is returned as it is.
        if (!authorize(errorResponse)) {
            return errorResponse;
        }

        try {

            return fetchChatPage(pageToken);


        } catch (IOException e) {
            // GoogleJsonResponseException is a subclass of IOException, so API errors also end up
            // here with code 10.
            errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(10);
            errorResponse.setErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return errorResponse;
    }

    @Override
    protected void deliverResult(DataModel data) {
        super.deliverResult(data);
    }

    private ChatMessageBundle fetchChatPage(String pageToken) throws IOException {

        // With no client set up, the task returns null rather than an ErrorResponse, and
        // hasFullResult stays false.
        if (YouTubeClient.youTubeService == null) {
            return null;
        }

        YouTube.LiveChatMessages.List liveChatMessages = YouTubeClient.youTubeService
                .liveChatMessages()
                .list(liveChatId, "snippet,authorDetails");

        // Restricts the response to the fields the chat view needs
        String fields = "nextPageToken,pollingIntervalMillis,pageInfo," +
                "items(snippet/textMessageDetails/messageText," +
                "authorDetails/displayName," +
                "authorDetails/profileImageUrl," +
                "authorDetails/channelId," +
                "snippet/superChatDetails)";

        liveChatMessages.setFields(fields);
        liveChatMessages.setMaxResults(maxResults);
        if (pageToken != null) {
            liveChatMessages.setPageToken(pageToken);
        }

        LiveChatMessageListResponse response = liveChatMessages.execute();


        nextPageToken = response.getNextPageToken();
        pollingIntervalMillis = response.getPollingIntervalMillis();

        ChatMessageBundle messageBundle = new ChatMessageBundle();
        // The next page token goes into the bundle's video id field and the polling interval into
        // its timestamp field, so the receiver reads them from there.
        messageBundle.setVideoId(nextPageToken);
        messageBundle.setTimestamp(pollingIntervalMillis);
        chatMessages = response.getItems();

        // An empty or missing item list leaves the bundle's messages unset instead of storing an
        // empty list.
        if (chatMessages != null && chatMessages.size() > 0) {
            messageBundle.setMessages(chatMessages);
        }

        hasFullResult = true;

        return messageBundle;
    }
}
