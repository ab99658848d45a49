/*
 * Downloads images by URL into files in the app's cache directory, shows them in ImageViews and
 * keeps decoded Drawables in an in-memory list keyed by file path. loadImage looks in that list
 * first: on a hit it displays from the cached file path and invokes the reflective callback
 * straight away, without waiting for showImage's posted work. On a miss, a ViewDownloadTask writes
 * the file in the background, then displays it and invokes the callback on completion. prefetch
 * only writes the file. showImage does the decoding, caching and listener notification for both
 * paths.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageDownloader {
    /**
     * Used only to resolve getCacheDir() when building file paths.
     */
    private Context context;

    /**
     * Pairs a cache file path, as built by toCachePath, with the Drawable decoded from it; keys
     * are paths, not URLs.
     */
    class CacheEntry {
        private String key;

        public CacheEntry(String key, Drawable drawable) {
            setKey(key);
            setDrawable(drawable);
        }

        private void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        private Drawable drawable;

        private void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return this.drawable;
        }
    }

    /**
     * Holds at most maxCacheSize entries; cacheIndex is the next slot to overwrite once the list
     * is full.
     */
    private ArrayList<CacheEntry> cache = new ArrayList<CacheEntry>();
    private final int maxCacheSize = 1000;
    private int cacheIndex = 0;

    /**
     * Name of a public no-argument method on callbackTarget, invoked by reflection after an image
     * is handled.
     */
    private Object callbackTarget;
    private String callbackMethod;

    public void setCallback(Object target, String method) {
        callbackTarget = target;
        callbackMethod = method;
    }

    /**
     * Notified through execute() in showImage after each successful display, whether the Drawable
     * came from memory or from disk.
     */
    private ActionCallback listener = null;

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    protected void invokeCallback() {
        invokeMethod(callbackTarget, callbackMethod);
    }

    /**
     * getMethod finds only public methods, inherited ones included, that take no parameters; a
     * missing method or an exception thrown by the call is printed and swallowed.
     */
    protected void invokeMethod(Object target, String method) {
        if (target == null || method == null) {
            return;
        }

        try {
            Class<?> cls = target.getClass();
            Method mthd = cls.getMethod(method);
            mthd.invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageDownloader(Context context, Object target, String method) {
        this.context = context;

        setCallback(target, method);
    }

    public ImageDownloader(Context context) {
        this.context = context;
    }

    /**
     * Returns true for null, empty or whitespace-only strings, and logs the result on every call.
     */
    private boolean isBlank(String string) {

        boolean isNull = true;
        try {
            if (string != null && string.trim().length() != 0) {
                isNull = false;
            }
        } catch (Exception e) {
        }
        Log.d("devlog", String.format("isNull:" + isNull));
        return isNull;
    }

    public void loadImage(String url, ImageView view) {
        // A blank URL returns without displaying anything or invoking the callback.
        if (isBlank(url)) {
            return; // do nothing..
        }
        // The URL is converted to its cache path first, so a hit means a Drawable for that file
        // was already decoded.
        if (isInMemoryCache(url)) {
            Log.d("devlog", String.format("includeArrayListProfileImages(kUrl) true"));
            loadFromFile(url, view);
            if (callbackMethod != null && callbackTarget != null) {
                Log.d("devlog", String.format("_callMethod != null && _callTarget != null"));
                invokeCallback();
            } else
                Log.d("devlog", String.format("else _callMethod != null && _callTarget != null"));
        } else {
            Log.d("devlog", String.format("includeArrayListProfileImages(kUrl) false"));

            // A new task is needed per call because an AsyncTask instance can execute only once;
            // the URL must be set before execute since the background step reads the field.
            ViewDownloadTask task = new ViewDownloadTask();
            task.setUrl(url);
            task.execute(view);
        }
    }

    public void prefetch(String url) {
        // Only the file on disk is checked, not the memory list, and nothing is displayed or
        // decoded.
        if (!isFileCached(url)) {
            FileDownloadTask task = new FileDownloadTask();
            task.execute(url);
        }
    }

    private boolean isFileCached(String urlString) {
        File file = new File(toCachePath(urlString));
        // A missing file gives false, so a download is started.
        return file.canRead();
    }

    private boolean isInMemoryCache(String urlString) {
        return hasEntry(toCachePath(urlString));
    }

    // Once full, the cache is overwritten in ring-buffer order.
    private void addToCache(final String key, Drawable drawable) {
        // A duplicate key is ignored, so the first Drawable stored for a path is kept.
        if (!hasEntry(key)) {
            CacheEntry entry = new CacheEntry(key, drawable);
            if (cache.size() < maxCacheSize) {
                cache.add(entry);
            } else {
                // With 1000 entries, the first overwrite replaces index 0 and moves cacheIndex to
                // 1; after index 999 the modulo wraps it back to 0.
                cache.set(cacheIndex++, entry);
                cacheIndex %= maxCacheSize;
            }
        }
    }

    private boolean hasEntry(final String key) {
        boolean hasEntry = false;
        // Scans the whole list without stopping at a match, so each lookup costs up to 1000
        // comparisons.
        for (int i = 0; i < cache.size(); i++) {
            CacheEntry cacheEntry = cache.get(i);
            if (cacheEntry.getKey() != null && cacheEntry.getKey().equals(key)) {
                hasEntry = true;
            }
        }
        return hasEntry;
    }

    /**
     * Returns the first entry whose key equals the path, or null when none does.
     */
    private CacheEntry findEntry(final String key) {
        for (int i = 0; i < cache.size(); i++) {
            if (cache.get(i) != null) {
                if (cache.get(i).getKey() != null) {
                    if (cache.get(i).getKey().equals(key)) {
                        return cache.get(i);
                    }
                }
            }
        }
        return null;
    }

    // Maps a URL to a file name in the app's cache directory.
    private String toCachePath(String url) {

        String uniquePath = "";
        uniquePath = url.replaceAll("\\/", "_");
        uniquePath = uniquePath.replaceAll("\\:", "_");
        uniquePath = uniquePath.replaceAll("\\.", "_");
        uniquePath = context.getCacheDir() + "/" + uniquePath + ".jpg";
        return uniquePath;
    }

    private void loadFromFile(String urlString, ImageView view) {
        // Called after a memory hit, so showImage finds the entry by this path and reuses its
        // Drawable instead of reading the file.
        final String path = toCachePath(urlString);
        Log.w("ImageDownloader | loadFile()", " : " + path);
        showImage(view, path);
    }

    /**
     * Writes the file only; the returned path is not used because onPostExecute is not overridden.
     */
    class FileDownloadTask extends AsyncTask<String, Void, String> {
        private FileDownloadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        protected String download(String... params) {
            return downloadFile(params[0]);
        }
    }

    /**
     * The view is captured during the background step and used later in onPostExecute on the UI
     * thread.
     */
    class ViewDownloadTask extends AsyncTask<ImageView, Void, String> {

        private String url;
        private ImageView view;

        private ViewDownloadTask() {
        }

        @Override
        protected String doInBackground(ImageView... params) {
            return download(params);
        }

        protected String download(ImageView... params) {
            this.view = params[0];
            return downloadFile(url);
        }

        @Override
        protected void onPostExecute(String path) {
            showResult(path);
        }

        protected void showResult(String path) {
            super.onPostExecute(path);
            // A null path means downloadFile failed, so neither display nor callback happens.
            if (path == null) {
                return;
            }
            showImage(view, path);
            if (callbackMethod != null && callbackTarget != null)
                invokeCallback();
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Streams the response body in 1 KB chunks into the cache file and returns its path. Any
     * exception, including an error status raised by getInputStream, yields null, and a partly
     * written file is deleted.
     */
    private String downloadFile(String urlString) {
        HttpURLConnection con = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            Log.w("ImageDownloader | asyncImageDownload()", " : " + urlString);
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.connect();
            is = con.getInputStream();

            byte[] bytes = new byte[1024];

            file = new File(toCachePath(url.toString()));
            fos = new FileOutputStream(file);
            int readBytes = 0;
            while ((readBytes = is.read(bytes)) > 0) {
                fos.write(bytes, 0, readBytes);
            }
            // Closing here lets a failed close reach the catch and delete the file, and setting
            // fos to null stops the finally block from closing it again.
            fos.close();
            fos = null;

            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    private void showImage(final ImageView view, final String path) {
        // The Handler binds to the calling thread's Looper, so the posted decode and
        // setImageDrawable run on that thread; the extra thread only posts the work.
        final Handler handler = new Handler();
        final ImageDownloader self = this;
        (new Thread(new Runnable() {

            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        try {
                            // Looked up by path, the same key addToCache stores.
                            CacheEntry entry = findEntry(path);
                            if (entry != null) {
                                view.setImageDrawable(entry.getDrawable());
                            } else {
                                // Decoding from disk happens only on a memory miss, and the result
                                // is cached under the path for later loads.
                                Drawable drawable = Drawable.createFromPath(path);
                                view.setImageDrawable(drawable);
                                self.addToCache(path, drawable);
                            }
                            if (listener != null) {
                                listener.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        })).start();
    }

}
