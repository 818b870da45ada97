/*
 * Records a reflective call as its receiver, its Method and an unmodifiable view of the argument
 * list. toString prints ProxyHandler's class name, the method name and the arguments, for example
 * "unnamed.ProxyHandler.run() [a, b]".
 */
package unnamed;

import j$.util.DesugarCollections;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MethodCall {
  public final Object receiver;
  public final Method method;
  public final List arguments;

  public MethodCall(Object receiver, Method method, ArrayList list) {
    this.receiver = receiver;
    this.method = method;
    this.arguments = DesugarCollections.unmodifiableList(list);
  }

  @Override
  public final String toString() {
    return String.format("%s.%s() %s", ProxyHandler.class.getName(), method.getName(), arguments);
  }
}
