/*
 * Holds the immutable state of an app details screen: loading, download progress, install status,
 * facts about the installed package, and details of a rejected download. The short constructor
 * builds the starting state. copy derives each later state, so callers replace whole objects
 * instead of changing fields. In copy a set bit in mask or mask2 keeps the old field and a clear
 * bit takes the argument, but a few fields are always kept or can only reset to a fixed value.
 * equals, hashCode and toString walk the fields in declaration order.
 */
package unnamed;

import java.util.List;

public final class DetailsState {
    /**
     * True in the starting state. copy can only keep it (bit 1 set) or force it to false, so once
     * it is cleared no copy turns it back on.
     */
    public final boolean isLoading;
    public final AppInfo item;
    public final StoreRating ratingSummary;
    public final String error;
    public final List appFiles;
    /**
     * Starts true in the short constructor.
     */
    public final boolean isResolvingDownload;
    /**
     * equals compares this field by identity, so two distinct error instances make states unequal
     * even when those instances compare equal to each other.
     */
    public final DownloadError downloadError;
    /**
     * False in the starting state. copy has no argument for it, so it either keeps the old value
     * (bit 128 set) or becomes true, and after that copy cannot make it false again.
     */
    public final boolean requiresInstallConfirmation;
    public final String plainApkUrl;
    /**
     * Nullable Boolean: it is null in the starting state, and can also be true or false.
     */
    public final Boolean splitOnly;
    /**
     * Must be non-null: copy checks it before building, and hashCode calls its hashCode with no
     * null test. It starts as INITIAL.
     */
    public final InstallStatus installStatus;
    public final boolean isDownloading;
    /**
     * A plain int; nothing in this class limits its range.
     */
    public final int downloadProgress;
    /**
     * Long byte counts; hashCode folds each one's high and low 32-bit halves together.
     */
    public final long downloadCurrentBytes;
    public final long downloadTotalBytes;
    public final boolean isInstalled;
    public final String installedRelatedPackageName;
    public final String installedRelatedAppName;
    /**
     * Nullable; null means no installed version is recorded.
     */
    public final Long installedVersionCode;
    public final String installedVersionName;
    public final InstallReceipt installReceipt;
    /**
     * copy never changes it and the short constructor sets it false, so only the full constructor
     * can make it true.
     */
    public final boolean isSystemApp;
    /**
     * The short constructor reads this from mask bit 2097152, but copy reads it from bit 4194304.
     */
    public final boolean isNeedUpgrade;
    /**
     * Starts true in the short constructor.
     */
    public final boolean isSupported;
    public final String installerPackageName;
    /**
     * This field and the three after it each have their own copy bit, from 33554432 up to
     * 268435456, so one mask value can replace all four together.
     */
    public final StoreBundle invalidDownloadedApkFiles;
    public final String invalidDownloadMessage;
    public final String invalidExpectedHash;
    public final String invalidActualHash;
    /**
     * Must be non-null: copy checks it. It starts as the shared empty list.
     */
    public final List sourceCandidates;
    /**
     * copy always carries this field and resolvedPackageName over, so only the constructors set
     * them.
     */
    public final String resolvedSourceId;
    public final String resolvedPackageName;
    public final boolean isForcingInstall;
    /**
     * Controlled in copy by mask2 bit 2 and not by mask.
     */
    public final PackageReplacementPrompt packageReplacementPrompt;

    /**
     * Builds a starting state. isLoading, isResolvingDownload and isSupported are true,
     * installStatus is INITIAL, sourceCandidates is java.util.Collections.emptyList(), and everything else is
     * empty, false or zero. Only the ten listed arguments are taken. In this constructor a set
     * mask bit drops the argument for its default, the reverse of copy. The bits are: 32768
     * isInstalled, 65536 and 131072 the related package and app names, 262144 and 524288 the
     * installed version code and name, 1048576 installReceipt, 2097152 isNeedUpgrade, 16777216
     * installerPackageName, 1073741824 resolvedSourceId, and the sign bit resolvedPackageName.
     * Example: mask 0 keeps all ten arguments, and mask -1 drops them all.
     */
    public DetailsState(boolean isInstalled, String installedRelatedPackageName, String installedRelatedAppName, Long installedVersionCode, String installedVersionName, InstallReceipt installReceipt, boolean isNeedUpgrade, String installerPackageName, String resolvedSourceId, String resolvedPackageName, int mask) {
        // Arguments follow the full constructor's order. The literal positions hold the fixed
        // defaults. Each masked argument is replaced by false or null when its bit is set.
        this(true, null, null, null, null, true, null, false, null, null, InstallStatus.INITIAL, false, 0, 0L, 0L, (mask & 32768) != 0 ? false : isInstalled, (mask & 65536) != 0 ? null : installedRelatedPackageName, (mask & 131072) != 0 ? null : installedRelatedAppName, (mask & 262144) != 0 ? null : installedVersionCode, (mask & 524288) != 0 ? null : installedVersionName, (mask & 1048576) != 0 ? null : installReceipt, (mask & 2097152) != 0 ? false : isNeedUpgrade, false, true, (mask & 16777216) != 0 ? null : installerPackageName, null, null, null, null, java.util.Collections.emptyList(), (mask & 1073741824) != 0 ? null : resolvedSourceId, (mask & Integer.MIN_VALUE) != 0 ? null : resolvedPackageName, false, null);
    }

