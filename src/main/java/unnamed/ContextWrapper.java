/*
 * Wraps a State as both a router and a navigator. getRoot returns the wrapped state, while
 * navigate, addRoute and replaceAll pass this wrapper to static helpers in ComposeNodeUpdater.
 */
package unnamed;

public final class ContextWrapper implements Router, Navigator {
    public final State delegate;

    public ContextWrapper(State state) {
        this.delegate = state;
    }

    @Override // unnamed.Router
    public final State getRoot() {
        return this.delegate;
    }

    @Override // unnamed.Router, unnamed.Navigator
    public final void navigate(String str) {
        ComposeNodeUpdater.navigate(this, str);
    }

    @Override // unnamed.Router
    public final void addRoute(String str, Function1 function1) {
        ComposeNodeUpdater.addRoute(this, str, function1);
    }

    @Override // unnamed.Router
    public final void replaceAll(Function1[] functions, Function1 function1) {
        ComposeNodeUpdater.replaceAll(this, functions, function1);
    }

    @Override // unnamed.Router
    public final Router getParent() {
        // Each call builds a fresh wrapper around a new State, so the parent is neither cached nor
        // shares this wrapper's delegate.
        return new ContextWrapper(new State((byte) 1));
    }
}
