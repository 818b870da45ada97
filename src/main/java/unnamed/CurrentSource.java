/*
 * Single-method contract for anything that can report a current value as a plain Object.
 */
package unnamed;

public interface CurrentSource {
	Object getCurrent();
}
