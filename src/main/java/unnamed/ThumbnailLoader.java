/*
 * Fetches a video's thumbnails on a worker thread and, through a Handler, loads the medium
 * thumbnail into an ImageView with the given ImageDownloader.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

public class ThumbnailLoader {


    public void displayImage(String uri, ImageView imageView) {

    }

    /**
     * Call this on a thread that has a Looper: the no-argument Handler binds to the calling
     * thread's looper, and handleMessage runs there. If the video has no medium thumbnail, nothing
     * is loaded.
     */
    public void loadThumbnail(final ImageDownloader downloader, final ImageView imageView, final String videoId) {

        // Receives the thumbnails on the main thread
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                ThumbnailDetails thumbnail = (ThumbnailDetails) msg.obj;
                String thumbnailUrl;

                if (thumbnail.getMedium() != null) {
                    thumbnailUrl = thumbnail.getMedium().getUrl();
                    downloader.loadImage(thumbnailUrl, imageView);
                }

            }
        };

        (new Thread() {
            @Override
            public void run() {

                try{

                    YouTubeVideoClient vClient = new YouTubeVideoClient();
                    Video video = vClient.getVideo(videoId, "snippet");

                    // A null video throws here and the catch swallows it, so no message is sent.
                    if (video.getSnippet() == null || video.getSnippet().getThumbnails() == null) {
                        return;
                    }

                    ThumbnailDetails thumbnail = video.getSnippet().getThumbnails();


                    // The message's what is 0 and its obj carries the ThumbnailDetails, which
                    // handleMessage casts back.
                    Message msg = handler.obtainMessage(0, thumbnail);
                    handler.sendMessage(msg);

                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();

    }

}
