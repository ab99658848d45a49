/*
 * Looks up a video's thumbnails on a worker thread and loads the medium-size one into an
 * ImageView. loadThumbnail fetches the snippet through YouTubeVideoClient off the calling thread.
 * It then passes the ThumbnailDetails to a Handler made on the calling thread, which starts the
 * image download there.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

public class ThumbnailLoader2 {
    public void loadImageUrl(String url, ImageView view) {
    }

    public void loadThumbnail(final ImageDownloader imageDownloader, final ImageView imageView,
                              final String videoId) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                ThumbnailDetails details = (ThumbnailDetails) message.obj;
                // Without a medium thumbnail nothing is loaded.
                if (details.getMedium() != null) {
                    String imageUrl = details.getMedium().getUrl();
                    imageDownloader.loadImage(imageUrl, imageView);
                }
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {
                    YouTubeVideoClient client = new YouTubeVideoClient();
                    Video video = client.getVideo(videoId, "snippet");

                    // Any failure, including a null video from getVideo, ends in the catch below,
                    // so nothing is sent and the ImageView is left as it was.
                    if (video.getSnippet() != null &&
                            video.getSnippet().getThumbnails() != null) {
                        ThumbnailDetails details = video.getSnippet().getThumbnails();
                        Message message = handler.obtainMessage(0, details);
                        handler.sendMessage(message);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
