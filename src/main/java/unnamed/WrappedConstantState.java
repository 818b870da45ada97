/*
 * A Drawable.ConstantState that passes theme and configuration queries to the wrapped state. Each
 * newDrawable variant asks the delegate for a drawable, with the given resources and theme where
 * supplied. It places that drawable in a new WrappedDrawable and registers the wrapper's callback
 * on it, so the inner drawable reports invalidation to that callback. The three variants differ
 * only in what they pass to the delegate.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class WrappedConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState delegate;

    public WrappedConstantState(Drawable.ConstantState constantState) {
        this.delegate = constantState;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final boolean canApplyTheme() {
        return this.delegate.canApplyTheme();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final int getChangingConfigurations() {
        return this.delegate.getChangingConfigurations();
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable() {
        // The wrapper starts empty. The inner drawable is assigned first and gets the callback
        // afterwards, which keeps the wrapper and the callback linked to the same drawable.
        WrappedDrawable wrapper = new WrappedDrawable(null);
        Drawable newDrawable = this.delegate.newDrawable();
        wrapper.drawable = newDrawable;
        newDrawable.setCallback(wrapper.callback);
        return wrapper;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources) {
        WrappedDrawable wrapper = new WrappedDrawable(null);
        Drawable newDrawable = this.delegate.newDrawable(resources);
        wrapper.drawable = newDrawable;
        newDrawable.setCallback(wrapper.callback);
        return wrapper;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        WrappedDrawable wrapper = new WrappedDrawable(null);
        Drawable newDrawable = this.delegate.newDrawable(resources, theme);
        wrapper.drawable = newDrawable;
        newDrawable.setCallback(wrapper.callback);
        return wrapper;
    }
}
