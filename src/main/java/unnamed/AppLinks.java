/*
 * Builds the custom-scheme URIs that open an app's details page. Both use the same scheme and app
 * authority, with the package as a single path segment and one optional query parameter.
 * Uri.Builder encodes the package and the values.
 */
package unnamed;

import android.net.Uri;

/** Links that open an app's details page: the launcher channel's and the global search's. */
public final class AppLinks {
    public static final String SCHEME = "greenlinestore";

    private AppLinks() {}

    /** greenlinestore://app/&lt;package&gt;[?version=…]: a launcher channel tile. */
    public static Uri buildAppLink(String packageName, String version) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority("app").appendPath(packageName);
        // A null version leaves the query out and gives the bare package path. A version such as
        // "1.2" adds version=1.2. An empty string still adds the parameter.
        if (version != null) builder.appendQueryParameter("version", version);
        return builder.build();
    }

    /** greenlinestore://app/&lt;package&gt;[?source=…]: the details page in one store source. */
    public static Uri buildDetailsUri(String packageName, String sourceId) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority("app").appendPath(packageName);
        // The two builders differ only in the query name, so their URIs can be told apart by that
        // name alone.
        if (sourceId != null) builder.appendQueryParameter("source", sourceId);
        return builder.build();
    }
}
