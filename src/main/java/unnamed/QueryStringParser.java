/*
 * Splits a query string on & and keeps each name=value pair, URI-decoded, in a map for lookup by
 * name. get returns null for an absent name.
 */
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the parameters of a URL's query string.
 */
public class QueryStringParser {

    private Map<String, String> params = new HashMap<String, String>();

    public QueryStringParser(String query) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without "=" or with an empty name (eq is 0) is dropped. A repeated name keeps
            // its last value.
            if (eq > 0) {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
    }

    public String get(String name) {
        return params.get(name);
    }
}
