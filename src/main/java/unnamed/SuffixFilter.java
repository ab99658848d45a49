/*
 * Accepts names ending with the suffix after lowercasing only the name, so a suffix containing
 * capitals never matches.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter
        implements FilenameFilter {
    String suffix;

    public SuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.toLowerCase().endsWith(suffix);
    }
}
