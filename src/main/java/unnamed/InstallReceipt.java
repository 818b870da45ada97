/*
 * An immutable value record of one installed package: the source it came from, its version code
 * and name, when it was installed, and whether the record was inferred. Equality compares all
 * seven fields, hashCode mixes them in the same order with a multiplier of 31, and toString lists
 * each field by name.
 */
package unnamed;

public final class InstallReceipt {
    public final String packageName;
    public final String sourceId;
    public final String sourceName;
    public final long versionCode;
    public final String versionName;
    public final long installedAtMillis;
    public final boolean inferred;

    public InstallReceipt(String packageName, String sourceId, String sourceName, long versionCode, String versionName, long installedAtMillis, boolean inferred) {
        this.packageName = packageName;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.installedAtMillis = installedAtMillis;
        this.inferred = inferred;
    }

    public final boolean equals(Object obj) {
        // The same instance is equal at once; any object that is not an InstallReceipt, null
        // included, is unequal.
        if (this != obj) {
            if (!(obj instanceof InstallReceipt)) {
                return false;
            }
            InstallReceipt installReceipt = (InstallReceipt) obj;
            if (!java.util.Objects.equals(this.packageName, installReceipt.packageName) || !java.util.Objects.equals(this.sourceId, installReceipt.sourceId) || !java.util.Objects.equals(this.sourceName, installReceipt.sourceName) || this.versionCode != installReceipt.versionCode || !this.versionName.equals(installReceipt.versionName) || this.installedAtMillis != installReceipt.installedAtMillis || this.inferred != installReceipt.inferred) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        int hash = ObjectSupport.mixHash(this.sourceName, ObjectSupport.mixHash(this.sourceId, this.packageName.hashCode() * 31, 31), 31);
        long version = this.versionCode;
        // Each long is folded to an int by XORing its high 32 bits into its low ones, as
        // Long.hashCode does; for example 0x100000002 folds to 3.
        int hash2 = ObjectSupport.mixHash(this.versionName, (hash + ((int) ((version >>> 32) ^ version))) * 31, 31);
        long installedAt = this.installedAtMillis;
        // The boolean adds 1231 for true and 1237 for false, the same constants Boolean.hashCode
        // uses.
        return ((hash2 + ((int) ((installedAt >>> 32) ^ installedAt))) * 31) + (this.inferred ? 1231 : 1237);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("InstallReceipt(packageName=").append(this.packageName).append(", sourceId=").append(this.sourceId).append(", sourceName=");
        builder.append(this.sourceName);
        builder.append(", versionCode=");
        builder.append(this.versionCode);
        builder.append(", versionName=");
        builder.append(this.versionName);
        builder.append(", installedAtMillis=");
        builder.append(this.installedAtMillis);
        builder.append(", inferred=");
        builder.append(this.inferred);
        builder.append(")");
        return builder.toString();
    }
}
