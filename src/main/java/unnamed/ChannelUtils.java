package unnamed;

import java.util.List;

/** The launcher channel's shared state and the lookup of its row in the TV provider. */
public final class ChannelUtils {
    /** The generation of the latest channel run; runs compare and commit under its lock. */
    public static final State state = new State();

    private ChannelUtils() {}

    public static final class State {
        public final Object lock = new Object();
        public long generation;
    }

    /** The id of this package's recommendations channel among the provider's rows; null if none. */
    public static Long findChannelId(List<ChannelRow> rows, String ownPackage) {
        for (ChannelRow row : rows) {
            if (row.packageName.equals(ownPackage) && row.internalProviderId.equals("greenline_recommendations")) {
                return row.id;
            }
        }
        return null;
    }
}
