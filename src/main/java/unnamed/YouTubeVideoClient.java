/*
 * Thin wrapper over the YouTube Data API videos resource that uses the shared
 * YouTubeClient.youTubeService. getVideo returns the first matching video or null, recording a
 * readable error in lastError. updatePrivacyStatus reads a video through a separate instance,
 * edits its snippet, writes it back and returns a status string.
 */
package unnamed;

import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;

import java.io.IOException;

public class YouTubeVideoClient {
    private String lastError;

    protected YouTubeVideoClient() {
        // no-op
    }

    public Video getVideo(String videoId, String part) {
        // Reset on each call so lastError describes only this call's failure.
        lastError = null;
        try {
            if (YouTubeClient.youTubeService != null &&
                    videoId != "") {
                YouTube.Videos.List listVideoRequest = YouTubeClient.youTubeService.videos().list(part);
                listVideoRequest.setId(videoId);
                VideoListResponse response = listVideoRequest.execute();

                // An id with no match gives an empty list, so get(0) throws; the Throwable branch
                // catches it, and the result is null with lastError starting "Throwable: ".
                return response.getItems().get(0);
            }
        } catch (GoogleJsonResponseException e) {
            Log.d("bmw", "getLiveBroadcast GoogleJsonResponseException: " + e.getMessage());
            lastError = "GoogleJsonResponseException: " + e.getMessage();
        } catch (IOException e) {
            Log.d("bmw", "getLiveBroadcast IOException: " + e.getMessage());
            lastError = "IOException: " + e.getMessage();
        } catch (Throwable t) {
            Log.d("bmw", "getLiveBroadcast Throwable: " + t.getMessage());
            lastError = "Throwable: " + t.getMessage();
        }

        // Reached with lastError still null when the guard above stopped the request from being
        // made.
        return null;
    }

    public String updatePrivacyStatus(String videoId, String newValue) {
        try {
            YouTubeVideoClient manager = new YouTubeVideoClient();
            Video video = manager.getVideo(videoId, "id,snippet");
            // A failed fetch returns the other instance's error text instead of "success", so
            // callers comparing against "success" see a failure.
            if (video == null && manager.lastError != null) {
                return manager.lastError;
            }

            if (YouTubeClient.youTubeService != null &&
                    video != null &&
                    newValue != null) {
                VideoSnippet snippet = video.getSnippet();
                snippet.setCategoryId(newValue);
                video.setSnippet(snippet);
                YouTubeClient.youTubeService.videos().update("snippet", video).execute();

                return "success";
            }
        } catch (GoogleJsonResponseException e) {
            Log.d("bmw", "updatePrivacyStatus GoogleJsonResponseException: " + e.getMessage());

            return "GoogleJsonResponseException: " + e.getMessage();
        } catch (IOException e) {
            Log.d("bmw", "updatePrivacyStatus IOException: " + e.getMessage());

            return "IOException: " + e.getMessage();
        } catch (Throwable t) {
            Log.d("bmw", "updatePrivacyStatus Throwable: " + t.getMessage());

            return "Throwable: " + t.getMessage();
        }

        // Reached when youTubeService is unset, the video came back null without an error, or
        // newValue is null.
        return "NullPointer";
    }
}
