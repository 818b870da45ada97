/*
 * Line-height span that forces each line to the ceiling of lineHeight, splitting that height
 * between descent and ascent in the font's own proportions.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class LineHeightSpanImpl implements LineHeightSpan {
    public final float lineHeight;
    
    public LineHeightSpanImpl(float lineHeight) {
        this.lineHeight = lineHeight;
    }
    
    @Override
    public final void chooseHeight(CharSequence text, int options, int library, int actual, int startOffset, Paint.FontMetricsInt margin) {
        int desiredHeight = margin.descent - margin.ascent;
        // Zero or inverted metrics are left untouched, which also avoids dividing by zero.
        if (desiredHeight <= 0) {
            return;
        }
        int fontHeightPx = (int) (float) Math.ceil(lineHeight);
        // Scale the descent proportionally and give the rest of the height to the ascent
        float scale = (float) fontHeightPx * 1.0f / desiredHeight;
        // Example: ascent -8, descent 2 and lineHeight 15 give a desired height of 10 and a scale
        // of 1.5, so descent becomes 3 and ascent -12, for a total of 15.
        int top = (int) Math.ceil((double) margin.descent * scale);
        margin.descent = top;
        margin.ascent = top - fontHeightPx;
    }
}
