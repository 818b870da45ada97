/*
 * Reports width, height, scale, font scale and a text style, and measures text within a maximum
 * width.
 */
package unnamed;

public interface LayoutProvider {
    int width();

    float scale();

    int height();

    float fontScale();

    mx textStyle();

    Object measureText(int maxWidth, MeasureOptions options);
}
