/* Stand-in for the Cauly ad SDK's FileDownloader (not served): fetches a URL into a file. */
package com.fsn.cauly.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class FileDownloader {
    /** Whether the file is there afterwards; with useCache an existing file is kept. */
    public static boolean download(String url, String path, boolean useCache) {
        File file = new File(path);
        if (useCache && file.exists()) {
            return true;
        }
        File part = new File(path + ".part");
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }
}
