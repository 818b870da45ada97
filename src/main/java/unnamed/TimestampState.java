/*
 * Node holding a long timestamp that calls dispatcher with a new Timestamp whenever setValue gets
 * a value Timestamp.isEqual treats as different; it is always enabled and ignores attach.
 */
package unnamed;

public final class TimestampState extends KeyInputNode implements Observer {
    public Handler1 dispatcher;
    public long value;

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void setValue(long newValue) {
        if (!Timestamp.isEqual(value, newValue)) {
            // dispatcher runs before value is updated, so if it throws, the old value stays and
            // the next identical call notifies again.
            dispatcher.invoke(new Timestamp(newValue));
            value = newValue;
        }
    }

    @Override
    public final void attach(Collector2 collector) {
    }
}
