/*
 * Declares a density and a font scale, plus conversions among dp, px and sp, several of which work
 * on packed long values.
 */
package unnamed;

public interface Density {
  float getDensity();
  float getFontScale();
  long toDpSize(float value);
  float toDp(int value);
  float toDpFromSize(long value);
  long toDpFromPx(long value);
  float toPx(float value);
  long toPxSize(long value);
  int roundToPx(float value);
  float toSp(float value);
  float toSpFromPx(long value);
}
