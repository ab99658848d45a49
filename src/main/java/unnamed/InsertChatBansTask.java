/*
 * Bans a channel from a live chat through the liveChatBans insert call. doInBackground authorizes,
 * then builds a LiveChatBan whose snippet holds the chat id, the ban type and the banned channel,
 * and sends it. On success it sets hasFullResult and returns the ErrorResponse created at the
 * start. API errors carry their HTTP status and message, and other I/O errors get code 10.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.model.ChannelProfileDetails;
import com.google.api.services.youtube.model.LiveChatBan;
import com.google.api.services.youtube.model.LiveChatBanSnippet;

import java.io.IOException;

public class InsertChatBansTask extends YouTubeAsyncTask {

    String liveChatId;
    /**
     * Any nonzero value gives a permanent ban.
     */
    int isPermanent;
    String bannedChannelId;

    protected InsertChatBansTask(Context context,
                                String accountName,
                                String liveChatId,
                                int isPermanent,
                                String bannedChannelId,
                                YouTubeAsyncTask.Callback callback)
    {
        super(context, accountName, false, callback);

        this.liveChatId = liveChatId;
        this.isPermanent = isPermanent;
        this.bannedChannelId = bannedChannelId;
        this.taskName = "InsertChatBans";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataModel doInBackground(Void... params) {

        ErrorResponse errorResponse = new ErrorResponse();

        if (!authorize(errorResponse)) {
            return errorResponse;
        }

        LiveChatBanSnippet banSnippet = new LiveChatBanSnippet();
        banSnippet.setLiveChatId(liveChatId);

        // A value of 0 selects a temporary ban
        if (isPermanent == 0) {
            banSnippet.setType("temporary");
        }
        else {
            banSnippet.setType("permanent");
        }

        ChannelProfileDetails channelDetails = new ChannelProfileDetails();
        channelDetails.setChannelId(bannedChannelId);

        banSnippet.setBannedUserDetails(channelDetails);

        LiveChatBan chatBan = new LiveChatBan();
        chatBan.setSnippet(banSnippet);

        try {
            // The response body is not read; only whether the call throws matters.
            YouTubeClient.youTubeService.liveChatBans().insert("snippet", chatBan).execute();

            hasFullResult = true;

        } catch (GoogleJsonResponseException e) {
            // This catch comes before the IOException catch because the type is a subclass of
            // IOException; the reverse order would not compile.
            errorResponse = new ErrorResponse();
            errorResponse.setErrorCode(e.getStatusCode());
            // Uses the JSON error message when details are present, and otherwise the exception
            // message.
            errorResponse.setErrorMessage(e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage());
            e.printStackTrace();

        } catch (IOException e) {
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
}
