/*
 * Concrete list descriptor with the serial name "kotlin.collections.ArrayList"; all other behavior
 * is inherited.
 */
package unnamed;

public final class ArrayListType extends AbstractListType {
    
    public ArrayListType(TypeDescriptor elementType) {
        super(elementType);
    }
    
    @Override
    public final String getSerialName() {
        return "kotlin.collections.ArrayList";
    }
}
