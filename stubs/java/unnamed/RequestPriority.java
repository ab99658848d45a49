/* Stand-in for Fast Android Networking's request priority (not served here), under the app's name for it. */
package unnamed;

public enum RequestPriority {
    MEDIUM
}
