/*
 * Draw node tied to an animator: draw draws the node's own content when the animator's h list is
 * empty. equals and hashCode depend only on the animator, so two nodes holding the same animator
 * compare equal.
 */
package unnamed;

import java.util.ArrayList;

public final class DisplayingDisappearingItemsNode extends KeyInputNode implements DrawNode {
    public androidx.compose.foundation.lazy.layout.b animator;

    @Override // unnamed.DrawNode
    public final void onInvalidated() {
    }

    @Override // unnamed.DrawNode
    public final void draw(DrawScope scope) {
        ArrayList items = this.animator.h;
        if (items.size() > 0) {
            MiscUtils.failIfNotNull(items.get(0));
            throw null;
        }
        scope.drawContent();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DisplayingDisappearingItemsNode)) {
            return false;
        }
        DisplayingDisappearingItemsNode other = (DisplayingDisappearingItemsNode) obj;
        return ComposeObjects.areEqual(this.animator, other.animator);
    }

    public final int hashCode() {
        return this.animator.hashCode();
    }

    @Override // unnamed.KeyInputNode
    public final void onAttach() {
        // Calling getClass throws a NullPointerException when no animator has been set.
        this.animator.getClass();
    }

    @Override // unnamed.KeyInputNode
    public final void onDetach() {
        androidx.compose.foundation.lazy.layout.b animator = this.animator;
        animator.d();
        // Runs after d is called on the same animator, so the field is cleared only once d has
        // finished.
        animator.b = null;
    }

    public final String toString() {
        return "DisplayingDisappearingItemsNode(animator=" + this.animator + ")";
    }
}
