/*
 * Pairs a bitmap with a map of extras and gives the pair value semantics, so equality, hashing and
 * the debug string all depend on both fields.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Map;

public final class BitmapValue {

    public final Bitmap bitmap;
    public final Map extras;

    public BitmapValue(Bitmap bitmap, Map extras) {
        this.bitmap = bitmap;
        this.extras = extras;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BitmapValue)) {
            return false;
        } else {
            BitmapValue that = (BitmapValue) other;
            // The bitmap is compared first, and the extras are only checked when the bitmaps
            // match.
            if (!this.bitmap.equals(that.bitmap)) {
                return false;
            } else {
                return ObjectChecks.areEqual(this.extras, that.extras);
            }
        }
    }

    public int hashCode() {
        // Combines the two hashes with the usual 31 multiplier, so pairs that are equal hash
        // alike.
        return this.bitmap.hashCode() * 31 + this.extras.hashCode();
    }


    public String toString() {
        return "Value(bitmap=" + this.bitmap + ", extras=" + this.extras + ")";
    }
}
