/*
 * Single-method contract that produces a value from a CompositionContext.
 */
package unnamed;

public interface TypedResolver {
    Object resolve(CompositionContext context);
}
