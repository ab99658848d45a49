/*
 * Accepts file names whose lowercased form ends with the given suffix, so only a lowercase suffix
 * can match.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter2 implements FilenameFilter
{
    String suffix;

    public SuffixFilter2(String s)
    {
        suffix = s;
    }

    public boolean accept(File f, String s)
    {
        return s.toLowerCase().endsWith(suffix);
    }
}
