/*
 * Callback contract for a finished download and for progress given as two integers.
 */
package unnamed;

public interface DownloadListener {

	public void onFinished();

	public void onProgress(int rate, int total);
}
