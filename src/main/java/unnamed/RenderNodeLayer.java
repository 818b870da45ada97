/*
 * Wraps an Android RenderNode as a drawing layer. Property setters forward straight to the node,
 * while the bounds are mirrored in left/top/right/bottom fields so width, height and offsets are
 * read without querying the node. Recording goes through w(), which points a shared canvas wrapper
 * at the node's display-list canvas while the draw block runs. r() then draws the recorded node
 * into a display-list canvas. updateLayerState recomputes the node's layer type and overlapping
 * flag whenever the forced-layer flag, the compositing strategy or the layer paint changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Build;
import android.view.DisplayListCanvas;
import android.view.RenderNode;

public final class RenderNodeLayer implements zd0 {
    /**
     * Static, so the write-back pass in the constructor runs for the first layer created; the
     * constructor clears it afterwards, and later instances skip the pass.
     */
    public static boolean defaultsPending = true;
    /**
     * Created lazily by k() and c(); until then the layer paint given to the node is null.
     */
    public l8 layerPaint;
    public int left;
    public final RenderNode renderNode;
    public int top;
    public int right;
    public int bottom;
    public byte compositingStrategy;
    /**
     * Cached copy of the clip-to-bounds flag, because D() reads this field rather than the node.
     */
    public boolean clipToBounds;
    public boolean hasCompositingLayer;

    public RenderNodeLayer(s5 bundle) {
        this.renderNode = RenderNode.create("Compose", bundle);
        this.hasCompositingLayer = false;
        if (defaultsPending) {
            // One-time pass that writes every property back with its current value
            this.renderNode.setScaleX(this.renderNode.getScaleX());
            this.renderNode.setScaleY(this.renderNode.getScaleY());
            this.renderNode.setTranslationX(this.renderNode.getTranslationX());
            this.renderNode.setTranslationY(this.renderNode.getTranslationY());
            this.renderNode.setElevation(this.renderNode.getElevation());
            this.renderNode.setRotation(this.renderNode.getRotation());
            this.renderNode.setRotationX(this.renderNode.getRotationX());
            this.renderNode.setRotationY(this.renderNode.getRotationY());
            this.renderNode.setCameraDistance(this.renderNode.getCameraDistance());
            this.renderNode.setPivotX(this.renderNode.getPivotX());
            this.renderNode.setPivotY(this.renderNode.getPivotY());
            this.renderNode.setClipToOutline(this.renderNode.getClipToOutline());
            this.renderNode.setClipToBounds(false);
            this.renderNode.setAlpha(this.renderNode.getAlpha());
            this.renderNode.isValid();
            this.renderNode.setLeftTopRightBottom(0, 0, 0, 0);
            this.renderNode.offsetLeftAndRight(0);
            this.renderNode.offsetTopAndBottom(0);
            int sdkInt = Build.VERSION.SDK_INT;
            // The ef2 calls run only from API 28 up; F() and J() use the same guard.
            if (sdkInt >= 28) {
                ef2.c(this.renderNode, ef2.a(this.renderNode));
                ef2.d(this.renderNode, ef2.b(this.renderNode));
            }
            // API 24 and above go through cf2 and older releases through af2; d() makes the same
            // choice.
            if (sdkInt >= 24) {
                cf2.a(this.renderNode);
            } else {
                af2.a(this.renderNode);
            }
            this.renderNode.setLayerType(0);
            this.renderNode.setHasOverlappingRendering(this.renderNode.hasOverlappingRendering());
            defaultsPending = false;
        }
        // The value 3 keeps updateLayerState from requesting a layer until c() or A() changes it.
        this.compositingStrategy = 3;
    }

    @Override
    public final float a() {
        return this.renderNode.getAlpha();
    }
    @Override
    public final void y(float f) {
        this.renderNode.setElevation(f);
    }
    @Override
    public final void h(float f) {
        this.renderNode.setAlpha(f);
    }
    @Override
    public final void e(float f) {
        this.renderNode.setScaleY(f);
    }
    @Override
    public final void l(float f) {
        this.renderNode.setScaleX(f);
    }
    @Override
    public final void b(float f) {
        this.renderNode.setRotation(f);
    }
    @Override
    public final void m() {
        this.renderNode.setTranslationX(0f);
    }
    @Override
    public final void i() {
        this.renderNode.setTranslationY(0f);
    }
    @Override
    public final void g() {
        this.renderNode.setRotationX(0f);
    }
    @Override
    public final void j() {
        this.renderNode.setRotationY(0f);
    }
    @Override
    public final void x(float f) {
        this.renderNode.setPivotY(f);
    }
    @Override
    public final void t(float f) {
        this.renderNode.setPivotX(f);
    }
    @Override
    public final void n(float f) {
        // The value is negated before reaching the node, so passing 8 sets -8.
        this.renderNode.setCameraDistance(-f);
    }
    @Override
    public final boolean v(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // The cached fields are written before the node call, so they hold the new bounds whatever
        // the node returns.
        return this.renderNode.setLeftTopRightBottom(left, top, right, bottom);
    }
    @Override
    public final int s() {
        return this.left;
    }
    @Override
    public final int E() {
        return this.top;
    }
    @Override
    public final int G() {
        return this.right;
    }
    @Override
    public final int p() {
        return this.bottom;
    }
    @Override
    public final int getWidth() {
        return this.right - this.left;
    }
    @Override
    public final int getHeight() {
        return this.bottom - this.top;
    }
    @Override
    public final void o(int i) {
        // Both edges move together, so the width stays the same; left 10 and right 50 shifted by 5
        // become 15 and 55.
        this.left += i;
        this.right += i;
        this.renderNode.offsetLeftAndRight(i);
    }
    @Override
    public final void z(int i) {
        this.top += i;
        this.bottom += i;
        this.renderNode.offsetTopAndBottom(i);
    }
    @Override
    public final boolean C() {
        // Sets overlapping rendering to true whatever the current layer state, and returns the
        // node's result.
        return this.renderNode.setHasOverlappingRendering(true);
    }
    @Override
    public final boolean D() {
        return this.clipToBounds;
    }
    @Override
    public final boolean H() {
        return this.renderNode.getClipToOutline();
    }
    @Override
    public final void k() {
        l8 paint = this.layerPaint;
        if (paint == null) {
            paint = kp.f();
            this.layerPaint = paint;
        }
        // The paint's f property is set to null, then the layer state is reapplied, which pushes
        // this paint to the node when a layer is used.
        paint.f(null);
        this.updateLayerState();
    }
    public final void updateLayerState() {
        // An offscreen layer is needed when forced or when the strategy is not the default one
        boolean useLayer = this.hasCompositingLayer || this.compositingStrategy != 3;
        if (useLayer) {
            // Passes 1 to request a layer with the paint, or 0 to drop the layer.
            applyLayerType(this.renderNode, 1);
        } else {
            applyLayerType(this.renderNode, 0);
        }
    }
    public final void applyLayerType(RenderNode renderNode, int layerType) {
        switch (layerType) {
            case 1:
                // Layer type 2 is set together with the layer paint; a null paint field sets a
                // null paint on the node.
                renderNode.setLayerType(2);
                l8 paint = this.layerPaint;
                renderNode.setLayerPaint(paint == null ? null : (Paint) paint.b);
                renderNode.setHasOverlappingRendering(true);
                break;
            case 2:
                renderNode.setLayerType(0);
                renderNode.setHasOverlappingRendering(false);
                break;
            default:
                renderNode.setLayerType(0);
                renderNode.setHasOverlappingRendering(true);
                break;
        }
    }
    @Override
    public final void A(int i) {
        boolean z = true;
        // Any nonzero argument forces a compositing layer.
        if (i == 0) {
            z = false;
        }
        this.hasCompositingLayer = z;
        this.updateLayerState();
    }
    @Override
    public final void c(int i) {
        // Stored truncated to a byte; the full int still goes to the paint's d() before the layer
        // state is recomputed.
        this.compositingStrategy = (byte)i;
        l8 paint = this.layerPaint;
        if (paint == null) {
            paint = kp.f();
            this.layerPaint = paint;
        }
        paint.d(i);
        this.updateLayerState();
    }
    @Override
    public final void d() {
        if (Build.VERSION.SDK_INT >= 24) {
            cf2.a(this.renderNode);
        } else {
            af2.a(this.renderNode);
        }
    }
    @Override
    public final void u(boolean clip) {
        this.clipToBounds = clip;
        this.renderNode.setClipToBounds(clip);
    }
    @Override
    public final void I(boolean clip) {
        this.renderNode.setClipToOutline(clip);
    }
    @Override
    public final void B(Outline outline) {
        this.renderNode.setOutline(outline);
    }
    /**
     * The canvas must be a DisplayListCanvas, or the cast throws ClassCastException.
     */
    @Override
    public final void r(Canvas canvas) {
        ((DisplayListCanvas) canvas).drawRenderNode(this.renderNode);
    }
    @Override
    public final float L() {
        return this.renderNode.getElevation();
    }
    @Override
    public final void q() {
    }
    @Override
    public final void F(int i) {
        if (Build.VERSION.SDK_INT >= 28) {
            ef2.c(this.renderNode, i);
        }
    }
    @Override
    public final void J(int i) {
        if (Build.VERSION.SDK_INT >= 28) {
            ef2.d(this.renderNode, i);
        }
    }
    @Override
    public final void K(Matrix matrix) {
        this.renderNode.getMatrix(matrix);
    }
    @Override
    public final void w(cu picture, v32 shape, x3 block) {
        // The recording size comes from the cached bounds, so v() must have set them for the
        // recording to have a nonzero size.
        DisplayListCanvas displayListCanvas = this.renderNode.start(this.getWidth(), this.getHeight());
        v4 androidCanvas = picture.a;
        Canvas canvas = androidCanvas.a;
        // Temporarily redirect drawing into the render node's recording canvas
        androidCanvas.a = (Canvas)displayListCanvas;
        if (shape != null) {
            // With a shape, h() and l(shape) run before the draw block and p() runs after it,
            // bracketing the block.
            androidCanvas.h();
            androidCanvas.l(shape);
        }
        block.d(androidCanvas);
        if (shape != null) {
            androidCanvas.p();
        }
        // The wrapper's own canvas is put back before end(), so later drawing through picture goes
        // to that canvas again.
        androidCanvas.a = canvas;
        this.renderNode.end(displayListCanvas);
    }
    @Override
    public final boolean f() {
        return this.renderNode.isValid();
    }
}
