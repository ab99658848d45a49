/* Stand-in for the download-manager library's logger (renamed by the shrunk build; not served). */
package unnamed;

public interface DownloadLogger {
    void log(String message);
}
