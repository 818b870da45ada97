/*
 * Wraps a Spannable, forwarding every read to it, and before the first setSpan or removeSpan may
 * swap the wrapped object for a SpannableString copy so that span changes land on the copy.
 * Whether a copy is needed is decided by a check object chosen by API level, 28 and up or older.
 * isCopied makes that decision run once only.
 */
package unnamed;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;

import j$.util.stream.IntStream$Wrapper;

import java.util.stream.IntStream;

public final class CopyOnWriteSpannable implements Spannable
{
    /**
     * Set after the first mutation whether or not a copy was made, so the check is never repeated.
     */
    public boolean isCopied = false;
    public Spannable mData;

    public CopyOnWriteSpannable(Spannable mData) {
        this.mData = mData;
    }

    public final void copyIfNeeded() {
        if (!isCopied) {
            // Each API range has its own check, and both replace mData the same way when the check
            // says so.
            if (Build.VERSION.SDK_INT >= 28) {
                if (new Api28Check((byte) 13).needsCopy(this.mData)) {
                    // SpannableString copies the text and the spans, so later setSpan and
                    // removeSpan calls no longer touch the original object.
                    this.mData = new SpannableString(this.mData);
                }
            } else if (new PreApi28Check((byte) 13).needsCopy(this.mData)) {
                this.mData = new SpannableString(this.mData);
            }

            isCopied = true;
        }
    }

    @Override
    public final char charAt(int i) {
        return this.mData.charAt(i);
    }

    /**
     * Streams are built over mData by StreamBridge; chars and codePoints convert these into
     * java.util.stream types.
     */
    public final j$.util.stream.IntStream charStreamCompat()
    {
        return StreamBridge.charsOf(this.mData);
    }

    public final j$.util.stream.IntStream codePointStreamCompat() {
        return StreamBridge.codePointsOf(this.mData);
    }

    @Override
    public IntStream chars() {
        return IntStream$Wrapper.convert(charStreamCompat());
    }

    @Override
    public IntStream codePoints() {
        return IntStream$Wrapper.convert(codePointStreamCompat());
    }

    @Override
    public final int getSpanEnd(Object obj) {
        return this.mData.getSpanEnd(obj);
    }

    @Override
    public final int getSpanFlags(Object obj) {
        return this.mData.getSpanFlags(obj);
    }

    @Override
    public final int getSpanStart(Object obj) {
        return this.mData.getSpanStart(obj);
    }

    @Override
    public final Object[] getSpans(int i, int i2, Class cls) {
        return this.mData.getSpans(i, i2, cls);
    }

    @Override
    public final int length() {
        return this.mData.length();
    }

    @Override
    public final int nextSpanTransition(int i, int i2, Class cls) {
        return this.mData.nextSpanTransition(i, i2, cls);
    }

    @Override
    public final void removeSpan(Object obj) {
        // The copy has to happen before the mutation, or the span change would go to the original
        // object.
        copyIfNeeded();
        this.mData.removeSpan(obj);
    }

    @Override
    public final void setSpan(Object obj, int i, int i2, int i3) {
        copyIfNeeded();
        this.mData.setSpan(obj, i, i2, i3);
    }

    @Override
    public final CharSequence subSequence(int i, int i2) {
        return this.mData.subSequence(i, i2);
    }

    @Override
    public final String toString() {
        return this.mData.toString();
    }

    /**
     * mData stays null here, so it must be assigned before any other method is used.
     */
    public CopyOnWriteSpannable() {
    }
}
