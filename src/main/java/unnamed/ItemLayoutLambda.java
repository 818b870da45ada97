/*
 * A composable content lambda for one recommendation item. It is called with a column scope, an
 * enabled flag, the composer and change bits. It emits a box node, and inside it a text input
 * bound to the title state with a remembered change callback, a surface view when the item has a
 * non-blank collection name, an installed badge when installed is true, a name bar when enabled is
 * true, and a switch showing enabled. Each optional piece has its own replace group, empty when
 * absent, so the group structure stays the same whichever branch runs.
 */
package unnamed;

import androidx.compose.foundation.layout.FillElement;

import com.greenline.store.R;

import java.util.List;

public final class ItemLayoutLambda implements QuadFunction {
    public final RecommendationItem itemState;
    /**
     * Supplies the text input's value and is captured, with subtitleState and suggestions, by the
     * remembered callback.
     */
    public final MutableStateRef titleState;
    public final MutableStateRef subtitleState;
    public final List suggestions;
    /**
     * Rendered inside a movable group keyed by this holder.
     */
    public final VideoSurfaceHolder actionIcon;
    /**
     * Decides whether the installed badge is emitted.
     */
    public final boolean installed;

    public ItemLayoutLambda(RecommendationItem itemState, MutableStateRef titleState,
                            MutableStateRef subtitleState, List suggestions,
                            VideoSurfaceHolder actionIcon, boolean installed) {
        this.itemState = itemState;
        this.titleState = titleState;
        this.subtitleState = subtitleState;
        this.suggestions = suggestions;
        this.actionIcon = actionIcon;
        this.installed = installed;
    }

