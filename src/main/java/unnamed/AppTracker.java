package unnamed;

import android.app.Application;

/** The process's application, kept from its first onCreate. */
public final class AppTracker {
    public final Application application;

    public AppTracker(Application application) {
        this.application = application;
    }
}
