/*
 * Span that applies a TextEffect to the TextPaint each time text is drawn. A FillStyle sets the
 * paint to FILL. A StrokeStyle sets STROKE with its width, miter, join and cap, and clears any
 * path effect. Any other effect goes to d.c().
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class TextStrokeSpan extends CharacterStyle implements UpdateAppearance {
    public final TextEffect style;

    public TextStrokeSpan(TextEffect textEffect) {
        this.style = textEffect;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // A null paint leaves nothing changed.
        if (textPaint != null) {
            FillStyle textFillStyle = FillStyle.INSTANCE;
            TextEffect style = this.style;
            Paint.Join join;
            Paint.Cap cap;
            // Only when d91.l(style, FillStyle.INSTANCE) returns true is the style set to FILL;
            // width, join and cap keep their previous values.
            if (d91.l(style, textFillStyle)) {
                ((android.graphics.Paint) textPaint).setStyle(android.graphics.Paint.Style.FILL);
                return;
            }
            if (style instanceof StrokeStyle) {
                StrokeStyle strokeStyle = (StrokeStyle) style;
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeStyle.width);
                textPaint.setStrokeMiter(strokeStyle.miter);
                // Join codes 0, 1 and 2 map to MITER, ROUND and BEVEL; any other code, such as 5,
                // falls back to MITER.
                switch (strokeStyle.join) {
                    case 0: {
                        join = Paint.Join.MITER;
                        break;
                    }
                    case 1: {
                        join = Paint.Join.ROUND;
                        break;
                    }
                    case 2: {
                        join = Paint.Join.BEVEL;
                        break;
                    }
                    default: {
                        join = Paint.Join.MITER;
                    }
                }

                textPaint.setStrokeJoin(join);
                // Cap codes 0, 1 and 2 map to BUTT, ROUND and SQUARE; any other code falls back to
                // BUTT.
                switch (strokeStyle.cap) {
                    case 0: {
                        cap = Paint.Cap.BUTT;
                        break;
                    }
                    case 1: {
                        cap = Paint.Cap.ROUND;
                        break;
                    }
                    case 2: {
                        cap = Paint.Cap.SQUARE;
                        break;
                    }
                    default: {
                        cap = Paint.Cap.BUTT;
                    }
                }

                textPaint.setStrokeCap(cap);
                // Removes any path effect on the paint, such as a dash pattern.
                textPaint.setPathEffect(null);
                return;
            }
            d.c();
        }
    }
}
