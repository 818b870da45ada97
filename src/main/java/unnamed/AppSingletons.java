package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** Process-wide values that OpenStoreApplication sets up. */
public final class AppSingletons {
    public static final MutableStateFlow<Object> state = StateFlowKt.MutableStateFlow(null);
    public static volatile AppTracker tracker;

    private AppSingletons() {}
}
