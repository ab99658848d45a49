package unnamed;

/**
 * The folder that the CSV list (FileListFragment) shows, set by FileListActivity.setFolder.
 */
public class FolderStore {
    public static String folderPath = "";

    public static void applyFolder(String folder) {
        folderPath = folder;
    }
}
