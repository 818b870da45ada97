/*
 * Shared property reference that reads and writes the offsetMinutesOfHour field of a
 * UtcOffsetFields object.
 */
package unnamed;

public final class OffsetMinutesOfHourReference extends PropertyReferenceBase {

   public static final OffsetMinutesOfHourReference INSTANCE = new OffsetMinutesOfHourReference(UtcOffsetFields.class, "offsetMinutesOfHour", "getOffsetMinutesOfHour()Ljava/lang/Integer;", 0);


   @Override
   public Object get(Object receiver) {
      return ((UtcOffsetFields)receiver).offsetMinutesOfHour;
   }

   /**
    * The value is cast to Integer, so null is stored as is and any other type throws
    * ClassCastException.
    */
   @Override
   public void set(Object receiver, Object value) {
      ((UtcOffsetFields)receiver).offsetMinutesOfHour = (Integer)value;
   }

   public OffsetMinutesOfHourReference(Class owner, String propertyName, String signature, int flags) {
      super(owner, propertyName, signature, flags);
   }
}
