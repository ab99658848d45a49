/*
 * Shows the .jpg files of the static folderPath as a list, newest first, or a single not-found row
 * when there are none.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.file_list.MediaFileListActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ImageListFragment extends Fragment {

    ArrayList<MediaItem> mediaItems;
    ArrayList<String> fileNames;
    ListView listView;
    String label = "";
    String fileSuffix = ".jpg";
    /**
     * Static so that MediaAdapter's click handlers can skip the placeholder row. It holds the
     * result of the image tab built most recently.
     */
    public static boolean hasFiles;
    /**
     * Must be set before the view is created; both this fragment and MediaAdapter resolve it
     * through MediaUtils.getMediaPath.
     */
    public static String folderPath;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tab_layout, container, false);
        fileNames = new ArrayList<>();

        // Names come back sorted oldest first by modification time, or null when the folder is
        // missing or has no matches.
        String[] fileNamesTemp = MediaUtils.listFileNames(MediaUtils.getMediaPath(folderPath), fileSuffix);

        if (fileNamesTemp != null && fileNamesTemp.length > 0) {
            Collections.addAll(fileNames, fileNamesTemp);
            hasFiles = true;

        } else {
            fileNames.add(getResources().getString(R.string.image_not_found));
            hasFiles = false;
        }

        // Both branches give an empty list when there are no files: the first filters out the
        // placeholder name, and the second adds nothing while hasFiles is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MediaFileListActivity.saveLocationType == 1)
            mediaItems = MediaUtils.createMediaItemsExcluding(view.getContext(), fileNames, getResources().getString(R.string.image_not_found));
        else
            mediaItems = MediaUtils.createMediaItems(view.getContext(), fileNames, false, hasFiles);

        // Reversed so the newest file is on top. The placeholder is appended afterwards as the
        // only row.
        Collections.reverse(mediaItems);

        if(!hasFiles) {
            mediaItems.add(new MediaItem(0, fileNames.get(0)));
        }

        MediaAdapter mediaAdapter = new MediaAdapter(
                view.getContext(), R.layout.item_data_image, mediaItems, false);
        listView = (ListView) view.findViewById(R.id.filelist);
        listView.setAdapter(mediaAdapter);

        return view;
    }
}
