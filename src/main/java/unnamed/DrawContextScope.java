/*
 * Drawing scope contract that exposes the canvas, the packed size and center, and the layout
 * direction alongside pixel density. It also declares primitive draw calls for arcs, circles,
 * images, lines, paths, points, rectangles, rounded rectangles and text layouts. Most geometry and
 * color arguments travel as packed long values.
 */
package unnamed;

public interface DrawContextScope extends PixelDensity {
    CanvasState getCanvas();
    
    long getSize();
    
    long getCenter();
    
    /**
     * ScaleGestureState compares this with Rtl to decide whether to mirror its drawing.
     */
    LayoutDir getLayoutDirection();
    
    void drawArc(long j, float arcStartPoint, float sweepAngle, long focusOnTouch, long colorFilter, PaintStyle style);
    
    void drawCircle(long blendMode, float selectableId, long startColor, PaintStyle radius);
    
    void drawImage(DrawPath topLeft, PaintBrush blendMode, float cornerRadius, PaintStyle size, int filterQuality);
    
    void drawLine(long style, long cap, long colorFilter, float width, int blendMode);
    
    void drawPath(DrawPath topLeft, long blendMode, PaintStyle cornerRadius);
    
    void drawPoints(int focusOnTouch, long pathEffect, long cap, long width);
    
    void drawRect(long colorFilter, long blendMode, long pathEffect, long width, PaintStyle style);
    
    void drawRoundRect(BitmapImage colorFilter, long topLeft, long cornerRadius, long size, float blendMode, BlendModeFilter i, int style);
    
    void drawTextLayout(DrawOutline pathEffect, float width, long alpha, PaintStyle rect);
}
