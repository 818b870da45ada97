/*
 * Handles a finished image load by clearing the loading and failed flags and then recording an
 * aspect ratio and a display size, both keyed by source.key(). The two maps are written only when
 * the drawable has a positive intrinsic width and height. Otherwise only the flags change, and any
 * earlier map entries stay as they were.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class ImageSizeLoader implements cv0 {
    public final KeyedStateMap aspectRatios;
    public final ImageSource source;
    public final MutableStateRef isLoading;
    public final MutableStateRef isFailed;
    public final KeyedStateMap displaySizes;

    public ImageSizeLoader(KeyedStateMap aspectRatios, ImageSource source, MutableStateRef isLoading, MutableStateRef isFailed, KeyedStateMap displaySizes) {
        this.aspectRatios = aspectRatios;
        this.source = source;
        this.isLoading = isLoading;
        this.isFailed = isFailed;
        this.displaySizes = displaySizes;
    }

    @Override
    public final Object d(Object obj) {
        ImageResult result = (ImageResult) obj;
        this.isLoading.setValue(Boolean.FALSE);
        this.isFailed.setValue(Boolean.FALSE);
        Drawable a = result.image.drawable;
        int intrinsicWidth = a.getIntrinsicWidth();
        int intrinsicHeight = a.getIntrinsicHeight();
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            // The ratio is width over height clamped to [0.35, 3.0], so a 2000x500 image gives
            // 4.0, which is stored as 3.0.
            this.aspectRatios.put(this.source.key(), Float.valueOf(RangeMath.clamp(((float) intrinsicWidth) / ((float) intrinsicHeight), 0.35f, 3.0f)));
            // half the intrinsic size, scaled down to fit within 750 x 250
            Dimensions size;
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                float halfWidth = intrinsicWidth / 2.0f;
                float halfHeight = intrinsicHeight / 2.0f;
                // For example, 2000x400 halves to 1000x200, and scale = min(1, 0.75, 1.25) = 0.75,
                // giving 750x150. The scale is capped at 1, so small images are never enlarged.
                float scale = Math.min(1.0f, Math.min(750.0f / halfWidth, 250.0f / halfHeight));
                size = new Dimensions(halfWidth * scale, halfHeight * scale);
            } else {
                size = null;
            }
            if (size != null) {
                this.displaySizes.put(this.source.key(), size);
            }
        }
        return ae3.a;
    }
}
