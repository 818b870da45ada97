/*
 * Holds nested prefetch progress for an owner: one List slot per state, a current index, a pending
 * count and an active flag. An empty states list fails through PreconditionChecks.fail.
 */
package unnamed;

import java.util.List;

public final class NestedPrefetchController {
  public boolean active;
  public int currentIndex;
  public final PrefetchStateHolder owner;
  public final List[] prefetchLists;
  public final List states;
  public int pendingCount;

  public NestedPrefetchController(PrefetchStateHolder owner, List states) {
    this.owner = owner;
    this.states = states;
    this.prefetchLists = new List[states.size()];
    if (states.isEmpty()) {
      PreconditionChecks.fail("NestedPrefetchController shouldn't be created with no states");
    }
  }
}
