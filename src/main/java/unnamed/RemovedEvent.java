/*
 * Wraps a removed Item and prints as "Removed[...]" using the item's own toString, or "null".
 */
package unnamed;

public final class RemovedEvent {
    public final Item item;

    public RemovedEvent(Item item) {
        this.item = item;
    }

    public final String toString() {
        return "Removed[" + this.item + "]";
    }
}
