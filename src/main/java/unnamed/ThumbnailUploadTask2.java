/*
 * Background task that uploads a local image file as a video's custom thumbnail through the
 * YouTube Data API thumbnails.set call. After authorize succeeds, doInBackground streams the file
 * through a resumable upload, logs each upload state, and sets hasFullResult once the media is
 * complete. Failures come back as a CountedItem whose total count holds an error code and whose
 * title holds the message. onPostExecute passes that item on to the base class.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ThumbnailSetResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailUploadTask2 extends YouTubeAsyncTask {
    private static final String PNG_MIME_TYPE = "image/png";
    private String videoId = "";
    private File imageFile = null;

    protected ThumbnailUploadTask2(Context context, String accountId,
                                   String videoId, File imageFile, Callback callback) {
        super(context, accountId, true, callback);
        taskName = "UploadThumbnail";

        this.videoId = videoId;
        this.imageFile = imageFile;
    }

    protected DataModel doInBackground(Void... params) {
        CountedItem result = new CountedItem();
        if (authorize(result) == true) {
            BufferedInputStream imageStream = null;
            try {
                imageStream = new BufferedInputStream(new FileInputStream(imageFile));
                // The content type is always image/png, whatever the file's actual format.
                InputStreamContent mediaContent = new InputStreamContent(PNG_MIME_TYPE,
                        imageStream);
                // Setting the length from the file tells the uploader the total size, which the
                // progress figure logged in MEDIA_IN_PROGRESS is computed against.
                mediaContent.setLength(imageFile.length());

                YouTube.Thumbnails.Set thumbnailSet = YouTubeClient.youTubeService.thumbnails().set(videoId, mediaContent);
                MediaHttpUploader uploader = thumbnailSet.getMediaHttpUploader();
                // With direct upload off, the uploader uses the resumable protocol, an initiation
                // request followed by the media, which is why the listener sees the INITIATION
                // states.
                uploader.setDirectUploadEnabled(false);
                uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
                    @Override
                    public void progressChanged(MediaHttpUploader uploader) throws IOException {
                        switch (uploader.getUploadState()) {
                            case INITIATION_STARTED:
                                Log.d("bmw", "Initiation Started");
                                break;
                            case INITIATION_COMPLETE:
                                Log.d("bmw", "Initiation Completed");
                                break;
                            case MEDIA_IN_PROGRESS:
                                Log.d("bmw", "Upload in progress");
                                Log.d("bmw", "Upload percentage: " + uploader.getProgress());
                                break;
                            case MEDIA_COMPLETE:
                                // The listener runs on this worker thread during execute, so the
                                // flag is set before doInBackground returns.
                                hasFullResult = true;
                                Log.d("bmw", "Upload Completed!");
                                break;
                            case NOT_STARTED:
                                Log.d("bmw", "Upload Not Started!");
                                break;
                        }
                    }
                });

                // Set the uploaded file as the video's thumbnail.
                ThumbnailSetResponse setResponse = thumbnailSet.execute();

                Log.d("bmw", "\n================== Uploaded Thumbnail ==================\n");
                Log.d("bmw", "  - Url: " + setResponse.getItems().get(0).getDefault().getUrl());
            } catch (GoogleJsonResponseException e) {
                result = new CountedItem();
                // HTTP errors keep the server's status code, so a 403 response gives a total count
                // of 403, with the API's own message when the response carried details.
                result.setTotalCount(e.getStatusCode());
                result.setTitle(e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage());

                e.printStackTrace();
            } catch (IOException e) {
                // Other I/O failures, including a missing file reported by the FileInputStream
                // constructor, use the fixed code 10 and the exception message.
                result = new CountedItem();
                result.setTotalCount(10);
                result.setTitle(e.getMessage());

                e.printStackTrace();
            } finally {
                // The stream is closed on every path out of the try, and a failure to close is
                // ignored.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return result;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(DataModel result) {
        deliverResult(result);
    }

    protected void deliverResult(DataModel result) {
        super.deliverResult(result);
    }
}
