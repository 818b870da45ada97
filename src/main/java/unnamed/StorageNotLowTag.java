/*
 * Holds one logging tag, which LogFactory.tagFor computes once when the class is loaded.
 */
package unnamed;

public abstract class StorageNotLowTag {

   public static final String TAG;


   static {
      String tag = LogFactory.tagFor("StorageNotLowTracker");
      TAG = tag;
   }
}
