/*
 * Builds a platform color filter from a packed color and a blend-mode code, using the blend-mode
 * API on SDK 29 and later and a Porter-Duff filter before that. Equality, hashing and the string
 * form use only the color and the mode code, never the filter object that was built.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

public final class BlendModeFilter {
    public final ColorFilter colorFilter;
    public final long color;
    public final int blendMode;

    /**
     * The color arrives as a packed long and is converted to an ARGB int with Dispatcher.toArgb
     * before it reaches either filter constructor.
     */
    public BlendModeFilter(int blendMode, long color) {
        ColorFilter colorFilter;
        if (Build.VERSION.SDK_INT >= 29) {
            // On this path, prepare is called before create.
            BlendFilterApi29.prepare();
            colorFilter = BlendFilterApi29.create(Dispatcher.toArgb(color), BlendModeMapper.toBlendMode(blendMode));
        } else {
            colorFilter = new PorterDuffColorFilter(Dispatcher.toArgb(color), BlendModeMapper.toPorterDuffMode(blendMode));
        }

        this.colorFilter = colorFilter;
        this.color = color;
        this.blendMode = blendMode;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BlendModeFilter)) {
            return false;
        } else {
            BlendModeFilter that = (BlendModeFilter) other;
            BlendModeFilter thisColorFilter = this;
            long otherColor = that.color;
            int seed = ColorValues.hashSeed;
            // Colors are compared through ColorMath.equalsColor rather than with a raw ==.
            if (!ColorMath.equalsColor(thisColorFilter.color, otherColor)) {
                return false;
            } else {
                return this.blendMode == that.blendMode;
            }
        }
    }

    public int hashCode() {
        int seed = ColorValues.hashSeed;
        // The color hash times 31 plus the mode code, which covers the same two fields that equals
        // checks.
        return ColorFormat.hashLong(this.color) * 31 + this.blendMode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("BlendModeColorFilter(color=");
        // appendLongValue writes the color and then the separator it is given, so the mode name
        // follows directly.
        ColorFormat.appendLongValue(this.color, sb, ", blendMode=");
        sb.append(Dispatcher.blendModeName(this.blendMode));
        sb.append(')');
        return sb.toString();
    }
}
