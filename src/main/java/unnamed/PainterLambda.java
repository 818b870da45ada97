/*
 * Captures the styling for a surface. When invoked with a composer and a change mask, it picks a
 * container, content and accent color from StateColors and passes them, with the stored shape,
 * content, elevation and stroke, to SurfaceBox.render. When composer.S returns false, it calls
 * composer.V instead of rendering.
 */
package unnamed;

public final class PainterLambda implements gv0 {
    public final StateColors colors;
    public final boolean enabled;
    public final boolean active;
    public final Config config;
    public final ShapeSpec shape;
    public final gv0 content;
    public final float elevation;
    public final StrokeSpec stroke;

    public PainterLambda(StateColors colors, boolean enabled, boolean active, Config config, ShapeSpec shape, gv0 content, float elevation, StrokeSpec stroke) {
        this.colors = colors;
        this.enabled = enabled;
        this.active = active;
        this.config = config;
        this.shape = shape;
        this.content = content;
        this.elevation = elevation;
        this.stroke = stroke;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        s10 composer = (s10) o;
        int changed = ((Number) o1).intValue();
        // composer.S receives the lowest bit of the mask and whether the mask's two low bits
        // differ from binary 10.
        if (composer.S(changed & 1, (changed & 3) != 2)) {
            StateColors colors = this.colors;
            boolean enabled = this.enabled;
            boolean active = this.active;
            // All three colors follow the same priority, with disabled winning over active, so
            // enabled=false with active=true still picks the disabled variant.
            long containerColor = !enabled ? colors.disabledContainerColor : !active ? colors.containerColor : colors.activeContainerColor;
            long contentColor = !enabled ? colors.disabledContentColor : !active ? colors.contentColor : colors.activeContentColor;
            long accentColor = !enabled ? colors.disabledAccentColor : !active ? colors.accentColor : colors.activeAccentColor;
            StrokeSpec stroke = this.stroke;
            SurfaceBox.render(this.config, this.shape, containerColor, this.content, contentColor, accentColor, this.elevation, stroke, composer, 0);
        } else {
            composer.V();
        }
        return ae3.a;
    }
}
