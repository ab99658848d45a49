/* Stand-in for the download-manager library's request priority (renamed by the shrunk build; not served). */
package unnamed;

public enum DownloadPriority {
    LOW, NORMAL, HIGH
}
