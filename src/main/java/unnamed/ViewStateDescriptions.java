/*
 * Returns a view's state description through View.getStateDescription, which exists only from API
 * level 30.
 */
package unnamed;

import android.view.View;

public abstract class ViewStateDescriptions {
    public static CharSequence stateDescriptionOf(View view) {
        return view.getStateDescription();
    }
}
