/*
 * Immutable value for one split: id, split name, the split it configures, feature and required
 * flags, and a set of native ABIs. Equality, hash code and string form are built from all six
 * fields.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Objects;


public final class SplitDescriptor {

   public final String id;
   public final String splitName;
   public final String configForSplit;
   public final boolean isFeatureSplit;
   public final boolean isRequired;
   public final LinkedHashSet nativeAbis;


   public SplitDescriptor(String id, String splitName, String configForSplit, boolean isFeatureSplit, boolean isRequired, LinkedHashSet nativeAbis) {
      // Only splitName is checked here. configForSplit may be null, since equals and hashCode
      // handle that case. A null id or nativeAbis would throw later in equals or hashCode.
      Objects.requireNonNull(splitName);
      this.id = id;
      this.splitName = splitName;
      this.configForSplit = configForSplit;
      this.isFeatureSplit = isFeatureSplit;
      this.isRequired = isRequired;
      this.nativeAbis = nativeAbis;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof SplitDescriptor)) {
            return false;
         } else {
            SplitDescriptor descriptor = (SplitDescriptor)other;
            if(!this.id.equals(descriptor.id)) {
               return false;
            } else if(!Objects.equals(this.splitName, descriptor.splitName)) {
               return false;
            } else if(!Objects.equals(this.configForSplit, descriptor.configForSplit)) {
               return false;
            } else if(this.isFeatureSplit != descriptor.isFeatureSplit) {
               return false;
            } else if(this.isRequired != descriptor.isRequired) {
               return false;
            } else {
               // Set equality ignores order, so two sets with the same ABIs in different insertion
               // order are equal.
               return this.nativeAbis.equals(descriptor.nativeAbis);
            }
         }
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      int idHash = this.id.hashCode() * 31;
      int withSplitName = ObjectSupport.mixHash(this.splitName, idHash, 31);
      String config = this.configForSplit;
      // A null config adds 0. It is added without first scaling by 31, unlike the other fields.
      int withConfig = withSplitName + (config == null?0:config.hashCode());
      int featureHash;
      if(this.isFeatureSplit) {
         // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
         featureHash = 1231;
      } else {
         featureHash = 1237;
      }

      int requiredHash;
      if(this.isRequired) {
         requiredHash = 1231;
      } else {
         requiredHash = 1237;
      }

      // The two flags and the ABI set are then folded in with a multiplier of 31.
      return ((withConfig * 31 + featureHash) * 31 + requiredHash) * 31 + this.nativeAbis.hashCode();
   }

   @Override
   public String toString() {
      return new StringBuilder("SplitDescriptor(id=").append(this.id).append(", splitName=").append(this.splitName).append(", configForSplit=").append(this.configForSplit)
            .append(", isFeatureSplit=").append(this.isFeatureSplit).append(", isRequired=").append(this.isRequired).append(", nativeAbis=")
            .append(this.nativeAbis).append(")").toString();
   }
}
