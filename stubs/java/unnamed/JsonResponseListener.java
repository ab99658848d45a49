/* Stand-in for Fast Android Networking's JSON-object listener (not served here), under the app's name for it. */
package unnamed;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onResponse(JSONObject response);

    void onError(RequestError error);
}
