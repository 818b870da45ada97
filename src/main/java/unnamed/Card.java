/*
 * Immutable value record for one card: a required id, an optional url, focus, hover and visibility
 * flags, an optional surface object, a rendering callback and two long ordering values. copy
 * rebuilds a card and can clear visibility and surface through a bit mask. equals and hashCode
 * cover all nine fields, so two cards are equal only when every field matches.
 */
package unnamed;

public final class Card {
    public final String id;
    public final String url;
    public final boolean focused;
    public final boolean hovered;
    public final boolean visible;
    public final Object surface;
    public final Func1 onRendering;
    public final long focusOrder;
    public final long hoverOrder;

    public Card(String id, String url, boolean focused, boolean hovered, boolean visible,
                Object surface, Func1 onRendering, long focusOrder, long hoverOrder) {
        // getClass on id throws NullPointerException when id is null, so a card cannot be built
        // without an id; url and surface may be null.
        id.getClass();
        this.id = id; this.url = url; this.focused = focused; this.hovered = hovered;
        this.visible = visible; this.surface = surface; this.onRendering = onRendering;
        this.focusOrder = focusOrder; this.hoverOrder = hoverOrder;
    }

    /**
     * Bit 16 of mask keeps visible (otherwise false) and bit 32 keeps surface (otherwise null);
     * every other field is copied as is. Example: mask 48 gives an equal card, and mask 0 gives a
     * hidden card with no surface.
     */
    public static Card copy(Card c, int mask) {
        String id = c.id; String url = c.url; boolean f = c.focused; boolean h = c.hovered;
        boolean v = (mask & 16) != 0 ? c.visible : false;
        Object surf = (mask & 32) != 0 ? c.surface : null;
        Func1 oR = c.onRendering; long fo = c.focusOrder; long ho = c.hoverOrder;
        c.getClass();
        id.getClass();
        return new Card(id, url, f, h, v, surf, oR, fo, ho);
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Card)) return false;
        Card c = (Card) other;
        // url and surface are compared through ComposeObjects.areEqual, which is also used for id
        // here.
        if (!ComposeObjects.areEqual(id, c.id)) return false;
        if (!ComposeObjects.areEqual(url, c.url)) return false;
        if (focused != c.focused) return false;
        if (hovered != c.hovered) return false;
        if (visible != c.visible) return false;
        if (!ComposeObjects.areEqual(surface, c.surface)) return false;
        if (!onRendering.equals(c.onRendering)) return false;
        if (focusOrder != c.focusOrder) return false;
        return hoverOrder == c.hoverOrder;
    }

    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31. A null url or surface adds
        // 0, the booleans add 1231 or 1237 as Boolean.hashCode does, and each long folds its high
        // and low halves as Long.hashCode does.
        int h = id.hashCode() * 31;
        String u = url;
        int r = h + (u == null ? 0 : u.hashCode());
        r = r * 31 + (focused ? 1231 : 1237);
        r = r * 31 + (hovered ? 1231 : 1237);
        r = r * 31 + (visible ? 1231 : 1237);
        r *= 31;
        Object s = surface;
        r += (s == null ? 0 : s.hashCode());
        r *= 31;
        r += onRendering.hashCode();
        r *= 31;
        long fo = focusOrder;
        r += (int) (fo ^ (fo >>> 32));
        r *= 31;
        long ho = hoverOrder;
        r += (int) (ho ^ (ho >>> 32));
        return r;
    }

    public final String toString() {
        // The first five pieces come from the StringBuilder returned by concatFiveStrings; the
        // remaining fields are appended in declaration order.
        return MiscUtils.concatFiveStrings("Card(id=", id, ", url=", url, ", focused=").toString() + focused + ", hovered=" + hovered + ", visible=" + visible + ", surface=" + surface + ", onRendering=" + onRendering + ", focusOrder=" + focusOrder + ", hoverOrder=" + hoverOrder + ")";
    }
}
