/*
 * Immutable bundle of image request defaults: four work dispatchers, a transition factory, a size
 * precision, a bitmap config and three cache policies. equals and hashCode let instances act as
 * values, and copy rebuilds one while resetting each cache policy whose keep bit is clear.
 */
package unnamed;

import android.graphics.Bitmap;

public final class RequestOptions {
    public final WorkDispatcher fetchDispatcher;
    public final WorkDispatcher decodeDispatcher;
    public final WorkDispatcher transformDispatcher;
    public final WorkDispatcher interceptorDispatcher;
    public final TransitionFactory transitionFactory;
    public final SizePrecision precision;
    public final Bitmap.Config bitmapConfig;
    public final CacheMode memoryCachePolicy;
    public final CacheMode diskCachePolicy;
    public final CacheMode networkCachePolicy;

    /**
     * Parameters a to j map in order onto the ten fields, from fetchDispatcher to
     * networkCachePolicy.
     */
    public RequestOptions(WorkDispatcher a, WorkDispatcher b, WorkDispatcher c, WorkDispatcher d, TransitionFactory e, SizePrecision f, Bitmap.Config g, CacheMode h, CacheMode i, CacheMode j) {
        this.fetchDispatcher = a;
        this.decodeDispatcher = b;
        this.transformDispatcher = c;
        this.interceptorDispatcher = d;
        this.transitionFactory = e;
        this.precision = f;
        this.bitmapConfig = g;
        this.memoryCachePolicy = h;
        this.diskCachePolicy = i;
        this.networkCachePolicy = j;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RequestOptions)) return false;
        RequestOptions divider = (RequestOptions)other;
        // The dispatchers and the transition factory are compared with ComposeObjects.equal; the
        // precision, the bitmap config and the cache policies are compared with ==.
        return ComposeObjects.equal(this.fetchDispatcher, divider.fetchDispatcher) && ComposeObjects.equal(this.decodeDispatcher, divider.decodeDispatcher) && ComposeObjects.equal(this.transformDispatcher, divider.transformDispatcher) && ComposeObjects.equal(this.interceptorDispatcher, divider.interceptorDispatcher) && ComposeObjects.equal(this.transitionFactory, divider.transitionFactory) && this.precision == divider.precision && this.bitmapConfig == divider.bitmapConfig && this.memoryCachePolicy == divider.memoryCachePolicy && this.diskCachePolicy == divider.diskCachePolicy && this.networkCachePolicy == divider.networkCachePolicy;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on each field directly, so every field except transitionFactory must be
        // non-null when an instance is hashed.
        int result = this.fetchDispatcher.hashCode();
        result = result * 31 + this.decodeDispatcher.hashCode();
        result = result * 31 + this.transformDispatcher.hashCode();
        result = result * 31 + this.interceptorDispatcher.hashCode();
        // Hashes the class object rather than the field, so this term is the same for every
        // instance, and equal objects still hash equal.
        result = result * 31 + TransitionFactory.class.hashCode();
        result = result * 31 + this.precision.hashCode();
        result = result * 31 + this.bitmapConfig.hashCode();
        // 1231 and 1237 are Boolean.hashCode(true) and Boolean.hashCode(false), added here as
        // fixed terms.
        result = result * 31 + 1231;
        result = result * 31 + 1237;
        // 923521 is 31^4
        result = result * 923521 + (memoryCachePolicy.hashCode());
        result = result * 31 + (diskCachePolicy.hashCode());
        result = result * 31 + (networkCachePolicy.hashCode());
        return result;
    }

    public static RequestOptions copy(RequestOptions comment, int maxFlingVelocity) {
        WorkDispatcher fetchDispatcher = comment.fetchDispatcher;
        WorkDispatcher decodeDispatcher = comment.decodeDispatcher;
        WorkDispatcher transformDispatcher = comment.transformDispatcher;
        WorkDispatcher interceptorDispatcher = comment.interceptorDispatcher;
        TransitionFactory transitionFactory = comment.transitionFactory;
        SizePrecision precision = comment.precision;
        Bitmap.Config bitmapConfig = comment.bitmapConfig;
        // Bits 4096, 8192 and 16384 of the second argument keep the memory, disk and network
        // policy; a clear bit resets that policy to ENABLED. For example, 4096 keeps only the
        // memory policy and sets disk and network to ENABLED.
        CacheMode memoryCachePolicy = ((long)maxFlingVelocity & (long)4096) != 0 ? comment.memoryCachePolicy : CacheMode.ENABLED;
        CacheMode diskCachePolicy = ((long)maxFlingVelocity & (long)8192) != 0 ? comment.diskCachePolicy : CacheMode.ENABLED;
        CacheMode networkCachePolicy = ((long)maxFlingVelocity & (long)16384) != 0 ? comment.networkCachePolicy : CacheMode.ENABLED;
        return new RequestOptions(fetchDispatcher, decodeDispatcher, transformDispatcher, interceptorDispatcher, transitionFactory, precision, bitmapConfig, memoryCachePolicy, diskCachePolicy, networkCachePolicy);
    }

}
