package unnamed;

public final class DismissAction implements Releasable {
    public final byte mode;
    public final int requestId;
    public final DismissHost host;

    public DismissAction(int requestId, DismissHost host, byte mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.host = host;
    }

    @Override
    public final Object release() {
        int i = this.mode;
        ae3 unit = ae3.a;
        DismissHost host = this.host;
        int id = this.requestId;
        // Mode 0 only sends on firstSignal. Any other mode marks the host finished, calls
        // onFinished, then sends on secondSignal, in that order.
        switch (i) {
            case 0:
                // A requestId that no longer equals host.currentId does nothing in either mode.
                if (id == host.currentId) {
                    host.firstSignal.send(Boolean.TRUE);
                }
                return unit;
            default:
                if (id == host.currentId) {
                    host.finished = true;
                    host.onFinished();
                    host.secondSignal.send(Boolean.TRUE);
                }
                return unit;
        }
    }
}
