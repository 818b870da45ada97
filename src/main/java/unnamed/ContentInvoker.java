/*
 * Captures every argument of a content call so the call can be replayed later as a two-argument
 * function that takes a Composer and an Integer. On invoke it recomputes both changed-flag words
 * and passes all captured values and the composer to ContentLayouts.content, then returns Unit.
 */
package unnamed;

public final class ContentInvoker implements Function2 {
    public final Modifier scope;
    public final ContentState state;
    public final ContentRenderer renderer;
    public final ShapeSpec density;
    public final InputSpec inputs;
    public final boolean enabled;
    public final LayoutOptions modifier;
    public final MeasureSpec measurePolicy;
    public final LayoutInfo layoutInfo;
    public final Function1 placement;
    public final int flagsLow;
    public final int flagsHigh;

    public ContentInvoker(Modifier modifier, ContentState state, ContentRenderer renderer, ShapeSpec density, InputSpec inputs, boolean enabled, LayoutOptions options, MeasureSpec measurePolicy, LayoutInfo layoutInfo, Function1 placement, int flagsLow, int flagsHigh) {
        this.scope = modifier;
        this.state = state;
        this.renderer = renderer;
        this.density = density;
        this.inputs = inputs;
        this.enabled = enabled;
        this.modifier = options;
        this.measurePolicy = measurePolicy;
        this.layoutInfo = layoutInfo;
        this.placement = placement;
        this.flagsLow = flagsLow;
        this.flagsHigh = flagsHigh;
    }

    @Override // unnamed.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The low flag word has 1 ORed in before LayoutManager.updateChangedFlags, while the high
        // word goes through unchanged; both results become the last two arguments of the content
        // call.
        int n = LayoutManager.updateChangedFlags(this.flagsLow | 1);
        int n2 = LayoutManager.updateChangedFlags(this.flagsHigh);
        ContentLayouts.content(this.scope, this.state, this.renderer, this.density, this.inputs, this.enabled, this.modifier, this.measurePolicy, this.layoutInfo, this.placement, composer, n, n2);
        return Unit.INSTANCE;
    }
}
