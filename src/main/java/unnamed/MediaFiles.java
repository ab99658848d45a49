/*
 * Static helpers for locating media: listing a folder's files by suffix, oldest first, choosing
 * the camera folder, looking up a MediaStore id by display name, and turning parallel title, path
 * and date lists into MediaItem2 objects. findMediaId is the only helper that queries the content
 * resolver, and MediaListAdapter calls it from a background thread. The built items start with
 * media id 0, and the adapter later stores the real id on them.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MediaFiles {

    public static String[] listFileNames(String folderPath, String fileSuffix) {
        String[] fileNameList = null;
        File folder = new File(folderPath);
        // Returns null, not an empty array, when the path is not a directory.
        if (!folder.isDirectory())
            return null;

        // Matching is on the lowercased name, so ".mp4" matches "CLIP.MP4" while ".MP4" matches
        // nothing.
        File[] filterdFiles = folder.listFiles(new SuffixFilter2(fileSuffix));

        class DateComparator implements Comparator<Object> {

            @Override
            public int compare(Object file1, Object file2) {
                return compareByLastModified((File) file1, (File) file2);
            }

            public int compareByLastModified(File file1, File file2) {
                long firstModified = file1.lastModified();
                long secondModified = file2.lastModified();
                // The sign of the difference is tested instead of casting it to int, because a gap
                // such as 3,000,000,000 ms would overflow an int and flip the order.
                long diff = firstModified - secondModified;
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        }

        Comparator comparator = new DateComparator();

        // An empty or unreadable folder leaves fileNameList null, so callers get null both for a
        // missing folder and for no matches.
        if (filterdFiles != null && filterdFiles.length > 0) {
            Arrays.sort(filterdFiles, comparator);

            fileNameList = new String[filterdFiles.length];
            for (int i = 0; i < filterdFiles.length; i++) {
                fileNameList[i] = filterdFiles[i].getName();
            }
        }
        // Holds bare names without paths, oldest modification time first.
        return fileNameList;
    }

    public static String getCameraFolder() {
        // Mode 0 selects the public DCIM directory; any other mode uses the path last stored in
        // WatermarkDialog.lastPath, which is static state shared with that class.
        if (WatermarkDialog.mode == 0)
            return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath();
        else
            return WatermarkDialog.lastPath;
    }

    public static long findMediaId(Context context, String searchTitle,
                                   boolean isVideo, boolean isAudio) {
        Cursor cur = null;
        long id = 0;
        ContentResolver cr;
        Uri URI;
        String[] projection;
        String sortOrder;

        if (isVideo) {
            URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME};
            // Despite the variable name, this string is passed as the selection, matching rows
            // whose display name equals searchTitle.
            sortOrder = "_display_name=?";
        } else {
            URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.Images.Media._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME};
            sortOrder = "_display_name=?";
        }

        // Audio replaces the video or image choice, so isAudio wins when both flags are true.
        if (isAudio) {
            URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME};
            sortOrder = "_display_name=?";
        }

        try {
            cr = context.getContentResolver();
            cur = cr.query(URI, projection, sortOrder, new String[]{searchTitle}, null);

            if ((cur != null) && cur.moveToFirst()) {
                do {
                    String fileName = cur
                            .getString(cur
                                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    // The selection already filters by name; this check confirms the match and
                    // stops at the first one.
                    if (searchTitle.equals(fileName)) {
                        id = cur.getLong(cur
                                .getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        break;
                    }
                }
                while (cur.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any query failure returns 0, the same value as no match, and finally still closes
            // the cursor.
            return 0;
        } finally {
            if (cur != null)
                cur.close();
        }
        return id;
    }

    /**
     * The three lists are read at the same index, so filePaths and dates must be at least as long
     * as titles; when buildThumbnail is false the result is empty.
     */
    public static ArrayList<MediaItem2> buildMediaItems(Context context,
                                                        ArrayList<String> titles, ArrayList<String> filePaths,
                                                        ArrayList<String> dates, boolean isVideo, boolean buildThumbnail) {
        ArrayList<MediaItem2> mediaList = new ArrayList<MediaItem2>();
        if (buildThumbnail) {
            for (int i = 0; i < titles.size(); i++) {
                String title = titles.get(i);
                String filePath = filePaths.get(i);
                String date = dates.get(i);
                // Id starts at 0; MediaListAdapter replaces it with the MediaStore id when it
                // loads the thumbnail.
                MediaItem2 item = new MediaItem2(0L, title, filePath, date);
                mediaList.add(item);
            }
        }

        return mediaList;
    }

    public static ArrayList<MediaItem2> buildMediaItemsExcluding(
            Context context, ArrayList<String> titles,
            ArrayList<String> filePaths, ArrayList<String> dates,
            String excluded) {
        ArrayList<MediaItem2> mediaList = new ArrayList<MediaItem2>();
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            String filePath = filePaths.get(i);
            String date = dates.get(i);
            // equals drops only exact title matches, every item with that title is dropped, and a
            // null excluded drops none.
            if (!title.equals(excluded)) {
                MediaItem2 item = new MediaItem2(0L, title, filePath, date);
                mediaList.add(item);
            }
        }

        return mediaList;
    }
}
