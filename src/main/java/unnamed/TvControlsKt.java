package unnamed;

import androidx.compose.animation.core.AnimateAsStateKt;
import androidx.compose.animation.core.AnimationSpecKt;
import androidx.compose.animation.core.EasingKt;
import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.ZIndexElement;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.focus.FocusChangedModifierKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.OnRemeasuredModifierKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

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
     * Card that grows by scaleOnFocus while focused, raises itself above its siblings and draws a
     * shadow. Content receives the box scope and the current focus flag.
     */
    public static final void TvScaleCard(Function0 onClick, Modifier modifier, boolean z, Shape shape,
                                         float scaleOnFocus, ComposableLambda content, Composer composer, int i, int i2) {
        onClick.getClass();
        composer = composer.startRestartGroup(-1636098834);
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
        if (composer.shouldExecute((74899 & i4) != 74898, i4 & 1)) {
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
                Shape defaultShape = ShapeDefaults.cardShape;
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
            Object empty = Composer.Companion.getEmpty();
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState focusedState = (MutableState) rememberedValue;
            // The target is scaleOnFocus while focused and 1 otherwise, so losing focus always
            // returns the card to its natural size.
            State scale = AnimateAsStateKt.animateFloatAsState(((Boolean) focusedState.getValue()).booleanValue() ? scaleOnFocus : 1.0F, AnimationSpecKt.tween(150, 0, EasingKt.getFastOutSlowInEasing()), 0.01F, "tvCardScale", null, composer, 0, 20);
            Density density = (Density) composer.consume(CompositionLocalsKt.getLocalDensity());
            Shape shapeDefault = ShapeDefaults.cardShape;
            // Elevation 14 and offsets 3 and 1 go through density, so the shadow scales with the
            // screen.
            float elevation = 14.0F * density.getDensity();
            float translationY = 3.0F * density.getDensity();
            float translationX = 1.0F * density.getDensity();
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
            Modifier modifier3 = ClipKt.clip(GraphicsLayerModifierKt.graphicsLayer(modifier2, (Function1) rememberedValue2), cardShape);
            Object rememberedValue3 = composer.rememberedValue();
            if (rememberedValue3 == empty) {
                rememberedValue3 = new ColorTransform(focusedState, (byte) 24);
                composer.updateRememberedValue(rememberedValue3);
            }
            Modifier modifier4 = FocusChangedModifierKt.onFocusChanged(modifier3, (Function1) rememberedValue3);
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
            Modifier modifier6 = DrawModifierKt.drawBehind(modifier5, (Function1) rememberedValue4);
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getCenter(), false);
            int compositeKeyHashCode = composer.getCompoundKeyHash();
            CompositionLocalMap currentCompositionLocalScope = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier6);
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            // Emits the layout node of the card's box
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, ComposeUiNode.Companion.getSetMeasurePolicy(), boxMeasurePolicy);
            ComposeNodeSetter.set(composer, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), currentCompositionLocalScope);
            Function2 compositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            // The key hash is written only on insert or when the node's stored value differs.
            if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), compositeKeyHashCode)) {
                composer.updateRememberedValue(compositeKeyHashCode);
                composer.apply(compositeKeyHashCode, compositeKeyHash);
            }
            ComposeNodeSetter.set(composer, ComposeUiNode.Companion.getSetModifier(), materialized);
            Boolean focused = (Boolean) focusedState.getValue();
            // Moves content's change bits from bits 16-18 to the lambda's third slot (bits 7-9).
            // The 6 marks its first argument as static.
            Integer flags = i6 >> 9 & 896 | 6;
            content.invoke(BoxScopeInstance.INSTANCE, focused, composer, flags);
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }
        Shape finalShape = shape;
        // When this scope recomposes alone, the card is called again with the same arguments and
        // the resolved shape.
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new TvScaleCardUpdate(onClick, modifier, z, finalShape, scaleOnFocus, content, i, i2));
        }
    }

    /**
     * Switch drawn on a canvas, with z as its checked value. An omitted modifier (bit 2 of i2)
     * becomes ComposeScope.companion.
     */
    public static final void TvSwitch(boolean z, Modifier modifier, Shape shape, Composer composer, int i, int i2) {
        composer = composer.startRestartGroup(240016798);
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
        if (composer.shouldExecute((i3 & 147) != 146, i3 & 1)) {
            composer.startDefaults();
            if ((i & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
            } else if (i4 != 0) {
                modifier = Modifier.Companion;
            }
            composer.endDefaults();
            Object rememberedValue = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (rememberedValue == empty) {
                // Starts at 1 and is handed to the effect below.
                rememberedValue = PrimitiveSnapshotStateKt.mutableFloatStateOf(1.0F);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableFloatState floatState = (MutableFloatState) rememberedValue;
            Object rememberedValue2 = composer.rememberedValue();
            if (rememberedValue2 == empty) {
                // Starts as a zero size and is shared by the size callback and the draw lambda.
                rememberedValue2 = SnapshotStateKt.mutableStateOf(SwitchDrawLambda.ZERO_SIZE, SnapshotStateKt.structuralEqualityPolicy());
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
                rememberedValue3 = SwitchEffect.thumb(z, floatState);
                composer.updateRememberedValue(rememberedValue3);
            }
            // Keyed on z. Flipping the switch cancels the running effect and starts a new one.
            EffectsKt.LaunchedEffect(key, (Function2) rememberedValue3, composer, 0);
            // FillElement makes the switch fill the space it is given.
            Modifier modifier2 = SizeKt.fillMaxSize(modifier, 1.0F);
            Object rememberedValue4 = composer.rememberedValue();
            if (rememberedValue4 == empty) {
                rememberedValue4 = new ColorTransform(sizeState, (byte) 23);
                composer.updateRememberedValue(rememberedValue4);
            }
            Modifier modifier3 = ClipKt.clip(OnRemeasuredModifierKt.onSizeChanged(modifier2, (Function1) rememberedValue4), shape);
            Object rememberedValue5 = composer.rememberedValue();
            if (rememberedValue5 == empty) {
                rememberedValue5 = new SwitchLayerLambda((byte) 0);
                composer.updateRememberedValue(rememberedValue5);
            }
            Modifier modifier4 = GraphicsLayerModifierKt.graphicsLayer(modifier3, (Function1) rememberedValue5);
            boolean changed = composer.changed(floatState);
            Object rememberedValue6 = composer.rememberedValue();
            if (changed || rememberedValue6 == empty) {
                // Rebuilt only for a new floatState instance. sizeState is always the same
                // remembered one.
                rememberedValue6 = new SwitchDrawLambda(floatState, sizeState, (byte) 22);
                composer.updateRememberedValue(rememberedValue6);
            }
            CanvasKt.Canvas(modifier4, (Function1) rememberedValue6, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        Modifier finalModifier = modifier;
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new TvSwitchUpdate(z, finalModifier, shape, i, i2));
        }
    }
}
