/*
 * Loads a classpath resource fully into memory and decodes it as UTF-8. It throws IOException when
 * the resource does not exist.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file packed with the classes (e.g. a native library's notice) as UTF-8 text.
 */
public class ResourceReader {
    public static String readAsString(String resourcePath) throws IOException {
        // A path without a leading slash is resolved relative to this class's package.
        InputStream in = ResourceReader.class.getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IOException("no resource " + resourcePath);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closing happens in finally, so the stream is released even when reading or decoding
            // throws.
            in.close();
        }
    }
}