    @Override
    public final Object invoke(Object a1, Object a2, Object a3, Object a4) {
        RecommendationItem item = this.itemState;
        AppListing anime = item.entry;
        ContentScope columnScope = (ContentScope) a1;
        boolean enabled = (Boolean) a2;
        ComposeHost composer = (ComposeHost) a3;
        int changed = (Integer) a4;
        columnScope.getClass();

        // When neither 0x10 nor 0x20 is set, the caller gave no change information for enabled, so
        // the composer is asked: 0x20 marks it changed and 0x10 marks it unchanged.
        if ((changed & 0x30) == 0) {
            changed |= composer.changed(enabled) ? 0x20 : 0x10;
        }

        // shouldExecute receives bit 0 and whether the bits under 0x91 differ from 0x90 (0x80 and
        // 0x10 set, bit 0 clear). If it returns false, skipToGroupEnd skips the whole body so the
        // composer's group positions stay aligned.
        if (composer.shouldExecute(changed & 1, (changed & 0x91) != 0x90)) {
            // Build the outer box layout
            FillElement fillElement = androidx.compose.foundation.layout.c.c;
            LayoutPolicy measurePolicy = BoxLayout.boxPolicy(Alignments.contentAlignment, false);
            long k = composer.compoundKeyHash;
            // The 64-bit compound key is folded to an int the same way Long.hashCode folds it, so
            // it can be compared with the remembered key hash below.
            int keyHash = (int) (k ^ (k >>> 32));
            LocalsMap compositionContext = composer.currentLocals();
            ModifierChain mod = ModifierMaterializer.materialize(composer, fillElement);
            ComposeNodeCompanion.instance.getClass();
            ApplyBlock layoutMeasurePolicyApplyBlock = ComposeNodeFactories.nodeFactory;
            // startReusableNode must be followed by createNode on first insertion or useNode on
            // recomposition, and both must come before the property setters.
            composer.startReusableNode();

            if (composer.inserting) {
                composer.createNode(layoutMeasurePolicyApplyBlock);
            } else {
                composer.useNode();
            }

            ComposeNodeProperty setPolicy = ComposeNodeFactories.setMeasurePolicy;
            ComposeNodeSetter.set(composer, setPolicy, measurePolicy);
            ComposeNodeProperty setComposition = ComposeNodeFactories.setLocals;
            ComposeNodeSetter.set(composer, setComposition, compositionContext);

            ComposeNodeProperty setKey = ComposeNodeFactories.setKeyHash;
            // The key hash is written only on insertion or when it differs from the remembered
            // value, so an unchanged node is not updated again.
            if (composer.inserting || !ComposeObjects.areEqual(composer.rememberedValue(), keyHash)) {
                ComposeNodeUpdater.update(keyHash, composer, keyHash, setKey);
            }

            ComposeNodeProperty setModifier = ComposeNodeFactories.setModifier;
            ComposeNodeSetter.set(composer, setModifier, mod);

            // The first text argument comes from titleState, and the second is the listing's name
            // rather than subtitleState.
            String title = (String) this.titleState.getValue();
            String subtitle = anime.getName();

            boolean rememberEqTitle = composer.changedObject(this.titleState);
            boolean rememberEqSubtitle = composer.changedObject(this.subtitleState);
            boolean rememberEqSuggestions = composer.changedInstance(this.suggestions);
            // The callback is rebuilt when titleState, subtitleState or suggestions changed, or
            // when nothing is remembered yet (the EMPTY sentinel). Otherwise the stored callback
            // is reused, and the text input gets the same instance.
            Object obj = composer.rememberedValue();
            if (!rememberEqTitle && !rememberEqSubtitle && !rememberEqSuggestions
                    && obj != RememberSentinel.EMPTY) {
                // skip
            } else {
                RememberedCallback updater = new RememberedCallback(this.suggestions, this.titleState, this.subtitleState, (byte) 16);
                composer.updateRememberedValue(updater);
                obj = updater;
            }

            TextWidgets.textInput(title, subtitle, fillElement,
                    null, null, (Func1) obj, TextInputDefaults.DEFAULT, composer, 0x180, 64248);

            String collectionName = item.collectionName;
            // A null or blank collection name yields only an empty replace group with a different
            // key.
            if (collectionName != null && !StringBlanks.isBlank(collectionName)) {
                composer.startReplaceGroup(852858847);

                VideoSurfaceHolder holder = this.actionIcon;
                // Keying the movable group by the holder lets composition match the surface view's
                // state to the holder rather than to its position. The two endGroup calls close
                // the movable group and then the replace group.
                composer.startMovableGroup(-665223766, holder);
                SurfaceViews.render(holder, fillElement, composer, 0x38);
                composer.endGroup(false);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(853030866);
                composer.endGroup(false);
            }

            if (this.installed) {
                composer.startReplaceGroup(853075940);
                String appInstalledText = TextWidgets.stringResource(R.string.app_installed, composer);

                androidx.compose.foundation.layout.b rowScope = androidx.compose.foundation.layout.b.a;
                ModifierChain padded = rowScope.a(ComposeScope.INSTANCE, Alignments.badgeAlignment);
                padded = androidx.compose.foundation.layout.a.h(padded, 8.0f);
                padded = androidx.compose.foundation.a.b(padded, ColorFactory.fromArgb(3859681299L), DefaultShape.INSTANCE);
                padded = androidx.compose.foundation.layout.a.i(padded, 9.0f, 4.0f);

                // Read from the theme colors local each time this runs, so the badge follows the
                // current theme.
                long contentColor = ((ThemeColors) composer.consume(ThemeLocals.colors)).textColor;
                long fontSizeSp = DpUnits.sp(12);

                LabeledText.text(appInstalledText, padded, contentColor, fontSizeSp, null,
                        0L, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262120);

                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(853550674);
                composer.endGroup(false);
            }

            // The name bar is a second box node, built with the same apply block and setters as
            // the outer box but with its own key hash, locals and modifier.
            if (enabled) {
                composer.startReplaceGroup(853745416);
                androidx.compose.foundation.layout.b rowScope = androidx.compose.foundation.layout.b.a;

                ModifierChain fillW = androidx.compose.foundation.layout.c.c(ComposeScope.INSTANCE, 1.0f);
                fillW = androidx.compose.foundation.layout.c.e(fillW, 34.0f);
                ModifierChain rowModifier = rowScope.a(fillW, Alignments.barAlignment);
                rowModifier = androidx.compose.foundation.a.b(rowModifier, ColorFactory.fromArgb(3859681299L), ShapeTokens.barShape);

                LayoutPolicy boxPolicy = BoxLayout.boxPolicy(Alignments.barContentAlignment, false);
                long bk = composer.compoundKeyHash;
                int bkHash = (int) (bk ^ (bk >>> 32));
                LocalsMap bComposition = composer.currentLocals();
                ModifierChain boxMod = ModifierMaterializer.materialize(composer, rowModifier);

                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(layoutMeasurePolicyApplyBlock);
                } else {
                    composer.useNode();
                }
                ComposeNodeSetter.set(composer, setPolicy, boxPolicy);
                ComposeNodeSetter.set(composer, setComposition, bComposition);
                if (composer.inserting || !ComposeObjects.areEqual(composer.rememberedValue(), bkHash)) {
                    ComposeNodeUpdater.update(bkHash, composer, bkHash, setKey);
                }
                ComposeNodeSetter.set(composer, setModifier, boxMod);

                String itemName = anime.getName();

                ModifierChain fillW2 = androidx.compose.foundation.layout.c.c(ComposeScope.INSTANCE, 1.0f);
                ModifierChain pad = androidx.compose.foundation.layout.a.j(fillW2, 11f, 0f, 2);
                pad = pad.then(enabled ? androidx.compose.foundation.a.c() : ComposeScope.INSTANCE);

                long contentColor = ((ThemeColors) composer.consume(ThemeLocals.colors)).textColor;
                long fontSizeSp = DpUnits.sp(14);

                TextWeights weight = TextWeights.titleWeight;
                LabeledText.text(itemName, pad, contentColor, fontSizeSp, weight,
                        0L, 0L, 0, false, 1, 0, null, composer, 1597440, 24576, 245672);

                // endGroup(true) closes the bar's node and endGroup(false) closes the replace
                // group around it.
                composer.endGroup(true);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(854862098);
                composer.endGroup(false);
            }

            boolean switchChecked = enabled;
            // Shifts enabled's change bits down into the slot the switch expects for its first
            // argument. Example: 0x20 becomes 0x4 and 0x10 becomes 0x2; the mask 0xe also keeps
            // the bit that 0x40 lands on.
            int shift = (changed >> 3) & 0xe;
            TvControlsKt.TvSwitch(switchChecked, fillElement, DefaultShape.INSTANCE, composer, 0x30 | shift, 0);

            // Closes the outer box node opened by the first startReusableNode.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
