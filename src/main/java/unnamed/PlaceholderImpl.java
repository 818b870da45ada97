/*
 * Empty implementation of Placeholder adding no members.
 */
package unnamed;

public final class PlaceholderImpl implements Placeholder {
}
