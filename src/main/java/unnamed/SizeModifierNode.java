/*
 * Layout modifier node enforcing an optional minimum width and minimum height, where NaN means no
 * minimum. The four intrinsic-size methods ask the measurable for its intrinsic value and raise it
 * to the matching minimum, converted to pixels by rz1.h. c() raises only zero incoming minimums
 * and leaves the incoming maximums unchanged. It then measures the child and reports the child's
 * own size.
 */
package unnamed;

public final class SizeModifierNode
extends no1
implements sc1 {
    /**
     * NaN disables this minimum in both the intrinsic methods and measurement.
     */
    public float minWidth;
    public float minHeight;

    @Override
    public final int d(zk1 intrinsicScope, dn1 measurable, int extent) {
        int intrinsic = measurable.c(extent);
        // A NaN minimum counts as 0, so the intrinsic is returned unchanged; otherwise an
        // intrinsic of 40 with a 60 px minimum returns 60.
        int minimum = !Float.isNaN(this.minHeight) ? rz1.h(this.minHeight, intrinsicScope) : 0;
        if (intrinsic < minimum) {
            intrinsic = minimum;
        }
        return intrinsic;
    }
    @Override
    public final int a(zk1 intrinsicScope, dn1 measurable, int extent) {
        int intrinsic = measurable.m(extent);
        int minimum = !Float.isNaN(this.minWidth) ? rz1.h(this.minWidth, intrinsicScope) : 0;
        if (intrinsic < minimum) {
            intrinsic = minimum;
        }
        return intrinsic;
    }
    @Override
    public final int e(zk1 intrinsicScope, dn1 measurable, int extent) {
        int intrinsic = measurable.K(extent);
        int minimum = !Float.isNaN(this.minHeight) ? rz1.h(this.minHeight, intrinsicScope) : 0;
        if (intrinsic < minimum) {
            intrinsic = minimum;
        }
        return intrinsic;
    }
    @Override
    public final int g(zk1 intrinsicScope, dn1 measurable, int extent) {
        int intrinsic = measurable.l(extent);
        int minimum = !Float.isNaN(this.minWidth) ? rz1.h(this.minWidth, intrinsicScope) : 0;
        if (intrinsic < minimum) {
            intrinsic = minimum;
        }
        return intrinsic;
    }
    @Override
    public final in1 c(jn1 measureScope, dn1 measurable, long l) {
        int minWidthPx;
        // Only raise a zero minimum, clamped to the incoming maximum
        if (Float.isNaN(this.minWidth) || c40.j(l) != 0) {
            minWidthPx = c40.j(l);
        } else {
            // Negative requests become 0, and a request above the incoming maximum is dropped so
            // the maximum becomes the minimum; with a maximum of 100, a request of 150 gives 100
            // and a request of 60 gives 60.
            int requested = measureScope.b0(this.minWidth);
            minWidthPx = c40.h(l);
            if (requested < 0) {
                requested = 0;
            }
            if (requested <= minWidthPx) {
                minWidthPx = requested;
            }
        }
        int maxWidthPx = c40.h(l);
        int minHeightPx;
        if (Float.isNaN(this.minHeight) || c40.i(l) != 0) {
            minHeightPx = c40.i(l);
        } else {
            int requested = measureScope.b0(this.minHeight);
            minHeightPx = c40.g(l);
            if (requested < 0) {
                requested = 0;
            }
            if (requested <= minHeightPx) {
                minHeightPx = requested;
            }
        }
        // The maximums come from the incoming constraints unchanged; only the minimums can differ.
        long constraints = e40.a(minWidthPx, maxWidthPx, minHeightPx, c40.g(l));
        final u52 placeable = measurable.o(constraints);
        int width = placeable.f;
        int height = placeable.g;
        tk placeAction = new tk(placeable, (byte) 11);
        // Reports the child's measured width and height as this node's size and hands the
        // placeable to a tk action for placement.
        return measureScope.h0(width, height, dk0.f, placeAction);
    }
}
