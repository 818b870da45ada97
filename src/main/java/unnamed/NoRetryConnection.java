/*
 * Connection plan for a connection that already exists. It reports isNoRetry as true and returns
 * that connection from address. retry, cancel, connect and getConnection all throw
 * IllegalStateException, so only address and isNoRetry can be used.
 */
package unnamed;

public final class NoRetryConnection implements ConnectionPlan {
    
    public final PooledConnection address;
    
    public NoRetryConnection(PooledConnection address) {
        this.address = address;
    }
    
    @Override
    public final ConnectionPlan retry() {
        throw new IllegalStateException("unexpected retry");
    }
    
    @Override
    public final PooledConnection address() {
        return this.address;
    }
    
    @Override
    public final boolean isNoRetry() {
        return true;
    }
    
    @Override
    public final void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }
    
    @Override
    public final ConnectResult connect() {
        throw new IllegalStateException("already connected");
    }
    
    @Override
    public final ConnectResult getConnection() {
        throw new IllegalStateException("already connected");
    }
}
