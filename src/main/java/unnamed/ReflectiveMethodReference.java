/*
 * Final subclass that passes its Class straight to ReflectionBase, whose constructor may throw
 * NoSuchMethodException.
 */
package unnamed;

public final class ReflectiveMethodReference extends ReflectionBase {

   public ReflectiveMethodReference(Class type) throws NoSuchMethodException {
      super(type);
   }
}
