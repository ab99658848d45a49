/*
 * Feeds rows for either image or video files, chosen by the video flag, to a ListView. Each row
 * shows a placeholder icon until a background thread finds the file's MediaStore id and micro
 * thumbnail. A main-thread Handler then puts the thumbnail into the row and caches it on the
 * MediaItem. Tapping a row opens the file in a viewer, the share icon sends it through a chooser,
 * and the delete icon asks for confirmation before removing the file and its list entry. File
 * paths are rebuilt from the matching fragment's static folderPath and the item's display name.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

import java.io.File;
import java.util.ArrayList;

import static unnamed.Logger.getMethodName2;
import static unnamed.Logger.logDebug;
import static unnamed.Logger.logDebugFormat;
import static unnamed.Logger.logError;

public class MediaAdapter
        extends BaseAdapter {
    /**
     * The same list object the fragment built, so removals in deleteMedia also change the
     * fragment's list.
     */
    ArrayList<MediaItem> items;
    LayoutInflater inflater;
    Context context;
    int layoutId;
    boolean video;

    @Override
    public Object getItem(int position)
    {
        return getMediaItem(position);
    }

    public MediaAdapter(Context c, int layoutId, ArrayList<MediaItem> items, boolean video)
    {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutId = layoutId;
        this.video = video;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    public MediaItem getMediaItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Positions double as ids, so an id moves to another item after a deletion.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled; the icon is reset next so a reused row does not keep another item's
        // picture.
        if (convertView == null)
            convertView = inflater.inflate(layoutId, parent, false);

        MediaItem item = getMediaItem(position);
        TextView textView = (TextView)convertView.findViewById(com.facebook.R.id.text);
        textView.setText(item.displayName);

        final ImageView imageView = (ImageView)convertView.findViewById(R.id.img);
        imageView.setImageResource(video ? R.drawable.no_thumbnail_video : R.drawable.no_thumbnail_image);

        // The flag is set before the thread starts, so each item is looked up at most once. If no
        // thumbnail is found the item stays marked and keeps the placeholder.
        if (item.loaded == false) {
            item.loaded = true;

            // Created here on the UI thread, so handleMessage runs there and may touch the view.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    Bitmap thumbnail = (Bitmap) msg.obj;
                    imageView.setImageBitmap(thumbnail);

                    // The redraw makes getView take the else branch, which shows the cached
                    // item.thumbnail.
                    MediaAdapter.this.notifyDataSetChanged();
                }
            };

            Thread thread = new Thread() {
                public void run() {
                    // Returns 0 when no MediaStore row has this name.
                    item.id = MediaUtils.queryMediaId(context, item.displayName, video);

                    Bitmap thumbnail = null;
                    // Any throwable from the lookup is printed and leaves thumbnail null, so no
                    // message is sent.
                    try {
                        thumbnail = video ?
                                MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Video.Thumbnails.MICRO_KIND, null) :
                                MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    if (thumbnail != null) {
                        item.thumbnail = thumbnail;

                        Message msg = handler.obtainMessage(1, thumbnail);
                        handler.sendMessage(msg);
                    }
                }
            };
            thread.start();
        } else {
            if (item.thumbnail != null)
                imageView.setImageBitmap(item.thumbnail);
            else
                imageView.setImageResource(video ? R.drawable.no_thumbnail_video : R.drawable.no_thumbnail_image);
        }


        RelativeLayout imageVideoItem = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutItem);
        imageVideoItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Placeholder rows are ignored, because hasFiles is false whenever the list holds
                // only the not-found entry.
                if(video ? VideoListFragment.hasFiles : ImageListFragment.hasFiles) {
                    MediaItem imageVideoMedia = getMediaItem(position);
                    String filePath = MediaUtils.getMediaPath(video ? VideoListFragment.folderPath : ImageListFragment.folderPath) + "/" + imageVideoMedia.displayName;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(filePath);

                    // From Android N on, file URIs may not be handed to other apps, so a
                    // FileProvider content URI with a read grant is used. Its authority must match
                    // the provider declared for the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(context, "com.dradalia.camerafi2.provider", file);
                        intent.setDataAndType(contentUri, video ? "video/*" : "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), video ? "video/*" : "image/*");
                    }

                    // A missing viewer app is caught here instead of crashing the list.
                    try {
                        context.startActivity(intent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        });

        ImageView shareFile = (ImageView) convertView.findViewById(R.id.mediashare);

        shareFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(video ? VideoListFragment.hasFiles : ImageListFragment.hasFiles) {
                    MediaItem imageVideoMedia = getMediaItem(position);
                    String filePath = MediaUtils.getMediaPath(video ? VideoListFragment.folderPath : ImageListFragment.folderPath) + "/" + imageVideoMedia.displayName;

                    Intent share = new Intent();

                    File file = new File(filePath);
                    // Same URI choice as for opening a file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(context, "com.dradalia.camerafi2.provider", file);

                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    share.setAction(Intent.ACTION_SEND);
                    share.setType(video ? "video/*" : "image/*");

                    String title = context.getResources().getString(R.string.file_share);
                    context.startActivity(Intent.createChooser(share, title));
                }

            }

        });

        ImageView deleteFile = (ImageView) convertView.findViewById(R.id.imageViewDelete);
        deleteFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is replaced on every bind, so it always refers to this row's item.
                confirmDelete(item);
            }
        });

        return convertView;
    }

    private void confirmDelete(final MediaItem imageVideoMedia) {
        logDebug(getMethodName2());

        logDebugFormat(getMethodName2(), "imageVideoMedia:" + imageVideoMedia);
        logDebugFormat(getMethodName2(), "arSrc.size():%d", items.size());
        boolean initials = false;
        // Placeholder rows, recognized by either not-found text, get no dialog.
        if(imageVideoMedia.displayName.equals(context.getResources().getString(R.string.image_not_found)) || imageVideoMedia.displayName.equals(context.getResources().getString(R.string.video_not_found)))
        {
            initials = true;
        }
        if(!initials) {
            AlertDialog.Builder alertDeleteFile = new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.delete_file));
            alertDeleteFile.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteMedia(imageVideoMedia);
                }
            }).setNegativeButton(context.getString(R.string.cancel), null)
                    .show();
        }

        logError(getMethodName2());
    }

    private void deleteMedia(MediaItem imageVideoMedia) {
        String filePath = MediaUtils.getMediaPath(video ? VideoListFragment.folderPath : ImageListFragment.folderPath) + "/" + imageVideoMedia.displayName;
        logDebugFormat(getMethodName2(), "filePath:%s", filePath);

        File file = new File(filePath);
        // The list entry is removed below even when delete returns false.
        boolean delete = file.delete();
        logDebugFormat(getMethodName2(), "delete:%s", delete);

        for (int i = 0; i < items.size(); i++) {
            MediaItem imageVideoMedia_ = items.get(i);
            logDebugFormat(getMethodName2(), "imageVideoMedia:%s", imageVideoMedia);
            logDebugFormat(getMethodName2(), "imageVideoMedia_:%s", imageVideoMedia_);
            // Reference comparison: the item passed in comes from items, so its own entry matches,
            // and only the first such entry is removed.
            if (imageVideoMedia.displayName == imageVideoMedia_.displayName) {
                items.remove(i);
                break;
            }

        }
        // Hands the deleted path to MediaScanner, then redraws. After the last file goes the list
        // is empty, and hasFiles is left unchanged.
        MediaScanner.create(context).scanFile(filePath);

        MediaAdapter.this.notifyDataSetChanged();
    }
}
