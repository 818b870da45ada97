/*
 * Resolves positions for a scrollable list state: kind 0 maps an item key to its index, and any
 * other kind checks an index and launches a coroutine that scrolls there. Both fetch the item
 * provider from the state on each call.
 */
package unnamed;

public final class LazyListScrollFunction implements UnaryFunction {
    public final byte kind;

    public final ScrollableListState state;

    public LazyListScrollFunction(ScrollableListState state, byte kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                Object key = value;
                SlotItemProvider intervals = (SlotItemProvider) this.state.itemProvider.create();
                int size = intervals.getItemCount();
                // Linear scan from 0, so with duplicate keys the first match wins; a missing key
                // returns -1.
                for (int itemIndex = 0; itemIndex < size; itemIndex++) {
                    if (intervals.getKey(itemIndex).equals(key)) {
                        return itemIndex;
                    }
                }
                return -1; // Sentinel value for not found

            default:
                int index = (int) value;
                SlotItemProvider intervals2 = (SlotItemProvider) this.state.itemProvider.create();
                // Valid indices run from 0 to count minus 1; with 5 items, index 5 reaches the
                // failure call with the range [0, 5).
                if (index < 0 || index >= intervals2.getItemCount()) {
                    Preconditions.fail(Strings.builderOf("Can't scroll to index ", index, ", it is out of bounds [0, ")
                            .append(intervals2.getItemCount()).append(')').toString());
                }
                // The scroll runs in the state's coroutine scope; true is returned once it is
                // launched, before scrolling finishes.
                CoroutineLauncher.launch(this.state.getCoroutineScope(), null, null,
                        new ScrollToIndexTask(this.state, index, null, (byte) 0), 3);
                return Boolean.TRUE;
        }
    }
}
