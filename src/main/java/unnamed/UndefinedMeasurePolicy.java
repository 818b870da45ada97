package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Measure policy whose behaviour depends on kind. Kind 0, used by UNDEFINED, measures every child
 * with the incoming constraints and takes the largest child f and g values, fitted to the
 * constraints, as its own size. Any other kind throws IllegalStateException on each measure call.
 * The message is handed to the yc1 superclass.
 */
public final class UndefinedMeasurePolicy extends yc1 {
    public static final UndefinedMeasurePolicy UNDEFINED = new UndefinedMeasurePolicy("Undefined intrinsics block and it is required", (byte) 0);
    public final byte kind;

    public UndefinedMeasurePolicy(String message, byte kind) {
        super(message);
        this.kind = kind;
    }

    @Override
    public final in1 d(jn1 measureScope, List list, long j2) {
        in1 result;
        switch (this.kind) {
            case 0:
                int size = list.size();
                dk0 emptyValue = dk0.f;
                // With no children, size comes from c40.j(j2) and c40.i(j2), with ky0.v as the
                // placement block.
                if (size == 0) {
                    result = measureScope.h0(c40.j(j2), c40.i(j2), emptyValue, ky0.v);
                } else {
                    int i = 0;
                    // A single child is measured alone, and its f and g go through e40.g and e40.f
                    // against the constraints.
                    if (size == 1) {
                        u52 placeable = ((dn1) list.get(0)).o(j2);
                        result = measureScope.h0(e40.g(placeable.f, j2), e40.f(placeable.g, j2), emptyValue, new i9(placeable, (byte) 5));
                    } else {
                        ArrayList arrayList = new ArrayList(list.size());
                        int size2 = list.size();
                        int maxWidth = 0;
                        int maxHeight = 0;
                        // Each child is measured exactly once, keeping the largest f and g.
                        // Example: f values 10, 30 and 20 give 30.
                        while (i < size2) {
                            u52 placeable = ((dn1) list.get(i)).o(j2);
                            maxWidth = Math.max(placeable.f, maxWidth);
                            maxHeight = Math.max(placeable.g, maxHeight);
                            arrayList.add(placeable);
                            i++;
                        }
                        result = measureScope.h0(e40.g(maxWidth, j2), e40.f(maxHeight, j2), emptyValue, new h7(arrayList, (byte) 3));
                    }
                }
                return result;
            default:
                throw new IllegalStateException("Undefined measure and it is required");
        }
    }
}
