/*
 * Composables for a TV card that scales when focused and for a canvas-drawn switch, plus a reader
 * for the theme content color. TvScaleCard tracks focus in a remembered boolean that drives an
 * animated scale, the z-index, a shadow draw and the flag passed to its content. TvSwitch keeps a
 * remembered float and size state, updates the float from a LaunchedEffect keyed on checked, and
 * draws from both states. Each composable resolves change bits and defaults, skips when nothing
 * changed, emits its nodes, and registers a restart lambda carrying the same arguments.
 */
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
 * Compose helpers for TV cards, buttons and a switch. Each composable takes change bits in changed,
 * three per parameter starting at bit 1, where 2 means unchanged and 4 means changed. It also
 * takes default bits in defaults, one per parameter.
 */
public abstract class TvControlsKt {

    public static final long focusedColor = ColorKt.Color(4280494128L);
    public static final long defaultColor = ColorKt.Color(4282007883L);

    /**
     * Reads contentColor from the ThemeColors provided through ThemeLocals.LocalThemeColors at
     * this point in the composition.
     */
    public static final long getContentColor(Composer composer) {
        return ((ThemeColors) composer.consume(ThemeLocals.LocalThemeColors)).contentColor;
    }

    public static final void TvScaleCard(Function0 onClick, Modifier modifier, boolean enabled, Shape shape,
                                         float scaleOnFocus, ComposableLambda content, Composer composer, int changed, int defaults) {
        // getClass() throws NullPointerException when onClick is null.
        onClick.getClass();
        // This restart group is closed by endRestartGroup at the end, which both the run and the
        // skip paths reach.
        composer = composer.startRestartGroup(-1636098834);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(modifier) ? 32 : 16;
        }
        // enabled is never compared because its slot is marked static. Shape's slot is marked unchanged
        // unless the caller supplied bits for it.
        int fullDirty = dirty | 384;
        if ((changed & 3072) == 0) {
            fullDirty = dirty | 1408;
        }
        // Bit 16 of defaults means scaleOnFocus was omitted. It then defaults to 1.06 and counts as
        // static.
        int scaleDefault = defaults & 16;
        if (scaleDefault != 0) {
            fullDirty |= 24576;
        } else if ((changed & 24576) == 0) {
            fullDirty |= composer.changed(scaleOnFocus) ? 16384 : 8192;
        }
        if ((196608 & changed) == 0) {
            fullDirty |= composer.changed(content) ? 131072 : 65536;
        }
        // 74899 masks bit 0 and each slot's unchanged bit. The body is skipped only when the
        // result is 74898 (bits 2, 16, 128, 1024, 8192 and 65536), meaning every slot is unchanged
        // or static and bit 0 is clear.
        if (composer.shouldExecute((74899 & fullDirty) != 74898, fullDirty & 1)) {
            composer.startDefaults();
            Shape cardShape;
            int resolvedDirty;
            // When bit 0 of changed is set and the composer is not skipping, the defaults block is
            // skipped and the passed shape is kept.
            if ((changed & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
                // Bits 10-12 (7168), the shape slot, are cleared because the shape used below may
                // differ from the one that was compared.
                resolvedDirty = fullDirty & ~7168;
                cardShape = shape;
            } else {
                // On this path the passed shape and enabled are replaced by
                // ShapeDefaults.cardShape and true. scaleOnFocus becomes 1.06 only when bit 16 of
                // defaults is set.
                Shape defaultShape = ShapeDefaults.cardShape;
                resolvedDirty = fullDirty & ~7168;
                if (scaleDefault != 0) {
                    cardShape = defaultShape;
                    scaleOnFocus = 1.06F;
                } else {
                    cardShape = defaultShape;
                }
                enabled = true;
            }
            composer.endDefaults();
            long contentColor = getContentColor(composer);
            Object rememberedValue = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // Focus starts false and is remembered once, with no key, for the life of this group.
            if (rememberedValue == empty) {
                rememberedValue = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(rememberedValue);
            }
            MutableState focusedState = (MutableState) rememberedValue;
            // The target is scaleOnFocus while focused and 1.0 otherwise, animated by a 150 ms
            // FastOutSlowIn tween with a 0.01 threshold. With the default, a focused card grows to
            // 1.06.
            State scale = AnimateAsStateKt.animateFloatAsState(((Boolean) focusedState.getValue()).booleanValue() ? scaleOnFocus : 1.0F, AnimationSpecKt.tween(150, 0, EasingKt.getFastOutSlowInEasing()), 0.01F, "tvCardScale", null, composer, 0, 20);
            Density density = (Density) composer.consume(CompositionLocalsKt.getLocalDensity());
            Shape shapeDefault = ShapeDefaults.cardShape;
            // The shadow sizes are multiplied by density: at density 2.0, elevation is 28,
            // translationY is 6 and translationX is 2.
            float elevation = 14.0F * density.getDensity();
            float translationY = 3.0F * density.getDensity();
            float translationX = 1.0F * density.getDensity();
            // A focused card gets z-index 1, so it draws above siblings at 0 while scaled up.
            float zIndex = !((Boolean) focusedState.getValue()).booleanValue() ? 0.0F : 1.0F;
            Modifier raised = modifier.then(new ZIndexElement(zIndex));
            boolean scaleChanged = composer.changedInstance(scale);
            Object rememberedLayer = composer.rememberedValue();
            if (scaleChanged || rememberedLayer == empty) {
                // The layer lambda holds the scale State and is rebuilt only when that State
                // instance changes.
                rememberedLayer = new ScaleTransform(scale, (byte) 6);
                composer.updateRememberedValue(rememberedLayer);
            }
            Modifier clipped = ClipKt.clip(GraphicsLayerModifierKt.graphicsLayer(raised, (Function1) rememberedLayer), cardShape);
            Object rememberedFocus = composer.rememberedValue();
            if (rememberedFocus == empty) {
                // The focus-change callback receives focusedState and is remembered once, without
                // a key.
                rememberedFocus = new ColorTransform(focusedState, (byte) 24);
                composer.updateRememberedValue(rememberedFocus);
            }
            Modifier focusAware = FocusChangedModifierKt.onFocusChanged(clipped, (Function1) rememberedFocus);
            shape = cardShape;
            Modifier clickable = androidx.compose.foundation.a.e(focusAware, enabled, null, null, onClick, 14);
            // The shadow lambda is rebuilt when any of its four numbers changes. It receives
            // focusedState as the state object rather than its current value.
            boolean shadowChanged = composer.changed(elevation) | composer.changed(translationY) | composer.changed(contentColor) | composer.changed(translationX);
            Object rememberedShadow = composer.rememberedValue();
            if (shadowChanged || rememberedShadow == empty) {
                rememberedShadow = new ShadowDraw(elevation, translationY, contentColor, translationX, focusedState);
                composer.updateRememberedValue(rememberedShadow);
            }
            Modifier shadowed = DrawModifierKt.drawBehind(clickable, (Function1) rememberedShadow);
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getCenter(), false);
            int compositeKeyHashCode = composer.getCompoundKeyHash();
            CompositionLocalMap currentCompositionLocalScope = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, shadowed);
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
            // The key hash is stored and applied only on insertion or when the slot holds a
            // different value.
            if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), compositeKeyHashCode)) {
                composer.updateRememberedValue(compositeKeyHashCode);
                composer.apply(compositeKeyHashCode, compositeKeyHash);
            }
            ComposeNodeSetter.set(composer, ComposeUiNode.Companion.getSetModifier(), materialized);
            Boolean focused = (Boolean) focusedState.getValue();
            // resolvedDirty >> 9 & 896 moves the content slot's bits 16-18 down to bits 7-9:
            // 131072 >> 9 = 256 and 65536 >> 9 = 128. The 6 sets both bits of the first slot,
            // which takes BoxScope. The focused slot is left 0, so the content compares that value
            // itself.
            Integer flags = resolvedDirty >> 9 & 896 | 6;
            content.invoke(BoxScopeInstance.INSTANCE, focused, composer, flags);
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }
        // The restart lambda captures the values as resolved above, including any replaced shape,
        // enabled or scaleOnFocus, along with the original changed and defaults bits.
        Shape finalShape = shape;
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new TvScaleCardUpdate(onClick, modifier, enabled, finalShape, scaleOnFocus, content, changed, defaults));
        }
    }

    /**
     * Switch drawn on a canvas, on while checked. An omitted modifier (bit 2 of defaults)
     * becomes Modifier.
     */
    public static final void TvSwitch(boolean checked, Modifier modifier, Shape shape, Composer composer, int changed, int defaults) {
        composer = composer.startRestartGroup(240016798);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(checked) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Bit 2 of defaults marks the modifier as omitted. Its slot then gets both bits (48), so
        // it is never compared.
        int modifierDefault = defaults & 2;
        if (modifierDefault != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= composer.changedInstance(modifier) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= composer.changedInstance(shape) ? 256 : 128;
        }
        // 147 masks bit 0 and the unchanged bits 2, 16 and 128. The body is skipped only when the
        // result is 146, meaning all three slots report unchanged.
        if (composer.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            composer.startDefaults();
            // When bit 0 of changed is set and the composer is not skipping, the passed modifier
            // is kept even if bit 2 of defaults is set.
            if ((changed & 1) != 0 && !composer.getSkipping()) {
                composer.skipToGroupEnd();
            } else if (modifierDefault != 0) {
                modifier = Modifier.Companion;
            }
            composer.endDefaults();
            Object rememberedValue = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (rememberedValue == empty) {
                // The float state starts at 1.0 whatever checked is, and is remembered once
                // without a key.
                rememberedValue = PrimitiveSnapshotStateKt.mutableFloatStateOf(1.0F);
                composer.updateRememberedValue(rememberedValue);
            }
            MutableFloatState floatState = (MutableFloatState) rememberedValue;
            Object rememberedSize = composer.rememberedValue();
            if (rememberedSize == empty) {
                // Starts as a zero size and is shared by the size callback and the draw lambda.
                rememberedSize = SnapshotStateKt.mutableStateOf(SwitchDrawLambda.ZERO_SIZE, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(rememberedSize);
            }
            MutableState sizeState = (MutableState) rememberedSize;
            Boolean key = checked;
            // True only when checked's slot reports changed (4), so the effect lambda is rebuilt for a
            // new value.
            boolean checkedChanged = (dirty & 14) == 4;
            // The effect body is rebuilt when the float state instance changes or checked's slot
            // reports changed.
            boolean effectChanged = composer.changed(floatState) | checkedChanged;
            Object rememberedEffect = composer.rememberedValue();
            if (effectChanged || rememberedEffect == empty) {
                rememberedEffect = SwitchEffect.thumb(checked, floatState);
                composer.updateRememberedValue(rememberedEffect);
            }
            // Keyed on checked. Flipping the switch cancels the running effect and starts a new one.
            EffectsKt.LaunchedEffect(key, (Function2) rememberedEffect, composer, 0);
            Modifier filled = SizeKt.fillMaxSize(modifier, 1.0F);
            Object rememberedSizeCallback = composer.rememberedValue();
            if (rememberedSizeCallback == empty) {
                // The size callback receives sizeState and is remembered once, without a key.
                rememberedSizeCallback = new ColorTransform(sizeState, (byte) 23);
                composer.updateRememberedValue(rememberedSizeCallback);
            }
            Modifier clipped = ClipKt.clip(OnRemeasuredModifierKt.onSizeChanged(filled, (Function1) rememberedSizeCallback), shape);
            Object rememberedLayer = composer.rememberedValue();
            if (rememberedLayer == empty) {
                rememberedLayer = new SwitchLayerLambda((byte) 0);
                composer.updateRememberedValue(rememberedLayer);
            }
            Modifier layered = GraphicsLayerModifierKt.graphicsLayer(clipped, (Function1) rememberedLayer);
            boolean positionChanged = composer.changed(floatState);
            Object rememberedDraw = composer.rememberedValue();
            if (positionChanged || rememberedDraw == empty) {
                // The draw lambda receives the float and size states and is rebuilt only when the
                // float state instance changes.
                rememberedDraw = new SwitchDrawLambda(floatState, sizeState, (byte) 22);
                composer.updateRememberedValue(rememberedDraw);
            }
            CanvasKt.Canvas(layered, (Function1) rememberedDraw, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        Modifier finalModifier = modifier;
        ScopeUpdateScope scope = composer.endRestartGroup();
        // Registers a restart lambda with the resolved modifier and the original changed and
        // defaults bits.
        if (scope != null) {
            scope.updateScope(new TvSwitchUpdate(checked, finalModifier, shape, changed, defaults));
        }
    }
}
