package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 해당 경로의 파일에 대해 미디어 스캔을 수행하는 클래스.
 *
 */
public class MediaScanner {
	
	private Context context;
	private MediaScannerConnection scannerConnection;
	private String filePath;

	private MediaScannerConnection.MediaScannerConnectionClient scannerClient;	

	public static MediaScanner create(final Context context){
		return new MediaScanner(context);
	}
	
	private MediaScanner(final Context context){
		this.context = context;
	}


	/**
	 * 해당 경로(filePath)의 파일에 대해 미디어 스캔 수행함.<br>
	 * @param filePath	스캔할  File 객체에 대한 fully-qualified path name
	 */
	public void scanFile(final String filePath) {

		if (scannerConnection == null) {

			scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {

				@Override
				public void onMediaScannerConnected() {
					scannerConnection.scanFile(MediaScanner.this.filePath, null);
				}

				@Override
				public void onScanCompleted(final String path, final Uri uri) {
					scannerConnection.disconnect();
				}

			};

			scannerConnection = new MediaScannerConnection(context, scannerClient);
		}

		MediaScanner.this.filePath = filePath;
		scannerConnection.connect();
	}
	
}
