/*
 * Callback that receives a chosen file's path, name and grid position.
 */
package unnamed;

public interface GallerySelectListener {
	public void onFileSelected(String selectedFilePath, String selectedFileName, int selectedPosition);
}
