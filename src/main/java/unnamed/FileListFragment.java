/*
 * Lists the names of files with a suffix in FolderStore's folder, in reverse of the order
 * MediaUtils returns them. Each row opens or shares its file through a FileProvider content URI
 * with read access granted. When no listing comes back, the list shows a single not-found message,
 * and hasFiles hides the row icons and turns the clicks into no-ops.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dradalia.camerafi.file_list.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The CSV tab of FileListActivity: the exported statistics files of FolderStore's folder, newest
 * first. A row opens its file in a spreadsheet app; its share button sends it.
 */
public class FileListFragment extends Fragment {

    ListView listView;
    String fileSuffix = ".csv";
    /**
     * Shared by every row's listeners. False means the only item is the message text, which must
     * never be used as a file name.
     */
    boolean hasFiles;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tab_layout, container, false);
        final ArrayList<String> fileNames = new ArrayList<>();

        String[] fileNamesTemp = MediaUtils.listFileNames(FolderStore.folderPath, fileSuffix);
        // Only a null result counts as no files. An empty array sets hasFiles true and shows an
        // empty list with no message.
        hasFiles = fileNamesTemp != null;
        if (hasFiles) {
            Collections.addAll(fileNames, fileNamesTemp);
            // The names appear in reverse of the listing's order, so a listing a, b, c shows as c,
            // b, a.
            Collections.reverse(fileNames);
        } else {
            fileNames.add(getResources().getString(R.string.fle_not_found));
        }

        listView = (ListView) view.findViewById(R.id.filelist);
        listView.setAdapter(new ArrayAdapter<String>(view.getContext(), R.layout.item_data_csv, R.id.text, fileNames) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The superclass fills the R.id.text view of a new or recycled row. Both listeners
                // are set again on every call, so a reused row acts on its current position.
                View row = super.getView(position, convertView, parent);
                row.findViewById(R.id.img).setVisibility(hasFiles ? View.VISIBLE : View.INVISIBLE);
                row.findViewById(R.id.mediashare).setVisibility(hasFiles ? View.VISIBLE : View.INVISIBLE);
                row.findViewById(R.id.RelativeLayoutItem).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (hasFiles) {
                            openFile(v.getContext(), getItem(position));
                        }
                    }
                });
                row.findViewById(R.id.mediashare).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (hasFiles) {
                            shareFile(v.getContext(), getItem(position));
                        }
                    }
                });
                return row;
            }
        });

        return view;
    }

    private static Uri contentUri(Context context, String fileName) {
        File file = new File(FolderStore.folderPath, fileName);
        // FileProvider throws when the authority has no provider or the file lies outside the
        // paths that provider shares.
        return FileProvider.getUriForFile(context, "com.dradalia.camerafi2.provider", file);
    }

    void openFile(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(context, fileName), "text/csv");
        // Without this grant, the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.message_noexcelapp), Toast.LENGTH_SHORT).show();
        }
    }

    void shareFile(Context context, String fileName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, contentUri(context, fileName));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("text/csv");
        // The chooser lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.file_share)));
    }
}
