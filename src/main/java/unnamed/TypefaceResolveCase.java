/*
 * Resolves a Typeface from a font request. It unpacks the loader state, weight, scale and style
 * arguments and asks the state's DefaultFontLoader to load the font. The result's typeface is
 * returned cast to Android's Typeface.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * Kind 0 of ComposeContentLambda, moved out unchanged: Compose's typeface resolution (a copy of
 * the library's font loader), which the real library does. Not built.
 */
final class TypefaceResolveCase {
  static Object invoke(Object value, Object p1, Object p2, Object p3, Object p4) {
    switch (0) {
      case 0:
        {
          TypefaceLoaderState state = (TypefaceLoaderState) value;
          FontRequest request = (FontRequest) p1;
          FontWeight weight = (FontWeight) p2;
          FontScale scale = (FontScale) p3;
          FontStyleSpec styleSpec = (FontStyleSpec) p4;
          FontLoader loader = state.loader;
          int scaleValue = scale.value;
          int styleValue = styleSpec.value;
          // The loader must be a DefaultFontLoader or the cast throws. Scale and style are passed
          // in as their int values.
          TypefaceState typefaceState = ((DefaultFontLoader) loader).load(request, weight, scaleValue, styleValue);
          Typeface typeface;
          if (!(typefaceState instanceof TypefaceState)) {
            // Results that may still change are tracked in the state's cache chain.
            Object cached = (state.cache = new FontCacheEntry(typefaceState, state.cache)).value;
            typeface = (Typeface) cached;
          } else {
            Object it = typefaceState.typeface;
            typeface = (Typeface) it;
          }
          return typeface;
        }
    }
  }
}
