package unnamed;

/**
 * Told when a page of the viewer page has loaded (ViewerPageFragment → ViewerPageActivity).
 */
public interface UrlListener {
    void onUrlLoaded(String url);
}
