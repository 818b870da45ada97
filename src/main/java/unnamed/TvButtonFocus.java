/*
 * Builds a Compose modifier chain that enlarges a TV button while it has focus and draws a shadow
 * behind it. A focus callback writes a remembered Boolean state, and that state drives the
 * animated scale, the z-index and the draw callback. Each callback is remembered in its own slot
 * and is rebuilt only when the values it captured change.
 */
package unnamed;

/**
 * The TV buttons' focus modifier, moved out of TvControlsKt unchanged: nothing in the build calls
 * it yet (the app screen's buttons do). Outside the build.
 */
public abstract class TvButtonFocus {
    /**
     * Returns the given color at alpha 0.32, composited over a fixed base color.
     */
    public static final long dimColor(long color) {
        return ColorKt.compositeOver(ColorUtils.copy(0.32F, color), ColorKt.Color(4279111699L));
    }

    /**
     * Modifier that scales a button on focus and draws its focus shadow. In i2, bit 1 gives f =
     * 14, bit 2 gives f2 = 1.04, and bit 4 uses the theme content color.
     */
    public static final Modifier tvButtonFocus(Modifier modifier, float f, float f2, long l, Composer composer, int i, int i2) {
        // This throws NullPointerException at once if modifier is null.
        modifier.getClass();
        // For example, i2 = 7 takes all three defaults: f5 = 14, f6 = 1.04 and l = the content
        // colour.
        float f5 = (i2 & 1) != 0 ? 14.0F : f;
        float f6 = (i2 & 2) != 0 ? 1.04F : f2;
        if ((i2 & 4) != 0) {
            l = getContentColor(composer);
        }
        // These two flags have no parameter of their own. They are true only when bits 8 and 16 of
        // i2 are set, e.g. i2 = 24 sets both.
        boolean z = (i2 & 8) != 0;
        boolean z2 = (i2 & 16) != 0;
        Object rememberedValue = composer.rememberedValue();
        EmptyMarker empty = ComposerConstants.EMPTY;
        // The first composition sees EMPTY and stores a false state. Later compositions get the
        // same instance back.
        if (rememberedValue == empty) {
            rememberedValue = StateFactory.mutableStateOf(Boolean.FALSE);
            composer.updateRememberedValue(rememberedValue);
        }
        MutableState focusedState = (MutableState) rememberedValue;
        // The target is 1.0 while unfocused and f6 while focused, so the default f6 grows the
        // button by 4%.
        State scale = AnimateAsState.animateFloatAsState(!((Boolean) focusedState.getValue()).booleanValue() ? 1.0F : f6, ChannelBuilder.tweenSpec(150, 6, null), "tvButtonScale", composer);
        Density density = (Density) composer.consume(CompositionLocals.LocalDensity);
        float elevation = density.toSp(f5);
        float translationY = density.toSp(3.0F);
        float translationX = density.toSp(1.0F);
        // Computed on every call and passed to the draw lambda as a key.
        long dimmed = dimColor(getContentColor(composer));
        // Focused buttons get z-index 1 and others 0, so an enlarged focused button draws over its
        // neighbours.
        float f7 = !((Boolean) focusedState.getValue()).booleanValue() ? 0.0F : 1.0F;
        Modifier then = modifier.then(new ZIndexElement(f7));
        boolean f8 = composer.changedInstance(scale);
        Object rememberedValue2 = composer.rememberedValue();
        // The callback is rebuilt only when a different scale State instance arrives. Changes to
        // its value are read inside the layer callback instead.
        if (f8 || rememberedValue2 == empty) {
            rememberedValue2 = new ScaleTransform(scale, (byte) 5);
            composer.updateRememberedValue(rememberedValue2);
        }
        Modifier layered = androidx.compose.ui.graphics.a.a(then, (Function1) rememberedValue2);
        Object rememberedValue3 = composer.rememberedValue();
        if (rememberedValue3 == empty) {
            // Kind 22 makes ColorTransform store FocusState.isFocused into focusedState, which is
            // how focus reaches the scale and the shadow.
            rememberedValue3 = new ColorTransform(focusedState, (byte) 22);
            composer.updateRememberedValue(rememberedValue3);
        }
        Modifier focusAware = androidx.compose.ui.focus.a.c(layered, (Function1) rememberedValue3);
        // Bits 13-15 and 16-18 of i decide whether z and z2 are compared or taken as changed
        // without comparing.
        boolean changed = composer.changed(elevation) | ((458752 & i ^ 196608) > 131072 && composer.changed(z2) || (i & 196608) == 131072) | composer.changed(dimmed)
                | composer.changed(translationY) | composer.changed(l);
        // The non-short-circuit | here and in changed runs every composer.changed call on each
        // composition, keeping these comparisons in step with their slots.
        boolean changed2 = ((57344 & i ^ 24576) > 16384 && composer.changed(z) || (i & 24576) == 16384) | changed | composer.changed(translationX);
        Object rememberedValue4 = composer.rememberedValue();
        if (changed2 || rememberedValue4 == empty) {
            // Rebuilt when any drawn size, color or flag changes. focusedState is always the same
            // instance.
            ButtonDraw buttonDraw = new ButtonDraw(elevation, z2, dimmed, translationY, l, z, translationX, focusedState);
            composer.updateRememberedValue(buttonDraw);
            rememberedValue4 = buttonDraw;
        }
        return androidx.compose.ui.draw.a.c(focusAware, (Function1) rememberedValue4);
    }

}
