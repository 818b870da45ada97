/*
 * A final BaseException subtype whose constructors take a message, a message and a cause, or only
 * a cause.
 */
package unnamed;

public final class ResourceException
    extends BaseException {
  public ResourceException(String message) {
    super(message);
  }
  public ResourceException(String message, Throwable cause) {
    super(message, cause);
  }
  public ResourceException(Throwable cause) {
    super(cause);
  }
}