    /**
     * Builds a new state from detailsState field by field. Bits 2 to 16384 map to item through
     * downloadTotalBytes in declaration order. Bits 32768 to 1048576 map to the installed fields,
     * 4194304 to isNeedUpgrade, 8388608 to isSupported, 16777216 to installerPackageName, 33554432
     * to 268435456 to the four invalid-download fields, and 536870912 to sourceCandidates. mask2
     * bit 1 is isForcingInstall and bit 2 is packageReplacementPrompt. Example: mask -1 with mask2
     * 1 keeps every field except packageReplacementPrompt, which takes its argument.
     */
    public static DetailsState copy(DetailsState detailsState, AppInfo item, StoreRating ratingSummary, String error, List appFiles, boolean isResolvingDownload, DownloadError downloadError, String plainApkUrl, Boolean splitOnly, InstallStatus installStatus, boolean isDownloading, int downloadProgress, long downloadCurrentBytes, long downloadTotalBytes, boolean isInstalled, String installedRelatedPackageName, String installedRelatedAppName, Long installedVersionCode, String installedVersionName, InstallReceipt installReceipt, boolean isNeedUpgrade, boolean isSupported, String installerPackageName, StoreBundle invalidDownloadedApkFiles, String invalidDownloadMessage, String invalidExpectedHash, String invalidActualHash, List sourceCandidates, boolean isForcingInstall, PackageReplacementPrompt packageReplacementPrompt, int mask, int mask2) {
        // There is no isLoading argument, so a clear bit 1 forces false.
        boolean newIsLoading = (mask & 1) != 0 ? detailsState.isLoading : false;
        AppInfo newItem = (mask & 2) != 0 ? detailsState.item : item;
        StoreRating newRatingSummary = (mask & 4) != 0 ? detailsState.ratingSummary : ratingSummary;
        String newError = (mask & 8) != 0 ? detailsState.error : error;
        List newAppFiles = (mask & 16) != 0 ? detailsState.appFiles : appFiles;
        boolean newIsResolvingDownload = (mask & 32) != 0 ? detailsState.isResolvingDownload : isResolvingDownload;
        DownloadError newDownloadError = (mask & 64) != 0 ? detailsState.downloadError : downloadError;
        // No argument here either: a clear bit 128 forces true.
        boolean newRequiresInstallConfirmation = (mask & 128) != 0 ? detailsState.requiresInstallConfirmation : true;
        String newPlainApkUrl = (mask & 256) != 0 ? detailsState.plainApkUrl : plainApkUrl;
        Boolean newSplitOnly = (mask & 512) != 0 ? detailsState.splitOnly : splitOnly;
        InstallStatus newInstallStatus = (mask & 1024) != 0 ? detailsState.installStatus : installStatus;
        boolean newIsDownloading = (mask & 2048) != 0 ? detailsState.isDownloading : isDownloading;
        int newDownloadProgress = (mask & 4096) != 0 ? detailsState.downloadProgress : downloadProgress;
        long newDownloadCurrentBytes = (mask & 8192) != 0 ? detailsState.downloadCurrentBytes : downloadCurrentBytes;
        long newDownloadTotalBytes = (mask & 16384) != 0 ? detailsState.downloadTotalBytes : downloadTotalBytes;
        boolean newIsInstalled = (32768 & mask) != 0 ? detailsState.isInstalled : isInstalled;
        String newInstalledRelatedPackageName = (65536 & mask) != 0 ? detailsState.installedRelatedPackageName : installedRelatedPackageName;
        String newInstalledRelatedAppName = (131072 & mask) != 0 ? detailsState.installedRelatedAppName : installedRelatedAppName;
        Long newInstalledVersionCode = (262144 & mask) != 0 ? detailsState.installedVersionCode : installedVersionCode;
        String newInstalledVersionName = (524288 & mask) != 0 ? detailsState.installedVersionName : installedVersionName;
        InstallReceipt newInstallReceipt = (1048576 & mask) != 0 ? detailsState.installReceipt : installReceipt;
        // Always carried over; no bit or argument reaches it.
        boolean newIsSystemApp = detailsState.isSystemApp;
        // Bit 2097152 is skipped, so setting or clearing it changes nothing in copy.
        boolean newIsNeedUpgrade = (mask & 4194304) != 0 ? detailsState.isNeedUpgrade : isNeedUpgrade;
        boolean newIsSupported = (8388608 & mask) != 0 ? detailsState.isSupported : isSupported;
        String newInstallerPackageName = (16777216 & mask) != 0 ? detailsState.installerPackageName : installerPackageName;
        StoreBundle newInvalidDownloadedApkFiles = (33554432 & mask) != 0 ? detailsState.invalidDownloadedApkFiles : invalidDownloadedApkFiles;
        String newInvalidDownloadMessage = (67108864 & mask) != 0 ? detailsState.invalidDownloadMessage : invalidDownloadMessage;
        String newInvalidExpectedHash = (134217728 & mask) != 0 ? detailsState.invalidExpectedHash : invalidExpectedHash;
        String newInvalidActualHash = (268435456 & mask) != 0 ? detailsState.invalidActualHash : invalidActualHash;
        List newSourceCandidates = (536870912 & mask) != 0 ? detailsState.sourceCandidates : sourceCandidates;
        // Both resolved fields are carried over whatever the masks hold.
        String newResolvedSourceId = detailsState.resolvedSourceId;
        String newResolvedPackageName = detailsState.resolvedPackageName;
        boolean newIsForcingInstall = (mask2 & 1) != 0 ? detailsState.isForcingInstall : isForcingInstall;
        PackageReplacementPrompt newPackageReplacementPrompt = (mask2 & 2) != 0 ? detailsState.packageReplacementPrompt : packageReplacementPrompt;
        // These getClass() calls act as null checks. A null installStatus (possible when bit 1024
        // is clear) or a null sourceCandidates (possible when bit 536870912 is clear) throws
        // NullPointerException before a state is built.
        detailsState.getClass();
        newInstallStatus.getClass();
        newSourceCandidates.getClass();
        return new DetailsState(newIsLoading, newItem, newRatingSummary, newError, newAppFiles, newIsResolvingDownload, newDownloadError, newRequiresInstallConfirmation, newPlainApkUrl, newSplitOnly, newInstallStatus, newIsDownloading, newDownloadProgress, newDownloadCurrentBytes, newDownloadTotalBytes, newIsInstalled, newInstalledRelatedPackageName, newInstalledRelatedAppName, newInstalledVersionCode, newInstalledVersionName, newInstallReceipt, newIsSystemApp, newIsNeedUpgrade, newIsSupported, newInstallerPackageName, newInvalidDownloadedApkFiles, newInvalidDownloadMessage, newInvalidExpectedHash, newInvalidActualHash, newSourceCandidates, newResolvedSourceId, newResolvedPackageName, newIsForcingInstall, newPackageReplacementPrompt);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DetailsState)) {
            return false;
        }
        DetailsState detailsState = (DetailsState) obj;
        // Compares every field. downloadError is compared by identity and the rest by value
        // through java.util.Objects.equals.
        return this.isLoading == detailsState.isLoading && java.util.Objects.equals(this.item, detailsState.item) && java.util.Objects.equals(this.ratingSummary, detailsState.ratingSummary) && java.util.Objects.equals(this.error, detailsState.error) && java.util.Objects.equals(this.appFiles, detailsState.appFiles) && this.isResolvingDownload == detailsState.isResolvingDownload && this.downloadError == detailsState.downloadError && this.requiresInstallConfirmation == detailsState.requiresInstallConfirmation && java.util.Objects.equals(this.plainApkUrl, detailsState.plainApkUrl) && java.util.Objects.equals(this.splitOnly, detailsState.splitOnly) && java.util.Objects.equals(this.installStatus, detailsState.installStatus) && this.isDownloading == detailsState.isDownloading && this.downloadProgress == detailsState.downloadProgress && this.downloadCurrentBytes == detailsState.downloadCurrentBytes && this.downloadTotalBytes == detailsState.downloadTotalBytes && this.isInstalled == detailsState.isInstalled && java.util.Objects.equals(this.installedRelatedPackageName, detailsState.installedRelatedPackageName) && java.util.Objects.equals(this.installedRelatedAppName, detailsState.installedRelatedAppName) && java.util.Objects.equals(this.installedVersionCode, detailsState.installedVersionCode) && java.util.Objects.equals(this.installedVersionName, detailsState.installedVersionName) && java.util.Objects.equals(this.installReceipt, detailsState.installReceipt) && this.isSystemApp == detailsState.isSystemApp && this.isNeedUpgrade == detailsState.isNeedUpgrade && this.isSupported == detailsState.isSupported && java.util.Objects.equals(this.installerPackageName, detailsState.installerPackageName) && java.util.Objects.equals(this.invalidDownloadedApkFiles, detailsState.invalidDownloadedApkFiles) && java.util.Objects.equals(this.invalidDownloadMessage, detailsState.invalidDownloadMessage) && java.util.Objects.equals(this.invalidExpectedHash, detailsState.invalidExpectedHash) && java.util.Objects.equals(this.invalidActualHash, detailsState.invalidActualHash) && java.util.Objects.equals(this.sourceCandidates, detailsState.sourceCandidates) && java.util.Objects.equals(this.resolvedSourceId, detailsState.resolvedSourceId) && java.util.Objects.equals(this.resolvedPackageName, detailsState.resolvedPackageName) && this.isForcingInstall == detailsState.isForcingInstall && java.util.Objects.equals(this.packageReplacementPrompt, detailsState.packageReplacementPrompt);
    }

    /**
     * Uses the usual multiply-by-31 chain over the same fields equals compares, so equal states
     * hash alike. Booleans add 1231 or 1237, and null references add 0. Example: a
     * downloadCurrentBytes of 4294967297 has both halves equal to 1, so it folds to 0.
     */
    @Override
    public final int hashCode() {
        int loadingHash = ((this.isLoading ? 1231 : 1237) * 31) + 0;
        AppInfo item = this.item;
        int hashCode = (loadingHash + (item == null ? 0 : item.hashCode())) * 31;
        StoreRating ratingSummary = this.ratingSummary;
        int hashCode2 = (hashCode + (ratingSummary == null ? 0 : ratingSummary.hashCode())) * 31;
        String error = this.error;
        int hashCode3 = (hashCode2 + (error == null ? 0 : error.hashCode())) * 31;
        List appFiles = this.appFiles;
        int hashCode4 = (((hashCode3 + (appFiles == null ? 0 : appFiles.hashCode())) * 31) + (this.isResolvingDownload ? 1231 : 1237)) * 31;
        DownloadError downloadError = this.downloadError;
        int hashCode5 = (((hashCode4 + (downloadError == null ? 0 : downloadError.hashCode())) * 31) + (this.requiresInstallConfirmation ? 1231 : 1237)) * 31;
        String plainApkUrl = this.plainApkUrl;
        int hashCode6 = (hashCode5 + (plainApkUrl == null ? 0 : plainApkUrl.hashCode())) * 31;
        Boolean splitOnly = this.splitOnly;
        // installStatus is hashed without a null test, which relies on it never being null.
        int hashCode7 = (this.installStatus.hashCode() + ((hashCode6 + (splitOnly == null ? 0 : splitOnly.hashCode())) * 31)) * 31;
        long downloadCurrentBytes = this.downloadCurrentBytes;
        long downloadTotalBytes = this.downloadTotalBytes;
        int hashCode8 = (((((hashCode7 + (this.isDownloading ? 1231 : 1237)) * 31 + this.downloadProgress) * 31 + ((int) (downloadCurrentBytes ^ (downloadCurrentBytes >>> 32)))) * 31 + ((int) (downloadTotalBytes ^ (downloadTotalBytes >>> 32)))) * 31 + (this.isInstalled ? 1231 : 1237)) * 31;
        String installedRelatedPackageName = this.installedRelatedPackageName;
        int hashCode9 = (hashCode8 + (installedRelatedPackageName == null ? 0 : installedRelatedPackageName.hashCode())) * 31;
        String installedRelatedAppName = this.installedRelatedAppName;
        int hashCode10 = (hashCode9 + (installedRelatedAppName == null ? 0 : installedRelatedAppName.hashCode())) * 31;
        Long installedVersionCode = this.installedVersionCode;
        int hashCode11 = (hashCode10 + (installedVersionCode == null ? 0 : installedVersionCode.hashCode())) * 31;
        String installedVersionName = this.installedVersionName;
        int hashCode12 = (hashCode11 + (installedVersionName == null ? 0 : installedVersionName.hashCode())) * 31;
        InstallReceipt installReceipt = this.installReceipt;
        int hashCode13 = (((((((hashCode12 + (installReceipt == null ? 0 : installReceipt.hashCode())) * 31) + (this.isSystemApp ? 1231 : 1237)) * 31) + (this.isNeedUpgrade ? 1231 : 1237)) * 31) + (this.isSupported ? 1231 : 1237)) * 31;
        String installerPackageName = this.installerPackageName;
        int hashCode14 = (hashCode13 + (installerPackageName == null ? 0 : installerPackageName.hashCode())) * 31;
        StoreBundle invalidDownloadedApkFiles = this.invalidDownloadedApkFiles;
        int hashCode15 = (hashCode14 + (invalidDownloadedApkFiles == null ? 0 : invalidDownloadedApkFiles.hashCode())) * 31;
        String invalidDownloadMessage = this.invalidDownloadMessage;
        int hashCode16 = (hashCode15 + (invalidDownloadMessage == null ? 0 : invalidDownloadMessage.hashCode())) * 31;
        String invalidExpectedHash = this.invalidExpectedHash;
        int hashCode17 = (hashCode16 + (invalidExpectedHash == null ? 0 : invalidExpectedHash.hashCode())) * 31;
        String invalidActualHash = this.invalidActualHash;
        // sourceCandidates goes through ObjectSupport.mixHash. That call gets the running total,
        // already multiplied by 31, together with 31, and its result carries the chain on.
        int candidatesHash = ObjectSupport.mixHash(this.sourceCandidates, (hashCode17 + (invalidActualHash == null ? 0 : invalidActualHash.hashCode())) * 31, 31);
        String resolvedSourceId = this.resolvedSourceId;
        int hashCode18 = (candidatesHash + (resolvedSourceId == null ? 0 : resolvedSourceId.hashCode())) * 31;
        String resolvedPackageName = this.resolvedPackageName;
        int hashCode19 = (((hashCode18 + (resolvedPackageName == null ? 0 : resolvedPackageName.hashCode())) * 31) + (this.isForcingInstall ? 1231 : 1237)) * 31;
        PackageReplacementPrompt packageReplacementPrompt = this.packageReplacementPrompt;
        // The last term is added without a further multiply by 31.
        return hashCode19 + (packageReplacementPrompt != null ? packageReplacementPrompt.hashCode() : 0);
    }

    /**
     * Prints each field as name=value inside DetailsState(...). null references print as null.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DetailsState(isLoading=");
        sb.append(this.isLoading);
        sb.append(", item=");
        sb.append(this.item);
        sb.append(", ratingSummary=");
        sb.append(this.ratingSummary);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(", appFiles=");
        sb.append(this.appFiles);
        sb.append(", isResolvingDownload=");
        sb.append(this.isResolvingDownload);
        sb.append(", downloadError=");
        sb.append(this.downloadError);
        sb.append(", requiresInstallConfirmation=");
        sb.append(this.requiresInstallConfirmation);
        sb.append(", plainApkUrl=");
        sb.append(this.plainApkUrl);
        sb.append(", splitOnly=");
        sb.append(this.splitOnly);
        sb.append(", installStatus=");
        sb.append(this.installStatus);
        sb.append(", isDownloading=");
        sb.append(this.isDownloading);
        sb.append(", downloadProgress=");
        sb.append(this.downloadProgress);
        sb.append(", downloadCurrentBytes=");
        sb.append(this.downloadCurrentBytes);
        sb.append(", downloadTotalBytes=");
        sb.append(this.downloadTotalBytes);
        sb.append(", isInstalled=");
        sb.append(this.isInstalled);
        sb.append(", installedRelatedPackageName=");
        sb.append(this.installedRelatedPackageName);
        sb.append(", installedRelatedAppName=");
        sb.append(this.installedRelatedAppName);
        sb.append(", installedVersionCode=");
        sb.append(this.installedVersionCode);
        sb.append(", installedVersionName=");
        sb.append(this.installedVersionName);
        sb.append(", installReceipt=");
        sb.append(this.installReceipt);
        sb.append(", isSystemApp=");
        sb.append(this.isSystemApp);
        sb.append(", isNeedUpgrade=");
        sb.append(this.isNeedUpgrade);
        sb.append(", isSupported=");
        sb.append(this.isSupported);
        sb.append(", installerPackageName=");
        sb.append(this.installerPackageName);
        sb.append(", invalidDownloadedApkFiles=");
        sb.append(this.invalidDownloadedApkFiles);
        sb.append(", invalidDownloadMessage=");
        sb.append(this.invalidDownloadMessage);
        sb.append(", invalidExpectedHash=");
        // Hands the expected hash, the actual-hash label and value, and the sourceCandidates label
        // to ObjectSupport.appendAll. The next append writes the list right after that label, so
        // the call order fixes the output text.
        ObjectSupport.appendAll(sb, this.invalidExpectedHash, ", invalidActualHash=", this.invalidActualHash, ", sourceCandidates=");
        sb.append(this.sourceCandidates);
        sb.append(", resolvedSourceId=");
        sb.append(this.resolvedSourceId);
        sb.append(", resolvedPackageName=");
        sb.append(this.resolvedPackageName);
        sb.append(", isForcingInstall=");
        sb.append(this.isForcingInstall);
        sb.append(", packageReplacementPrompt=");
        sb.append(this.packageReplacementPrompt);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Stores each argument as given, with no checks and no copies, so appFiles and
     * sourceCandidates stay the caller's list objects. Both copy and the short constructor end
     * here.
     */
    public DetailsState(boolean isLoading, AppInfo item, StoreRating ratingSummary, String error, List appFiles, boolean isResolvingDownload, DownloadError downloadError, boolean requiresInstallConfirmation, String plainApkUrl, Boolean splitOnly, InstallStatus installStatus, boolean isDownloading, int downloadProgress, long downloadCurrentBytes, long downloadTotalBytes, boolean isInstalled, String installedRelatedPackageName, String installedRelatedAppName, Long installedVersionCode, String installedVersionName, InstallReceipt installReceipt, boolean isSystemApp, boolean isNeedUpgrade, boolean isSupported, String installerPackageName, StoreBundle invalidDownloadedApkFiles, String invalidDownloadMessage, String invalidExpectedHash, String invalidActualHash, List sourceCandidates, String resolvedSourceId, String resolvedPackageName, boolean isForcingInstall, PackageReplacementPrompt packageReplacementPrompt) {
        this.isLoading = isLoading;
        this.item = item;
        this.ratingSummary = ratingSummary;
        this.error = error;
        this.appFiles = appFiles;
        this.isResolvingDownload = isResolvingDownload;
        this.downloadError = downloadError;
        this.requiresInstallConfirmation = requiresInstallConfirmation;
        this.plainApkUrl = plainApkUrl;
        this.splitOnly = splitOnly;
        this.installStatus = installStatus;
        this.isDownloading = isDownloading;
        this.downloadProgress = downloadProgress;
        this.downloadCurrentBytes = downloadCurrentBytes;
        this.downloadTotalBytes = downloadTotalBytes;
        this.isInstalled = isInstalled;
        this.installedRelatedPackageName = installedRelatedPackageName;
        this.installedRelatedAppName = installedRelatedAppName;
        this.installedVersionCode = installedVersionCode;
        this.installedVersionName = installedVersionName;
        this.installReceipt = installReceipt;
        this.isSystemApp = isSystemApp;
        this.isNeedUpgrade = isNeedUpgrade;
        this.isSupported = isSupported;
        this.installerPackageName = installerPackageName;
        this.invalidDownloadedApkFiles = invalidDownloadedApkFiles;
        this.invalidDownloadMessage = invalidDownloadMessage;
        this.invalidExpectedHash = invalidExpectedHash;
        this.invalidActualHash = invalidActualHash;
        this.sourceCandidates = sourceCandidates;
        this.resolvedSourceId = resolvedSourceId;
        this.resolvedPackageName = resolvedPackageName;
        this.isForcingInstall = isForcingInstall;
        this.packageReplacementPrompt = packageReplacementPrompt;
    }
}
