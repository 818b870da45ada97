/*
 * Immutable value holding an app's id, package name, display name, repository, an assetPattern
 * regex and a description. Equality, hash code and string form are built from all six fields.
 */
package unnamed;

import kotlin.text.Regex;

public final class GitHubAppDefinition {
	public final short id;
	public final String packageName;
	public final String name;
	public final String repository;
	public final Regex assetPattern;
	public final String description;

	public GitHubAppDefinition(int id, String packageName, String name, String repository, Regex assetPattern, String description) {
		// The id is narrowed to a short, so values outside -32768..32767 wrap, e.g. 70000 is
		// stored as 4464.
		this.id = (short) id;
		this.packageName = packageName;
		this.name = name;
		this.repository = repository;
		this.assetPattern = assetPattern;
		this.description = description;
	}

	@Override
	public final boolean equals(Object other) {
		if (this != other) {
			if (other instanceof GitHubAppDefinition) {
				GitHubAppDefinition definition = (GitHubAppDefinition) other;
				// The id, package, name and repository are compared first, and any mismatch there
				// returns false before the pattern is looked at.
				if (id == definition.id && packageName.equals(definition.packageName) && name.equals(definition.name)
						&& repository.equals(definition.repository)) {
					// the asset pattern is compared by identity
					if (assetPattern != definition.assetPattern) {
						return false;
					}
					if (description.equals(definition.description)) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Folds each field's hash in declaration order with a multiplier of 31, starting from the
		// id.
		int result = id * 31;
		int withPackage = ObjectSupport.mixHash(packageName, result, 31);
		int withName = ObjectSupport.mixHash(name, withPackage, 31);
		int withRepository = ObjectSupport.mixHash(repository, withName, 31);
		int withPattern = (assetPattern.hashCode() + withRepository) * 31;
		return description.hashCode() + withPattern;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("GitHubAppDefinition(id=");
		builder.append(id);
		builder.append(", packageName=");
		builder.append(packageName);
		builder.append(", name=");
		// appendAll adds the name, the repository label and value, and the assetPattern label in
		// order.
		ObjectSupport.appendAll(builder, name, ", repository=", repository, ", assetPattern=");
		return builder.append(assetPattern).append(", description=").append(description).append(")").toString();
	}
}
