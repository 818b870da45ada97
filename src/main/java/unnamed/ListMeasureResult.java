/*
 * Measurement result for a lazy list. It forwards size, alignment lines, layout scope and
 * placement to a wrapped LayoutResult and adds the visible items and viewport data. copyWithScroll
 * tries to apply a small scroll delta by shifting the measured items' offsets in place. It then
 * returns a new result that shares the same item list, or null when the shift cannot be done this
 * way.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class ListMeasureResult implements LayoutResult
{
    public final LayoutResult delegate;
    public final ListLayoutInfo layoutInfo;
    public final int firstVisibleIndex;
    public final boolean isVertical;
    public final boolean reverseLayout;
    public final float scrollOffset;
    public final float spacing;
    public final OverscrollSpec overscrollSpec;
    public final int viewportEnd;
    public final List items;
    public final TaskScope placementSpec;
    public final int viewportStart;
    public final DensityInfo itemsPlacement;
    public final int mainAxisExtent;
    public final int visibleItemsCount;
    public final ValueMapper endContentPadding;
    public final ValueMapper startContentPadding;
    public final int itemCount;
    public final int isEmpty;

    public ListMeasureResult(ListLayoutInfo layoutInfo, int firstVisibleIndex, boolean z, float scrollOffset, LayoutResult measureResult, float spacing, boolean isVertical, TaskScope coroutineScope, DensityInfo density, int itemCount, ValueMapper function1, ValueMapper function12, List list, int viewportStart, int viewportEnd, int visibleItemsCount, OverscrollSpec overscrollSpec, int isEmpty, int mainAxisExtent) {
        this.layoutInfo = layoutInfo;
        this.firstVisibleIndex = firstVisibleIndex;
        this.reverseLayout = z;
        this.scrollOffset = scrollOffset;
        this.delegate = measureResult;
        this.spacing = spacing;
        this.isVertical = isVertical;
        this.placementSpec = coroutineScope;
        this.itemsPlacement = density;
        this.itemCount = itemCount;
        this.startContentPadding = function1;
        this.endContentPadding = function12;
        this.items = list;
        this.viewportStart = viewportStart;
        this.viewportEnd = viewportEnd;
        this.visibleItemsCount = visibleItemsCount;
        this.overscrollSpec = overscrollSpec;
        this.isEmpty = isEmpty;
        this.mainAxisExtent = mainAxisExtent;
    }

    @Override
    public final Map getAlignmentLines() {
        return this.delegate.getAlignmentLines();
    }

    @Override
    public final int getHeight() {
        return this.delegate.getHeight();
    }

    // Width in the high 32 bits, height in the low 32 bits
    public final long getPackedSize() {
        LayoutResult delegate = this.delegate;
        // Example: width 1080 and height 200 give (1080 << 32) | 200; masking the height keeps a
        // negative value from spilling into the width bits.
        return (long) delegate.getWidth() << 32 | delegate.getHeight() & 0xffffffffL;
    }

    @Override
    public final int getWidth() {
        return this.delegate.getWidth();
    }

    @Override
    public final void placeChildren() {
        this.delegate.placeChildren();
    }

    @Override
    public final ValueMapper getLayoutScope() {
        return this.delegate.getLayoutScope();
    }

    public final ListMeasureResult copyWithScroll(int delta, boolean placeItems) {
        List list = this.items;

        // Proceeds only when isVertical is false, there are items, and layoutInfo is set; every
        // other case returns null at the end.
        if (!this.isVertical && !list.isEmpty()) {
            if (layoutInfo != null) {
                int itemCount = layoutInfo.itemCount;
                // New first visible index; e.g. firstVisibleIndex 5 with delta 2 gives 3. It must
                // stay within 0 to layoutInfo.itemCount - 1.
                int scrollOffset = this.firstVisibleIndex - delta;

                if (scrollOffset >= 0 && scrollOffset < itemCount) {
                    MeasuredItem topmostItem = (MeasuredItem) CollectionOps.first(list);
                    MeasuredItem bottommostItem = (MeasuredItem) CollectionOps.last(list);

                    // A fixed item at either end blocks the in-place shift.
                    if (topmostItem.isFixed || bottommostItem.isFixed) {
                        return null;
                    }

                    int scrolled = viewportEnd;
                    int visible = viewportStart;
                    boolean isWithin;

                    // For a negative delta, the visible room is the smaller of how far the first
                    // item's end passes viewportStart and how far the last item's end passes
                    // viewportEnd. Example: offset -30 and size 100 with viewportStart 0 gives 70;
                    // offset 900 and size 100 with viewportEnd 960 gives 40. A delta of -30
                    // passes, since 40 > 30.
                    if (delta < 0) {
                        int offset = ComposeObjects.offsetOf(topmostItem, overscrollSpec);
                        int item1Pos = topmostItem.size;
                        int viewportPos = visible;
                        isWithin = Math.min(offset + item1Pos - viewportPos, ComposeObjects.offsetOf(bottommostItem, overscrollSpec)
                                        + bottommostItem.size - scrolled) > -delta;

                    } else {
                        // For a non-negative delta, the room is the smaller of viewportStart minus
                        // the first offset and viewportEnd minus the last offset, and it must
                        // exceed delta.
                        visible -= ComposeObjects.offsetOf(topmostItem, overscrollSpec);
                        isWithin = Math.min(visible, scrolled - ComposeObjects.offsetOf(bottommostItem, overscrollSpec)) > delta;
                    }

                    if (!isWithin) {
                        return null;
                    } else {

                        int i2 = 0;
                        for (int numItems = list.size(); i2 < numItems; i2++) {
                            MeasuredItem measuredItem = (MeasuredItem) list.get(i2);
                            if (!measuredItem.isFixed) {
                                // Example: high word 7 and low word 100 with delta -30 give low 70
                                // and high 7; masking keeps a negative sum inside the low word.
                                long packed = measuredItem.packedOffset;
                                // shift the low 32 bits of the packed offset by delta, keep the high 32 bits
                                measuredItem.packedOffset = (int) (packed & 0xffffffffL) + delta & 0xffffffffL
                                        | (long) (int) (packed >> 32) << 32;

                                // Each placeable of a moved item is reported to its animator along
                                // with the item key.
                                if (placeItems) {
                                    int i4 = 0;
                                    for (int i5 = measuredItem.placeables.size(); i4 < i5; i4++) {
                                        measuredItem.placementAnimator.onItemMoved(i4, measuredItem.key);
                                    }
                                }
                            }
                        }

                        boolean z = reverseLayout;
                        int i6 = scrollOffset;

                        // The copy's reverseLayout is true when this one already was or when delta
                        // is positive.
                        if (reverseLayout || delta > 0) {
                            z = true;
                        }

                        // delta becomes the new scrollOffset. The items list is the same object,
                        // already shifted, so this result and the copy share it.
                        return new ListMeasureResult(layoutInfo, i6, z, (float)delta, delegate, spacing, isVertical, placementSpec, itemsPlacement, this.itemCount, startContentPadding, endContentPadding, items, viewportStart, viewportEnd, visibleItemsCount, overscrollSpec, isEmpty, mainAxisExtent);
                    }
                }
            }
        }

        return null;
    }
}
