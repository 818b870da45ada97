/*
 * Hosts composed dialog content inside a Window. Content draws whatever block content currently
 * holds. Layout centres the single child inside the padding and measures it against the size the
 * window offers. When the window wraps its height and the child needs more room, the window is
 * switched to full size. matchWidth and matchHeight turn off parts of that adjustment and of the
 * inset handling.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public final class DialogWrapperView extends AbstractWrapperView implements ComposeViewHost
{
    public final Window window;

    public final ProgressState content;

    public boolean dismissOnClickOutside;

    public boolean matchWidth;

    public boolean matchHeight;

    public boolean shouldCreateComposition;

    public DialogWrapperView(Context context, Window window) {
        super(context);
        this.window = window;
        // Content reads this state each time it composes, so changing its value changes what the
        // dialog shows.
        this.content = StoreUiHelpers.createState(DefaultOptions.DEFAULT_OPTIONS);

        int i = InsetsCompatSupport.STATE;
        ViewTreeOwners.setOwners(this, this);

        AttachListener listener = new AttachListener(this, (byte) 1);
        ViewUtils.addListener(this, listener);
    }

    @Override
    public final void Content(int i, GroupComposer composer) {
        composer.startRestartGroup(1735448596);

        // Bit 4 means this view changed and bit 2 means unchanged. Example: with i of 0 and an
        // unchanged view, i2 is 2, the second argument is false, and the composer may skip the
        // block.
        int i2 = (composer.changed(this) ? 4 : 2) | i;

        if (composer.shouldExecute(i2 & 1, (i2 & 3) != 2)) {
            ContentBlock content2 = (ContentBlock) this.content.getValue();
            content2.invoke(composer, 0);
        } else {
            composer.skipToGroupEnd();
        }

        Key scopeUpdateScope = composer.endRestartGroup();
        if (scopeUpdateScope != null) {
            // Recomposition of this scope calls Content again with the same i.
            scopeUpdateScope.block = new ContentUpdater(this, i, (byte) 5);
        }
    }

    @Override
    public final InsetsValue onApplyWindowInsets(View view, InsetsValue windowInsets) {

        // Without matchHeight, the insets shrink by the gaps between the child and this view's
        // edges. Example: a child at left 20 and 400 wide in a 440-wide view gives left 20 and
        // right 20. Negative gaps are clamped to 0.
        if (!this.matchHeight) {
            View view2 = getChildAt(0);
            if (view2 == null) {
                return windowInsets;
            }

            int i = view2.getLeft();
            int left = Math.max(0, i);

            i = view2.getTop();
            int top = Math.max(0, i);

            int width = getWidth();
            i = width - view2.getRight();
            int right = Math.max(0, i);

            i = getHeight();
            i -= view2.getBottom();
            int bottom = Math.max(0, i);

            // When all four gaps are zero the insets are returned unchanged.
            boolean checkNotZero = (left | top | right | bottom) == 0;
            if (!checkNotZero) {
                windowInsets = windowInsets.impl.inset(left, top, right, bottom);
            }

        }

        return windowInsets;
    }

    @Override
    public final void internalOnLayout(boolean z, int i, int i2, int i3, int i4) {
        View view = getChildAt(0);

        if (view == null) {
            return;
        }

        // paddingRight and paddingBottom become the total horizontal and vertical padding.
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight() + paddingLeft;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom() + paddingTop;

        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();

        int paddingLeft2 = getPaddingLeft();
        // Centres the child: left = paddingLeft + (width - childWidth - horizontalPadding) / 2.
        // Example: width 1080, child 800, padding 16 + 16 gives (1080 - 800 - 32) / 2 + 16 = 140.
        // An odd leftover pixel goes to the right or bottom side.
        int i7 = i3 - i;
        i7 -= measuredWidth;
        i7 -= paddingRight;
        i7 /= 2;
        i7 += paddingLeft2;

        int paddingTop2 = getPaddingTop();
        int  i6 = i4 - i2;
        i6 -= measuredHeight;
        i6 -= paddingBottom;
        i6 /= 2;
        i6 += paddingTop2;

        int i8 = measuredWidth + i7;
        int i9 = measuredHeight + i6;

        view.layout(i7, i6, i8, i9);
    }

    @Override
    public final void internalOnMeasure(int i, int i2) {
        View child = getChildAt(0);
        if (child == null)
        {
            super.internalOnMeasure(i, i2);
            return;
        }

        int i3 = MeasureSpec.getSize(i);
        int size = MeasureSpec.getSize(i2);
        int mode = MeasureSpec.getMode(i2);
        Window window = this.window;

        // One extra pixel lets a child that needs more height measure one pixel past the limit, so
        // the overflow check after measuring can see it.
        if (mode == MeasureSpec.AT_MOST &&
                !matchWidth && !matchHeight &&
                window.getAttributes().height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            size++;
        }

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight() + paddingLeft;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom() + paddingTop;

        int i1 = i3 - paddingRight;
        if (i1 < 0) {
            i1 = 0;
        }

        int maxWidth = i1;

        int newHeight = size - paddingBottom;
        if (newHeight < 0) {
            newHeight = 0;
        }

        int maxHeight = newHeight;
        i1 = MeasureSpec.getMode(i);

        int spec = i;
        // Mode 0 is UNSPECIFIED and passes through; EXACTLY and AT_MOST both become AT_MOST of the
        // space minus padding, so the child may be smaller than the view.
        if (i1 != 0)
            spec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

        i = i2;
        if (mode != 0)
            i = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);


        child.measure(spec, i);

        // EXACTLY keeps the spec size, AT_MOST takes child plus padding capped at the spec, and
        // UNSPECIFIED takes child plus padding. Height is read again from i2, so the extra pixel
        // never reaches this view's own size.
        i = i3;
        size = MeasureSpec.getSize(i2);
        switch (i1) {
            default:
                i = child.getMeasuredWidth() + paddingRight;
                break;
            case MeasureSpec.AT_MOST:
                i = Math.min(i, child.getMeasuredWidth() + paddingRight);
                break;
            case 1073741824:
                break;
        }

        switch (mode)
        {
            default:
                size = child.getMeasuredHeight() + paddingBottom;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(size, child.getMeasuredHeight() + paddingBottom);
                break;
            case 1073741824:
                break;
        }

        setMeasuredDimension(i, size);

        // When the child plus padding is taller than the offered height and the window wraps its
        // height, the window draws system bar backgrounds and, unless matchWidth, is set to -1 by
        // -1 (MATCH_PARENT in both directions).
        if (!matchHeight &&
                child.getMeasuredHeight() + paddingBottom > MeasureSpec.getSize(i2) &&
                window.getAttributes().height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (!matchWidth) {
                window.setLayout(-1, -1);
            }
        }
    }

    @Override
    public final boolean getShouldCreateCompositionOnAttachedToWindow() {
        return this.shouldCreateComposition;
    }
}
