/*
 * Describes a list-shaped serial type whose single element slot always holds the same element
 * descriptor. Subclasses supply only the serial name. Equality and hashing combine the element
 * descriptor with that name, so two lists with equal element types but different serial names are
 * not equal.
 */
package unnamed;

public abstract class AbstractListType implements TypeDescriptor {
    
    public final TypeDescriptor elementType;
    
    public AbstractListType(TypeDescriptor elementType) {
        this.elementType = elementType;
    }
    
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AbstractListType)) return false;
        
        AbstractListType otherList = (AbstractListType) other;
        if (!ComposeObjects.areEqual(this.elementType, otherList.elementType)) return false;
        if (!ComposeObjects.areEqual(this.getSerialName(), otherList.getSerialName())) return false;
        
        return true;
    }
    
    @Override
    public final int getElementsCount() {
        // One slot is reported because every list position shares the element type.
        return 1;
    }
    
    @Override
    public final String getElementName(int index) {
        // Names are the decimal index, so index 3 yields "3".
        return String.valueOf(index);
    }
    
    @Override
    public final StoreUtils2 getKind() {
        return StructureKinds.LIST;
    }
    
    @Override
    public final TypeDescriptor getElementDescriptor(int index) {
        // Only negative indices are rejected; any other index, however large, returns elementType.
        if (index < 0) {
            String message = "Illegal index " + index + ", " + this.getSerialName() + " expects only non-negative indices";
            throw new IllegalArgumentException(message.toString());
        }
        return this.elementType;
    }
    
    @Override
    public final int hashCode() {
        // Example: element hash 2 and name hash 5 give 2 * 31 + 5 = 67.
        return (this.elementType.hashCode() * 31) + this.getSerialName().hashCode();
    }
    
    @Override
    public final boolean isNullable() {
        return false;
    }
    
    @Override
    public final String toString() {
        return this.getSerialName() + "(" + this.elementType + ")";
    }
}
