/*
 * Helpers shared by the list fragments and the adapter. They list matching files oldest first,
 * resolve the folder for the current save location, and find a file's MediaStore id by display
 * name. They also wrap names into MediaItem objects whose ids start at 0 and are filled in later
 * by MediaAdapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradalia.camerafi2.file_list.MediaFileListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MediaUtils {
    public static String[] listFileNames(String folderPath, String suffix) {
        File contentFolder = new File(folderPath);
        // A missing folder or a plain file gives null, the same as an empty folder, so callers
        // test for null.
        if (!contentFolder.isDirectory()) {
            return null;
        }
        File[] contentFiles = contentFolder.listFiles(new SuffixFilter(suffix));
        class FileComparator implements Comparator<Object> {
            public int compare(Object arg0, Object arg1) {
                return compareModified((File) arg0, (File) arg1);
            }

            /**
             * Compares by sign rather than casting the long difference to int, which would
             * overflow for gaps beyond about 24.8 days; 3,000,000,000 ms, for example, exceeds the
             * int range.
             */
            public int compareModified(File file1, File file2) {
                long field1 = file1.lastModified();
                long field2 = file2.lastModified();
                long diff = field1 - field2;
                if (diff > 0)
                    return 1;
                else if (diff < 0)
                    return -1;
                return 0;
            }
        }
        Comparator timeComparator = new FileComparator();
        String[] result = null;
        if (contentFiles != null && contentFiles.length > 0) {
            // Ascending by modification time, so the oldest file comes first. Ties keep the
            // listFiles order because sorting objects is stable.
            Arrays.sort(contentFiles, timeComparator);
            result = new String[contentFiles.length];
            for (int i = 0; i < contentFiles.length; i++) {
                result[i] = contentFiles[i].getName();
            }
        }

        return result;
    }

    public static String getMediaPath(String resource){
        String path;
        // Type 0 places the folder under the public DCIM directory; any other value puts it under
        // MediaFileListActivity.folderName.
        if (MediaFileListActivity.saveLocationType == 0) {
            File movieDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            path = movieDir.getAbsolutePath() + "/" + resource;
        } else {
            path = MediaFileListActivity.folderName + "/" + resource;
        }
        return path;
    }

    public static long queryMediaId(Context context, final String displayName, boolean video) {
        Uri contentUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME} : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        // The name is passed as a selection argument, not spliced into the query text.
        String selection = video ? MediaStore.Video.Media.DISPLAY_NAME + "=?" :
                MediaStore.Images.Media.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{displayName};

        long id = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String display_name = cursor.getString(1);
                    // Each returned row is checked again against the exact name, and the first
                    // match wins.
                    if ((displayName).equals(display_name)) {
                        id = cursor.getLong(0);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return id;
    }

    public static ArrayList<MediaItem> createMediaItems(Context context, ArrayList<String> fileNames, boolean multimedia, boolean hasFiles) // false: image, true: video
    {
        ArrayList<MediaItem> imageVideoMedias = new ArrayList<>();

        long id = 0;

        // With hasFiles false the list holds only the not-found text, so an empty list comes back.
        if(hasFiles) {
            for (int i = 0; i < fileNames.size(); i++) {
                String display_name = fileNames.get(i);
                imageVideoMedias.add(new MediaItem(id, display_name));
            }

        }
        return imageVideoMedias;
    }

    /**
     * Drops every name equal to excludedName, which here is the not-found placeholder.
     */
    public static ArrayList<MediaItem> createMediaItemsExcluding(Context context, ArrayList<String> fileNames, String excludedName)
    {
        // Unlike createMediaItems this takes no flag and filters by name, so a lone placeholder
        // entry also yields an empty list.
        ArrayList<MediaItem> imageVideoMedias = new ArrayList<>();

        long id = 0;

        for (int i = 0; i < fileNames.size(); i++) {
            String display_name = fileNames.get(i);
            if (!display_name.equals(excludedName))
                imageVideoMedias.add(new MediaItem(id, display_name));
        }
        return imageVideoMedias;
    }
}
