/*
 * Value object joining an app from the data model with its catalog listing, its detailed info and
 * its downloadable files. Equality, hash and string form are built from all four fields in
 * declaration order.
 */
package unnamed;

import dev.prinevan.openstore.data.model.ApkPureApp;

import java.util.List;

public final class ResolvedApkPureApp {
    public final ApkPureApp app;
    public final AppListing searchResult;
    public final AppInfo details;
    public final List<AppEntry> downloadFiles;

    /**
     * Arguments are stored as given with no null checks; a null field makes equals and hashCode
     * throw NullPointerException.
     */
    public ResolvedApkPureApp(ApkPureApp app, AppListing catalogEntry, AppInfo appInfo, List list) {
        this.app = app;
        this.searchResult = catalogEntry;
        this.details = appInfo;
        this.downloadFiles = list;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ResolvedApkPureApp)) {
            return false;
        }
        ResolvedApkPureApp resolvedApkPureApp = (ResolvedApkPureApp)object;
        if (!this.app.equals(resolvedApkPureApp.app)) {
            return false;
        }
        if (!this.searchResult.equals(resolvedApkPureApp.searchResult)) {
            return false;
        }
        if (!this.details.equals(resolvedApkPureApp.details)) {
            return false;
        }
        return this.downloadFiles.equals(resolvedApkPureApp.downloadFiles);
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier chain over app, searchResult, details and downloadFiles; field
        // hashes 1, 2, 3 and 4 give ((1*31+2)*31+3)*31+4 = 31810.
        return this.downloadFiles.hashCode() + (this.details.hashCode() + (this.searchResult.hashCode() + this.app.hashCode() * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "ResolvedApkPureApp(app=" + this.app + ", searchResult=" + this.searchResult + ", details=" + this.details + ", downloadFiles=" + this.downloadFiles + ")";
    }
}
