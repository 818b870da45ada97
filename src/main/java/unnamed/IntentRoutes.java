/*
 * Turns a deep-link URI into the string route the navigation graph understands, and lists the
 * colour keys passed on to the relay app.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.List;

/** Routes from the launching intent, and the remote keys relayed to the key-relay app. */
public final class IntentRoutes {
    /** The remote's colour keys: the store has no use for them, the key-relay app maps them. */
    public static final int[] KEY_CODES = {
            KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN,
            KeyEvent.KEYCODE_PROG_YELLOW, KeyEvent.KEYCODE_PROG_BLUE,
    };

    private IntentRoutes() {}

    /**
     * The navigation route for a greenlinestore:// intent: search?q=…, video/&lt;id&gt; and the
     * app links of {@link AppLinks}. Null for any other intent.
     */
    public static String routeFromIntent(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        // Intents without data, or with a different scheme, yield no route.
        if (data == null || !AppLinks.SCHEME.equals(data.getScheme())) return null;
        String host = data.getHost();
        List<String> segments = data.getPathSegments();
        if ("search".equals(host)) {
            String query = data.getQueryParameter("q");
            // A blank or missing q gives the plain search route. Otherwise the query is
            // percent-encoded into the route, so "a b" becomes search/a%20b.
            return query == null || query.isBlank() ? "search" : "search/" + Uri.encode(query);
        }
        // The updates host is checked before the path check, so it needs no path segment.
        if ("updates".equals(host)) return "updates";
        // Video and app links need at least one path segment, and only the first one is used.
        if (segments.isEmpty()) return null;
        if ("video".equals(host)) return "video/" + Uri.encode(segments.get(0));
        if (!"app".equals(host)) return null;
        String route = "app/" + Uri.encode(segments.get(0));
        String source = data.getQueryParameter("source");
        if (source != null) route += "?source=" + Uri.encode(source);
        // autoInstall=true asks the app screen to install the app once it has its files.
        return data.getBooleanQueryParameter("autoInstall", false) ? route + (source == null ? "?" : "&") + "autoInstall=true" : route;
    }
}
