/*
 * Moves a live broadcast to a new status through the YouTube transition call and reports the
 * outcome as a string. requestTransition wraps executeTransition and returns success, fail, or the
 * raw error message when the quota is exceeded.
 */
package unnamed;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.model.LiveBroadcast;

import java.io.IOException;

public class BroadcastTransitioner {

    /**
     * Silently does nothing when there is no service; the returned broadcast is discarded, so
     * success is judged only by the call not throwing.
     */
    private void executeTransition(String broadcastStatus, String broadcastId) throws IOException{
        if(YouTubeClient.youTubeService == null) return;
        LiveBroadcast broadcast = YouTubeClient.youTubeService.liveBroadcasts().transition(broadcastStatus, broadcastId, "id,contentDetails,status").execute();
    }

    /**
     * Returns fail when there is no service. Only JSON error responses and
     * NetworkOnMainThreadException are caught, so any other IOException propagates.
     */
    public String requestTransition(String broadcastStatus, String broadcastId) throws IOException{
        if(YouTubeClient.youTubeService == null) return "fail";

        try{
            executeTransition(broadcastStatus, broadcastId);
            if(broadcastStatus == "complete") Log.d("bmw", "########################################################################"+" completeTransition() success");
            return "success";
        }

        catch(GoogleJsonResponseException error){
            // The details can be absent, in which case detailsMessage is null and none of the
            // three equals checks match.
            String detailsMessage = error.getDetails() != null ? error.getDetails().getMessage() : null;
            // Redundant, inactive-stream and invalid transitions all fall through to the final
            // fail. A quota error, found as a substring of the full exception message, returns
            // that message instead.
            if("Redundant transition".equals(detailsMessage)){
                // pass
            } else if("Stream is inactive".equals(detailsMessage)){
                // pass
            } else if("Invalid transition".equals(detailsMessage)){
                // pass
            } else if(error.getMessage().contains(ErrorCodes.QUOTA_EXCEEDED_MESSAGE)){
                // 구글 유튭 API쿼터 초과
                return error.getMessage();
            }
        }

        catch (NetworkOnMainThreadException e) {
            // Android throws this when a network call runs on the main thread; it is logged here
            // and reported as fail.
            Log.d("bmw", "startTransition NetworkOnMainThreadException : " + e.getMessage());
            e.printStackTrace();
        }

        return "fail";
    }
}
