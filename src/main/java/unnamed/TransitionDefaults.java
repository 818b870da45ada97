/*
 * A shared DefaultTransition constant built with byte 12, which is implicitly public, static and
 * final.
 */
package unnamed;

public interface TransitionDefaults {
  DefaultTransition DEFAULT = new DefaultTransition((byte) 12);
}
