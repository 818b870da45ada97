/*
 * List view over an ArrayList that it stores directly, so edits go straight into that list.
 * Indexes for add go through qx.K0 and those for get, set and remove go through qx.J0 before
 * reaching the backing list. Size comes from the backing list and iteration uses
 * WrappedListIterator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public final class ListWrapper extends o0 {
    public final ArrayList backingList;

    public ListWrapper(ArrayList arrayList) {
        super(0);
        this.backingList = arrayList;
    }

    public final void add(int i, Object obj) {
        this.backingList.add(qx.K0(i, this), obj);
    }

    public final void clear() {
        this.backingList.clear();
    }

    public final Object get(int i) {
        return this.backingList.get(qx.J0(i, this));
    }

    public final Iterator iterator() {
        return new WrappedListIterator(this, 0);
    }

    public final ListIterator listIterator() {
        return new WrappedListIterator(this, 0);
    }

    /**
     * Removes at the mapped index and returns the removed element, as ArrayList.remove(int) does.
     */
    @Override
    public final Object b(int i) {
        return this.backingList.remove(qx.J0(i, this));
    }

    public final Object set(int i, Object obj) {
        return this.backingList.set(qx.J0(i, this), obj);
    }

    @Override
    public final int a() {
        return this.backingList.size();
    }

    /**
     * Starts the iterator at index i; the no-argument forms start at 0.
     */
    public final ListIterator listIterator(int i) {
        return new WrappedListIterator(this, i);
    }
}
