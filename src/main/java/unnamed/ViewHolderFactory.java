package unnamed;

import android.view.View;

/**
 * Function reference that builds a RowViewHolder from a View. The shared FACTORY instance passes
 * arity 1, the class and the constructor signature to rv0.
 */
public final class ViewHolderFactory extends rv0 implements cv0 {
    public static final ViewHolderFactory FACTORY = new ViewHolderFactory(1, RowViewHolder.class, "<init>", "<init>(Landroid/view/View;)V", 0);

    public ViewHolderFactory(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object d(Object obj) {
        // A non-View argument throws ClassCastException.
        return new RowViewHolder((View) obj);
    }
}
