package unnamed;

import androidx.compose.ui.ZIndexElement;

/**
 * Compose helpers for TV cards, buttons and a switch. Each composable takes change bits in i,
 * three per parameter starting at bit 1, where 2 means unchanged and 4 means changed. It also
 * takes default bits in i2, one per parameter.
 */
public abstract class TvControlsKt {

    public static final long focusedColor = ColorKt.Color(4280494128L);
    public static final long defaultColor = ColorKt.Color(4282007883L);

    public static final long getContentColor(Composer composer) {
        return ((ThemeColors) composer.consume(ThemeLocals.LocalThemeColors)).contentColor;
    }

    /**
     * Returns the given color at alpha 0.32, composited over a fixed base color.
     */
    public static final long dimColor(long color) {
        return ColorKt.compositeOver(ColorUtils.copy(0.32F, color), ColorKt.Color(4279111699L));
    }

    /**
     * Card that grows by scaleOnFocus while focused, raises itself above its siblings and draws a
     * shadow. Content receives the box scope and the current focus flag.
     */
    public static final void TvScaleCard(Function0 onClick, Modifier modifier, boolean z, Shape shape,
                                         float scaleOnFocus, ComposableLambda content, Composer composer, int i, int i2) {
        onClick.getClass();
        composer.startReplaceableGroup(-1636098834);
        int i3;
        if ((i & 6) == 0) {
            i3 = (composer.changed(onClick) ? 4 : 2) | i;
        } else {
            i3 = i;
        }
        if ((i & 48) == 0) {
            i3 |= composer.changedInstance(modifier) ? 32 : 16;
        }
        // z is never compared because its slot is marked static. Shape's slot is marked unchanged
        // unless the caller supplied bits for it.
        int i4 = i3 | 384;
        if ((i & 3072) == 0) {
            i4 = i3 | 1408;
        }
        // Bit 16 of i2 means scaleOnFocus was omitted. It then defaults to 1.06 and counts as
        // static.
        int i5 = i2 & 16;
        if (i5 != 0) {
            i4 |= 24576;
        } else if ((i & 24576) == 0) {
            i4 |= composer.changed(scaleOnFocus) ? 16384 : 8192;
        }
        if ((196608 & i) == 0) {
            i4 |= composer.changed(content) ? 131072 : 65536;
        }
        // The body is skipped only when the force bit is clear and every slot reports unchanged or
        // static. 74898 is the unchanged pattern for all six slots.
        if (composer.shouldExecute(i4 & 1, (74899 & i4) != 74898)) {
            composer.startDefaults();
            Shape cardShape;
            int i6;
            // When the caller forces a run outside a skipping pass, defaults are not recomputed
            // and the passed shape is kept.
            if ((i & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
                i6 = i4 & ~7168;
                cardShape = shape;
            } else {
                RoundedShape defaultShape = ShapeDefaults.cardShape;
                i6 = i4 & ~7168;
                if (i5 != 0) {
                    cardShape = defaultShape;
                    scaleOnFocus = 1.06F;
                } else {
                    cardShape = defaultShape;
                }
                z = true;
            }
            composer.endDefaults();
            long contentColor = getContentColor(composer);
            Object rememberedValue = composer.rememberedValue();
            EmptyMarker empty = ComposerConstants.EMPTY;
            if (rememberedValue == empty) {
                rememberedValue = StateFactory.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState focusedState = (MutableState) rememberedValue;
            // The target is scaleOnFocus while focused and 1 otherwise, so losing focus always
            // returns the card to its natural size.
            State scale = AnimateAsState.animateFloatAsState(((Boolean) focusedState.getValue()).booleanValue() ? scaleOnFocus : 1.0F, ChannelBuilder.tweenSpec(150, 6, null), "tvCardScale", composer);
            Density density = (Density) composer.consume(CompositionLocals.LocalDensity);
            RoundedShape shapeDefault = ShapeDefaults.cardShape;
            // Elevation 14 and offsets 3 and 1 go through density, so the shadow scales with the
            // screen.
            float elevation = density.toSp(14.0F);
            float translationY = density.toSp(3.0F);
            float translationX = density.toSp(1.0F);
            // The focused card is drawn at zIndex 1, so its enlarged bounds overlap neighbours
            // instead of sliding under them.
            float f = !((Boolean) focusedState.getValue()).booleanValue() ? 0.0F : 1.0F;
            Modifier modifier2 = modifier.then(new ZIndexElement(f));
            boolean f2 = composer.changedInstance(scale);
            Object rememberedValue2 = composer.rememberedValue();
            // The layer lambda is rebuilt only when a different scale State instance arrives, not
            // for each animated value.
            if (f2 || rememberedValue2 == empty) {
                rememberedValue2 = new ScaleTransform(scale, (byte) 6);
                composer.updateRememberedValue(rememberedValue2);
            }
            // The clip sits inside the scaling layer, so the rounded outline scales with the
            // content.
            Modifier modifier3 = ComposeObjects.clip(androidx.compose.ui.graphics.a.a(modifier2, (Function1) rememberedValue2), cardShape);
            Object rememberedValue3 = composer.rememberedValue();
            if (rememberedValue3 == empty) {
                rememberedValue3 = new ColorTransform(focusedState, (byte) 24);
                composer.updateRememberedValue(rememberedValue3);
            }
            Modifier modifier4 = androidx.compose.ui.focus.a.c(modifier3, (Function1) rememberedValue3);
            // The resolved shape is written back so the restart lambda below re-enters with it.
            shape = cardShape;
            Modifier modifier5 = androidx.compose.foundation.a.e(modifier4, z, null, null, onClick, 14);
            // focusedState is not a key, because the same remembered instance is passed every
            // time.
            boolean changed = composer.changed(elevation) | composer.changed(translationY) | composer.changed(contentColor) | composer.changed(translationX);
            Object rememberedValue4 = composer.rememberedValue();
            if (changed || rememberedValue4 == empty) {
                rememberedValue4 = new ShadowDraw(elevation, translationY, contentColor, translationX, focusedState);
                composer.updateRememberedValue(rememberedValue4);
            }
            Modifier modifier6 = androidx.compose.ui.draw.a.c(modifier5, (Function1) rememberedValue4);
            MeasurePolicy boxMeasurePolicy = BoxLayout.boxMeasurePolicy(Alignments.center, false);
            long keyHash = composer.compositeKeyHash;
            // Folds the 64-bit key hash into an int by XORing its halves. For example,
            // 0x0000000100000002 gives 3.
            int compositeKeyHashCode = (int) (keyHash ^ keyHash >>> 32);
            CompositionContext currentCompositionLocalScope = composer.currentCompositionLocalScope();
            Modifier materialized = DelayKt.materialize(composer, modifier6);
            ComposeNodeCompanion.instance.getClass();
            ApplyBlock constructor = ComposeNodeFactories.constructor;
            // Emits the layout node of the card's box
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, ComposeNodeFactories.SetMeasurePolicy, boxMeasurePolicy);
            ComposeNodeSetter.set(composer, ComposeNodeFactories.SetDensity, currentCompositionLocalScope);
            ComposeNodeProperty compositeKeyHash = ComposeNodeFactories.SetLayoutDirection;
            // The key hash is written only on insert or when the node's stored value differs.
            if (composer.inserting || !ComposeObjects.objectsEqual(composer.rememberedValue(), compositeKeyHashCode)) {
                ComposeNodeUpdater.updateCompositeKeyHash(compositeKeyHashCode, composer, compositeKeyHashCode, compositeKeyHash);
            }
            ComposeNodeSetter.set(composer, ComposeNodeFactories.SetModifier, materialized);
            Boolean focused = (Boolean) focusedState.getValue();
            // Moves content's change bits from bits 16-18 to the lambda's third slot (bits 7-9).
            // The 6 marks its first argument as static.
            Integer flags = i6 >> 9 & 896 | 6;
            content.invoke(androidx.compose.foundation.layout.b.a, focused, composer, flags);
            composer.endReplaceGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        Shape finalShape = shape;
        // When this scope recomposes alone, the card is called again with the same arguments and
        // the resolved shape.
        Key scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new TvScaleCardUpdate(onClick, modifier, z, finalShape, scaleOnFocus, content, i, i2);
        }
    }

    /**
     * Modifier that scales a button on focus and draws its focus shadow. In i2, bit 1 gives f =
     * 14, bit 2 gives f2 = 1.04, and bit 4 uses the theme content color.
     */
    public static final Modifier tvButtonFocus(Modifier modifier, float f, float f2, long l, Composer composer, int i, int i2) {
        modifier.getClass();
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
        if (rememberedValue == empty) {
            rememberedValue = StateFactory.mutableStateOf(Boolean.FALSE);
            composer.updateRememberedValue(rememberedValue);
        }
        MutableState focusedState = (MutableState) rememberedValue;
        State scale = AnimateAsState.animateFloatAsState(!((Boolean) focusedState.getValue()).booleanValue() ? 1.0F : f6, ChannelBuilder.tweenSpec(150, 6, null), "tvButtonScale", composer);
        Density density = (Density) composer.consume(CompositionLocals.LocalDensity);
        float elevation = density.toSp(f5);
        float translationY = density.toSp(3.0F);
        float translationX = density.toSp(1.0F);
        // Computed on every call and passed to the draw lambda as a key.
        long dimmed = dimColor(getContentColor(composer));
        float f7 = !((Boolean) focusedState.getValue()).booleanValue() ? 0.0F : 1.0F;
        Modifier then = modifier.then(new ZIndexElement(f7));
        boolean f8 = composer.changedInstance(scale);
        Object rememberedValue2 = composer.rememberedValue();
        if (f8 || rememberedValue2 == empty) {
            rememberedValue2 = new ScaleTransform(scale, (byte) 5);
            composer.updateRememberedValue(rememberedValue2);
        }
        Modifier layered = androidx.compose.ui.graphics.a.a(then, (Function1) rememberedValue2);
        Object rememberedValue3 = composer.rememberedValue();
        if (rememberedValue3 == empty) {
            rememberedValue3 = new ColorTransform(focusedState, (byte) 22);
            composer.updateRememberedValue(rememberedValue3);
        }
        Modifier focusAware = androidx.compose.ui.focus.a.c(layered, (Function1) rememberedValue3);
        // Bits 13-15 and 16-18 of i decide whether z and z2 are compared or taken as changed
        // without comparing.
        boolean changed = composer.changed(elevation) | ((458752 & i ^ 196608) > 131072 && composer.changed(z2) || (i & 196608) == 131072) | composer.changed(dimmed)
                | composer.changed(translationY) | composer.changed(l);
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

    /**
     * Switch drawn on a canvas, with z as its checked value. An omitted modifier (bit 2 of i2)
     * becomes ComposeScope.companion.
     */
    public static final void TvSwitch(boolean z, Modifier modifier, Shape shape, Composer composer, int i, int i2) {
        composer.startReplaceableGroup(240016798);
        int i3;
        if ((i & 6) == 0) {
            i3 = (composer.changed(z) ? 4 : 2) | i;
        } else {
            i3 = i;
        }
        int i4 = i2 & 2;
        if (i4 != 0) {
            i3 |= 48;
        } else if ((i & 48) == 0) {
            i3 |= composer.changedInstance(modifier) ? 32 : 16;
        }
        if ((i & 384) == 0) {
            i3 |= composer.changedInstance(shape) ? 256 : 128;
        }
        boolean z1 = true;
        // 146 is the unchanged pattern for the three slots. Any changed slot, or the force bit,
        // runs the body.
        if (composer.shouldExecute(i3 & 1, (i3 & 147) != 146)) {
            composer.startDefaults();
            if ((i & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
            } else if (i4 != 0) {
                modifier = ComposeScope.companion;
            }
            composer.endDefaults();
            Object rememberedValue = composer.rememberedValue();
            EmptyMarker empty = ComposerConstants.EMPTY;
            if (rememberedValue == empty) {
                // Starts at 1 and is handed to the effect below.
                rememberedValue = ComposeObjects.mutableFloatStateOf(1.0F);
                composer.updateRememberedValue(rememberedValue);
            }
            FloatState floatState = (FloatState) rememberedValue;
            Object rememberedValue2 = composer.rememberedValue();
            if (rememberedValue2 == empty) {
                // Starts as Timestamp(0L) and is shared by the size callback and the draw lambda.
                rememberedValue2 = StateFactory.mutableStateOf(new Timestamp(0L));
                composer.updateRememberedValue(rememberedValue2);
            }
            MutableState sizeState = (MutableState) rememberedValue2;
            Boolean key = z;
            // True only when z's slot reports changed (4), so the effect lambda is rebuilt for a
            // new z.
            boolean z2 = (i3 & 14) != 4 ? false : z1;
            boolean z3 = composer.changed(floatState) | z2;
            Object rememberedValue3 = composer.rememberedValue();
            if (z3 || rememberedValue3 == empty) {
                rememberedValue3 = new SwitchEffect(z, floatState, null);
                composer.updateRememberedValue(rememberedValue3);
            }
            // Keyed on z. Flipping the switch cancels the running effect and starts a new one.
            ChannelBuilder.LaunchedEffect(composer, (Function2) rememberedValue3, key);
            // FillElement makes the switch fill the space it is given.
            Modifier modifier2 = modifier.then(androidx.compose.foundation.layout.c.c);
            Object rememberedValue4 = composer.rememberedValue();
            if (rememberedValue4 == empty) {
                rememberedValue4 = new ColorTransform(sizeState, (byte) 23);
                composer.updateRememberedValue(rememberedValue4);
            }
            Modifier modifier3 = ComposeObjects.clip(androidx.compose.ui.layout.a.e(modifier2, (Function1) rememberedValue4), shape);
            Object rememberedValue5 = composer.rememberedValue();
            if (rememberedValue5 == empty) {
                rememberedValue5 = new SwitchLayerLambda((byte) 0);
                composer.updateRememberedValue(rememberedValue5);
            }
            Modifier modifier4 = androidx.compose.ui.graphics.a.a(modifier3, (Function1) rememberedValue5);
            boolean changed = composer.changed(floatState);
            Object rememberedValue6 = composer.rememberedValue();
            if (changed || rememberedValue6 == empty) {
                // Rebuilt only for a new floatState instance. sizeState is always the same
                // remembered one.
                rememberedValue6 = new SwitchDrawLambda(floatState, sizeState, (byte) 22);
                composer.updateRememberedValue(rememberedValue6);
            }
            CanvasHelpers.drawCanvas(modifier4, (Function1) rememberedValue6, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        Modifier finalModifier = modifier;
        Key scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new TvSwitchUpdate(z, finalModifier, shape, i, i2);
        }
    }
}
