/*
 * Adapts a pager state to LazyItemProvider. It reads the state's layout info for the visible
 * items, item count and spacing, and its scroll position for the target index.
 */
package unnamed;

import java.util.List;

public final class LazyLayoutAdapter implements LazyItemProvider {
    public final TabLoader pagerState;

    public LazyLayoutAdapter(TabLoader tabLoader) {
        this.pagerState = tabLoader;
    }

    @Override // unnamed.LazyItemProvider
    public final int getFirstVisibleIndex() {
        // Takes the index of the first visible item and clamps it to itemCount - 1.
        return Math.min(getItemCount() - 1, ((VisibleItem) CollectionOps.first(this.pagerState.getLayoutInfo().visibleItems)).index);
    }

    @Override // unnamed.LazyItemProvider
    public final int getVisibleItemCount() {
        TabLoader state = this.pagerState;
        boolean empty = state.getLayoutInfo().visibleItems.isEmpty();
        int index = 0;
        if (empty) {
            return 0;
        }
        PagerLayoutInfo info = state.getLayoutInfo();
        // The packed viewport size is read from its low 32 bits for vertical orientation and from
        // its high 32 bits otherwise.
        int viewport = (int) (info.orientation == ScrollOrientation.Vertical ? info.viewportSize() & 0xffffffffL : info.viewportSize() >> 32);
        PagerLayoutInfo layoutInfo = state.getLayoutInfo();
        List items = layoutInfo.visibleItems;
        int size = items.size();
        int totalSize = 0;
        for (; index < size; index++) {
            totalSize += ((VisibleItem) items.get(index)).size;
        }
        // Average item size plus spacing.
        int itemSpan = totalSize / items.size() + layoutInfo.spacing;
        if (itemSpan != 0) {
            // Example: visible items of sizes 100, 110 and 120 average 110, and with spacing 10
            // the span is 120, so a viewport of 500 gives 4; a zero span or a result below 1
            // returns 1 instead.
            int count = viewport / itemSpan;
            if (count >= 1) {
                return count;
            }
        }
        return 1;
    }

    @Override // unnamed.LazyItemProvider
    public final boolean hasItems() {
        return !this.pagerState.getLayoutInfo().visibleItems.isEmpty();
    }

    @Override // unnamed.LazyItemProvider
    public final int getScrollOffsetTarget() {
        // A negative current index is clamped to 0.
        return Math.max(0, this.pagerState.scrollPosition.currentIndex.getIntValue());
    }

    @Override // unnamed.LazyItemProvider
    public final int getItemCount() {
        return this.pagerState.getLayoutInfo().itemCount;
    }
}
