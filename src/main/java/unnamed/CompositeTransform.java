/*
 * Chains two modifiers so that folding, matching and the string form visit first and then second.
 */
package unnamed;

public final class CompositeTransform implements ChainableModifier {

   public final ChainableModifier first;
   public final ChainableModifier second;


   public CompositeTransform(ChainableModifier first, ChainableModifier second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public boolean equals(Object other) {
      if(other instanceof CompositeTransform) {
         CompositeTransform composite = (CompositeTransform)other;
         if(ComposeObjects.areEqual(this.first, composite.first) && ComposeObjects.areEqual(this.second, composite.second)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public ChainableModifier then(ChainableModifier other) {
      return MiscUtils.thenModifier((ChainableModifier)this, other);
   }

   @Override
   public Object transform(Lambda2 operation, Object initial) {
      // The first modifier's fold result becomes the second's start value, so the order of the two
      // changes the result.
      return this.second.transform(operation, this.first.transform(operation, initial));
   }

   @Override
   public int hashCode() {
      // Second's hash is scaled by 31 and first's is added, so swapping the pair generally changes
      // the hash.
      return this.second.hashCode() * 31 + this.first.hashCode();
   }

   @Override
   public boolean allMatch(Lambda1 predicate) {
      // Short-circuits: second is not checked once first fails.
      return this.first.allMatch(predicate) && this.second.allMatch(predicate);
   }

   @Override
   public String toString() {
      // The string is a fold that starts from the empty string and uses the joiner, wrapped in
      // square brackets.
      return MiscUtils.appendWithChar(new StringBuilder("["), (String)this.transform(ComposeNodeProperty.JOINER, ""), ']');
   }
}
