/*
 * Wraps an Android RenderNode behind the RenderNodeApi interface: recordContent captures drawing
 * commands into the node and drawInto replays them onto a canvas. Most methods forward directly to
 * the node. Layer settings live in two fields plus a lazily created paint, and each setter that
 * changes them calls updateLayer, which picks mode 1 or 0 and has applyLayerMode apply it to the
 * node. Several reset methods set translation or rotation to zero rather than take a value.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Build;

public final class RenderNodeLayer2 implements RenderNodeApi {

    public final RenderNode renderNode;

    public boolean useCompositingLayer;

    public byte layerType;

    public LayerPaint layerState;

    public RenderNodeLayer2() {
        this.renderNode = RenderNodes.create();
        this.useCompositingLayer = false;
        // Layer type 3 is the value that, in updateLayer, leaves compositing off unless requested.
        this.layerType = 3;
    }

    @Override
    public final boolean hasDisplayList() {
        return renderNode.hasDisplayList();
    }

    @Override
    public final void recordContent(CanvasOwner drawScope, ClipPath clip, DrawBlock block) {
        // The recording canvas is swapped into the shared wrapper only while the block draws, and
        // the previous native canvas is put back afterward so later draws through the same scope
        // reach their first target.
        RecordingCanvas rc = renderNode.beginRecording();
        CanvasWrapper dc = drawScope.canvas;
        Canvas previous = dc.nativeCanvas;
        dc.nativeCanvas = rc;
        // The clip sits inside a save and restore pair, so it limits only this block.
        if (clip != null) {
            dc.save();
            dc.clipPath(clip);
        }
        block.draw(dc);
        if (clip != null) {
            dc.restore();
        }
        dc.nativeCanvas = previous;
        // The node's display list is replaced when recording ends, after the wrapper's canvas is
        // restored.
        renderNode.endRecording();
    }

    @Override
    public final void drawInto(Canvas canvas) {
        canvas.drawRenderNode(renderNode);
    }

    @Override
    public final void discardDisplayList() {
        renderNode.discardDisplayList();
    }

    @Override
    public final int getTop() {
        return renderNode.getTop();
    }

    @Override
    public final int getLeft() {
        return renderNode.getLeft();
    }

    @Override
    public final boolean setPosition(int left, int top, int right, int bottom) {
        // Returns the node's own result, true when the bounds changed.
        return renderNode.setPosition(left, top, right, bottom);
    }

    @Override
    public final void offsetTopAndBottom(int offset) {
        renderNode.offsetTopAndBottom(offset);
    }

    @Override
    public final void offsetLeftAndRight(int offset) {
        renderNode.offsetLeftAndRight(offset);
    }

    @Override
    public final int getBottom() {
        return renderNode.getBottom();
    }

    @Override
    public final int getRight() {
        return renderNode.getRight();
    }

    @Override
    public final void setAlpha(float alpha) {
        renderNode.setAlpha(alpha);
    }

    @Override
    public final float getAlpha() {
        return renderNode.getAlpha();
    }

    @Override
    public final void setScaleX(float scaleX) {
        renderNode.setScaleX(scaleX);
    }

    @Override
    public final void setScaleY(float scaleY) {
        renderNode.setScaleY(scaleY);
    }

    @Override
    public final void resetTranslationX() {
        // Translation is set to zero here; no value can be passed in.
        renderNode.setTranslationX(0f);
    }

    @Override
    public final void resetTranslationY() {
        renderNode.setTranslationY(0f);
    }

    @Override
    public final void setRotationZ(float rotationZ) {
        renderNode.setRotationZ(rotationZ);
    }

    @Override
    public final void setCameraDistance(float distance) {
        renderNode.setCameraDistance(distance);
    }

    @Override
    public final void resetRotationX() {
        renderNode.setRotationX(0f);
    }

    @Override
    public final void resetRotationY() {
        renderNode.setRotationY(0f);
    }

    @Override
    public final void setElevation(float elevation) {
        renderNode.setElevation(elevation);
    }

    @Override
    public final float getElevation() {
        return renderNode.getElevation();
    }

    @Override
    public final void setPivotX(float pivotX) {
        renderNode.setPivotX(pivotX);
    }

    @Override
    public final void setPivotY(float pivotY) {
        renderNode.setPivotY(pivotY);
    }

    @Override
    public final void getMatrix(Matrix matrix) {
        renderNode.getMatrix(matrix);
    }

    @Override
    public final int getWidth() {
        return renderNode.getWidth();
    }

    @Override
    public final int getHeight() {
        return renderNode.getHeight();
    }

    @Override
    public final boolean isClipToOutline() {
        return renderNode.getClipToOutline();
    }

    @Override
    public final void setClipToOutline(boolean clip) {
        renderNode.setClipToOutline(clip);
    }

    @Override
    public final boolean isClipToBounds() {
        return renderNode.getClipToBounds();
    }

    @Override
    public final void setClipToBounds(boolean clip) {
        renderNode.setClipToBounds(clip);
    }

    @Override
    public final boolean enableOverlappingRendering() {
        // Always turns overlapping rendering on and returns whether the node's value changed.
        return renderNode.setHasOverlappingRendering(true);
    }

    @Override
    public final void setOutline(Outline outline) {
        renderNode.setOutline(outline);
    }

    @Override
    public final void setLayerType(int layerType) {
        // The int is narrowed to a byte; the paint is created on first use and then kept, its mode
        // set from the int before updateLayer reapplies the node state.
        this.layerType = (byte) layerType;
        if (this.layerState == null) {
            this.layerState = PackageNames.createPaint();
        }
        this.layerState.setMode(layerType);
        updateLayer();
    }

    @Override
    public final void setCompositingLayer(int mode) {
        // Any nonzero mode turns the flag on, so 1 and 2 act the same here.
        this.useCompositingLayer = (mode != 0);
        updateLayer();
    }

    @Override
    public final void clearPaint() {
        if (this.layerState == null) {
            this.layerState = PackageNames.createPaint();
        }
        // Only the filter is cleared; the paint's mode stays as setLayerType left it.
        this.layerState.setFilter(null);
        updateLayer();
    }

    @Override
    public final void updateRenderEffect() {
        // On releases below API 31 this does nothing.
        if (Build.VERSION.SDK_INT >= 31) {
            RenderNodeApi31.updateRenderEffect(renderNode);
        }
    }

    @Override
    public final void setSpotShadowColor(int color) {
        renderNode.setSpotShadowColor(color);
    }

    @Override
    public final void setAmbientShadowColor(int color) {
        renderNode.setAmbientShadowColor(color);
    }

    public final void updateLayer() {
        // Mode 1 results when compositing was requested or layerType is not 3; setLayerType(5)
        // with the flag off still yields mode 1 with the paint. Mode 0 needs both defaults, and
        // updateLayer never passes 2.
        int mode = this.useCompositingLayer ? 1 : 0;
        // any layer type other than the default one forces a compositing layer
        if (mode == 1 || layerType != 3) {
            applyLayerMode(renderNode, 1);
            return;
        }
        applyLayerMode(renderNode, mode);
    }

    public final void applyLayerMode(RenderNode node, int mode) {
        // Mode 1 composites with the layer paint, or null when none exists; mode 2 turns
        // compositing and overlap off; any other mode keeps compositing off but overlap on.
        if (mode == 1) {
            Paint paint = (layerState != null) ? (Paint) layerState.nativePaint : null;
            node.setUseCompositingLayer(true, paint);
            node.setHasOverlappingRendering(true);
        } else if (mode == 2) {
            node.setUseCompositingLayer(false, null);
            node.setHasOverlappingRendering(false);
        } else {
            node.setUseCompositingLayer(false, null);
            node.setHasOverlappingRendering(true);
        }
    }
}
