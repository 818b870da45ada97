/*
 * Declares getResult and resolve, both returning T; resolve takes a ResolveInput.
 */
package unnamed;

public interface Resolver<T>
    extends Resolvable {
  public T getResult();
  public T resolve(ResolveInput input);
}
