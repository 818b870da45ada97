/*
 * Presents either a pager state (any mode other than 0) or a list state (mode 0) through the
 * single wf1 interface. Callers can then query viewport size, scroll position, content extent,
 * item layout and scroll-to-index without knowing which state they hold. Each method switches on
 * mode, casts target to mg1 or ba0 and reads that state's layout info. The reversed flag only
 * changes argument order in e().
 */
package unnamed;

public final class OrientedSizeAdapter implements wf1 {
    public final rm2 target;
    public final byte mode;
    public final boolean reversed;

    public OrientedSizeAdapter(rm2 target, boolean reversed, byte mode) {
        this.mode = mode;
        this.target = target;
        this.reversed = reversed;
    }

    @Override
    public final int a() {
        long value;
        switch (mode) {
            default: {
                mg1 pager = (mg1)target;
                // Packed size: low 32 bits hold the height, high 32 bits the width
                value = pager.g().o == a02.Vertical ? pager.g().e() & 0xFFFFFFFFL : pager.g().e() >> 32;
                break;
            }
            case 0: {
                ba0 listState = (ba0)target;
                value = listState.m().e == a02.Vertical ? listState.m().e() & 0xFFFFFFFFL : listState.m().e() >> 32;
                break;
            }
        }
        // The int cast keeps the low 32 bits, which hold the whole value after either the mask or
        // the 32-bit shift.
        return (int)value;
    }

    @Override
    public final float b() {
        switch (mode) {
            default: {
                mg1 pager = (mg1)target;
                // Position is the page index times 500 plus the page offset; page 2 with offset 30
                // gives 1030.0.
                return pager.e.b.g() * 500 + pager.e.c.g();
            }
            case 0: 
        }
        return c4.i((ba0)target);
    }

    @Override
    public final int c() {
        int start;
        int end;
        switch (mode) {
            default: {
                mg1 pager = (mg1)target;
                start = -pager.g().l;
                end = pager.g().p;
                break;
            }
            case 0: {
                ba0 listState = (ba0)target;
                start = -listState.m().f;
                end = listState.m().d;
            }
        }
        // The start offset is negated before adding, so for example l=40 and p=60 give 20.
        return start + end;
    }

    @Override
    public final float d() {
        switch (mode) {
            default: {
                mg1 pager = (mg1)target;
                int page = pager.e.b.g();
                int pageOffset = pager.e.c.g();
                // Adds 100.0 only when pager.c() is true; page 1 with offset 0 gives 600.0 instead
                // of 500.0.
                return pager.c() ? (float)(page * 500 + pageOffset) + 100.0f : (float)(page * 500 + pageOffset);
            }
            case 0: 
        }
        ba0 listState = (ba0)target;
        return f22.a(listState.m(), listState.n());
    }

    @Override
    public final mx e() {
        switch (mode) {
            default: {
                mg1 pager = (mg1)target;
                // Reversed swaps the argument order so the item count n goes first; the pager
                // reads n from layout info, the list from n().
                return this.reversed ? new mx(pager.g().n, 1) : new mx(1, pager.g().n);
            }
            case 0: 
        }
        ba0 listState = (ba0)target;
        return this.reversed ? new mx(listState.n(), 1) : new mx(1, listState.n());
    }

    @Override
    public final Object f(int index, ag1 continuation) {
        Object unit = ae3.a;
        d70 suspended = d70.COROUTINE_SUSPENDED;
        switch (mode) {
            default: {
                Object result = mg1.i((mg1)target, index, continuation);
                // The suspension marker is passed through so the caller suspends; any finished
                // result is replaced by ae3.a.
                return result == suspended ? result : unit;
            }
            case 0: 
        }
        ba0 listState = (ba0) target;
        // The target index is wrapped in a block that listState.d runs with ir1.Default, passing
        // the continuation on so the call can suspend.
        ag1 scrollBlock = new ag1(listState, index, null, (byte) 1);
        Object result = listState.d(ir1.Default, scrollBlock, continuation);
        if (result != suspended) {
            result = unit;
        }
        return result == suspended ? result : unit;
    }
}
