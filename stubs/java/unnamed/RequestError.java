/* Stand-in for Fast Android Networking's request error (not served here), under the app's name for it. */
package unnamed;

public class RequestError extends Exception {
    public RequestError(String message) {
        super(message);
    }
}
