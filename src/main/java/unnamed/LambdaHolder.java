/*
 * Wraps a single gv0 value in a final field, with no behavior of its own.
 */
package unnamed;

public final class LambdaHolder {
    public final gv0 content;

    public LambdaHolder(gv0 content) {
        this.content = content;
    }
}
