/*
 * Holds one ProgressState and one CanvasTransform in final fields set at construction.
 */
package unnamed;

public final class EventPair {
  public final ProgressState first;
  public final CanvasTransform second;

  public EventPair(ProgressState first, CanvasTransform second) {
    this.first = first;
    this.second = second;
  }
}
