/*
 * Tracks one keyed video slot inside a shared MediaCache, holding its label, flags and current
 * TextureView surface. updateEntry copies these fields into a new Card stored under the key in the
 * owner's entries, then calls trim. releaseSurface drops the surface and, if the stored card still
 * points at it, replaces the card with a copy. dispose marks the holder released and removes its
 * key, after which updateEntry does nothing.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import java.util.LinkedHashMap;

public final class VideoSurfaceHolder {

    public final MediaCache owner;
    public final String key;
    public String label;
    public boolean enabled;
    public boolean muted;
    public boolean visible;
    public boolean attached = true;
    public TextureView textureView;
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    public boolean prepared;
    public boolean released;

    public VideoSurfaceHolder(MediaCache owner, String key, String url) {
        this.owner = owner;
        this.key = key;
        this.label = url;
    }

    public final void dispose() {
        released = true;
        // The key is removed from entries and pending before trim runs, so trim no longer sees
        // this slot.
        owner.entries.remove(this.key);
        owner.pending.remove(this.key);
        owner.trim();
        releaseSurface(null);
    }

    public final void releaseSurface(SurfaceTexture texture) {
        // With a texture argument, the surface is released only if that texture is the one held
        // now. A null argument, as dispose passes, always releases.
        if (texture != null && surfaceTexture != texture) return;

        Surface currentSurface = surface;
        if (currentSurface != null) {
            LinkedHashMap entries = owner.entries;
            Card card = (Card) entries.get(key);
            // The card is rewritten only while it still references this surface; a newer card is
            // left untouched.
            if (card != null && card.surface == currentSurface) {
                entries.put(key, Card.copy(card, 479));
                owner.trim();
            }
            // The card stops referring to the surface before the surface is released.
            currentSurface.release();
        }
        surface = null;
        surfaceTexture = null;
        if (textureView != null) {
            // Hides the old view before dropping the reference to it.
            textureView.setAlpha(0f);
        }
        textureView = null;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEntry();
    }

    public final void updateEntry() {
        if (released)
            return;

        long nextFocusOrder = 0L;
        long nextHoverOrder = 0L;

        String url = label;
        boolean muted = this.muted;
        boolean enabled = this.enabled;
        // The card may attach only when prepared, visible and attached all hold.
        boolean canAttach = prepared && visible && attached;
        Surface currentSurface = surface;
        ReleaseCallback releaseCallback = new ReleaseCallback(this, (byte) 3);
        LinkedHashMap entries = owner.entries;
        String key = this.key;
        // A closed owner accepts no updates.
        if (owner.closed)
            return;

        Card existing = (Card) entries.get(key);

        boolean sameUrl = ObjectChecks.areEqual(existing != null ? existing.url : null, url);
        // The pending key is dropped when both muted and enabled are off, or when the url differs
        // from the stored card's url.
        if (!muted && !enabled || !sameUrl) {
            owner.pending.remove(key);
        }

        // A flag that turns on takes a new number from owner.sequence; otherwise the stored card's
        // order is kept, or 0 if there is no card. For example, with sequence at 7 and both flags
        // turning on, focusOrder becomes 8 and hoverOrder becomes 9.
        if (muted && (existing == null || !existing.muted)) {
            nextFocusOrder = ++owner.sequence;
        } else if (existing != null) {
            nextFocusOrder = existing.focusOrder;
        }

        if (enabled && (existing == null || !existing.enabled)) {
            nextHoverOrder = ++owner.sequence;
        } else if (existing != null) {
            nextHoverOrder = existing.hoverOrder;
        }

        Card next = new Card(key, url, muted, enabled, canAttach, currentSurface,
                releaseCallback,
                nextFocusOrder,
                nextHoverOrder);
        entries.put(key, next);
        owner.trim();
    }

}
