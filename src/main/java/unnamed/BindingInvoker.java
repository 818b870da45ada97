/*
 * Stores render arguments and, when invoked with a composer, passes them with that composer to
 * LifecycleTracker.render.
 */
package unnamed;

public final class BindingInvoker implements Lambda2 {

   public final boolean force;
   public final Config target;
   public final int bits;
   public final boolean useNav;


   public BindingInvoker(boolean force, Config target, int bits, int useNav) {
      this.force = force;
      this.target = target;
      this.bits = bits;
      boolean flag = false;
      // The int argument is kept as a boolean and turned back into 1 or 0 on invoke.
      if(useNav != 0) {
         flag = true;
      }

      this.useNav = flag;
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      ComposeContext context = (ComposeContext)composer;
      ((Integer)changed).getClass();
      // The low bit is forced on before normalizing; the changed argument is only null-checked and
      // otherwise unused.
      int flags = CompositionUtils.normalizeFlags(this.bits | 1);
      LifecycleTracker.render(this.force, this.target, context, flags, this.useNav ? 1 : 0);
      return VoidResult.INSTANCE;
   }
}
