/*
 * Reports whether a slide is active, its current fraction and threshold.
 */
package unnamed;

public interface SlideState {

    boolean isActive();

    float getFraction();

    float getThreshold();
}
