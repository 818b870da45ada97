/*
 * State for a loaded typeface: isLoaded is always true, and getValue returns the typeface given to
 * the constructor.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceState implements State {
    public final boolean isLoaded;
    public final Object typeface;

    public TypefaceState(Typeface typeface) {
        this.typeface = typeface;
        this.isLoaded = true;
    }

    @Override
    public final Object getValue() {
        return this.typeface;
    }
}
