/*
 * Node element that exposes its ElementSpec through a single getter.
 */
package unnamed;

public interface ParentDataHolder extends NodeElement {
    ElementSpec getSpec();
}
