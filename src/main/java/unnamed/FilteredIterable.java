/*
 * Wraps a source sequence: mode 0 iterates it through a wf0 built from the source iterator and the
 * transform, and any other mode hands this object to gp0.
 */
package unnamed;

import java.util.Iterator;

public final class FilteredIterable
implements rr2 {
    public final byte mode;
    public final rr2 source;
    public final cv0 transform;

    public FilteredIterable(rr2 source, cv0 transform, byte mode) {
        this.mode = mode;
        this.source = source;
        this.transform = transform;
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                return new wf0(this.source.iterator(), this.transform);
            default:
                return new gp0(this);
        }
    }
}
