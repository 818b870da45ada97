/*
 * Static helper that sets auto-cancel on a given ObjectAnimator.
 */
package unnamed;

import android.animation.ObjectAnimator;

public abstract class AnimatorUtils {
    public static void applyAutoCancel(ObjectAnimator source, boolean autoCancel) {
        source.setAutoCancel(autoCancel);
    }
}
