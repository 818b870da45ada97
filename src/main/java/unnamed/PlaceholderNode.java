/*
 * An AbstractNode subclass whose constructor ignores its argument and passes byte 0 to super.
 */
package unnamed;

public final class PlaceholderNode
    extends AbstractNode {
  public PlaceholderNode(Object value) {
    super((byte) 0);
  }
}
