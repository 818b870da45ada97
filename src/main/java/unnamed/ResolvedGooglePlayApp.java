/*
 * Bundles an app model with a flag saying whether full details were loaded, plus the matching
 * listing entry and app info. equals and hashCode cover all four fields. The constructor checks
 * only the app for null.
 */
package unnamed;

import com.quatetix.gplayapi.data.models.App;

import java.util.Objects;


public final class ResolvedGooglePlayApp {
    public final App app;
    public final boolean fullDetails;
    public final AppListing searchResult;
    public final AppInfo details;

    public ResolvedGooglePlayApp(App app, boolean fullDetails, AppListing catalogEntry, AppInfo appInfo) {
        Objects.requireNonNull(app);
        this.app = app;
        this.fullDetails = fullDetails;
        this.searchResult = catalogEntry;
        this.details = appInfo;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ResolvedGooglePlayApp) {
            ResolvedGooglePlayApp other = (ResolvedGooglePlayApp) obj;
            // searchResult and details are compared with their own equals, so a null in either
            // field of this object throws instead of returning false.
            if (Objects.equals(this.app, other.app) && this.fullDetails == other.fullDetails && this.searchResult.equals(other.searchResult) && this.details.equals(other.details)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // The flag hashes to 1231 or 1237, the values Boolean.hashCode uses.
        return this.details.hashCode() + ((this.searchResult.hashCode() + (((this.app.hashCode() * 31) + (this.fullDetails ? 1231 : 1237)) * 31)) * 31);
    }

    public final String toString() {
        return "ResolvedGooglePlayApp(app=" + this.app + ", fullDetails=" + this.fullDetails + ", searchResult=" + this.searchResult + ", details=" + this.details + ")";
    }
}
