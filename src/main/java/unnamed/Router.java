/*
 * Navigator with parent and root access plus route registration and replacement.
 */
package unnamed;

public interface Router extends Navigator {
    RouteNode getParent();

    Router getRoot();

    void addRoute(String path, Handler1 handler);

    void replaceAll(Handler1[] routes, Handler1 newRoute);
}
