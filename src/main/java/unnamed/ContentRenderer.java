package unnamed;

import androidx.compose.foundation.layout.LayoutWeightElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 draws a catalog entry row with icon, name, subtitle and an extra-sources badge. Any other
 * kind draws a settings row with icon, title, optional value and optional switch. The meaning of
 * first, second and third depends on kind.
 */
public final class ContentRenderer implements RenderCallback {
    public final byte kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public ContentRenderer(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object render(Object scope, Object selected, Object param1,
                               Object param2) {
        Object result;

        switch (this.kind) {
            case 0:
                CatalogEntry2 entry = (CatalogEntry2) this.first;
                List channel = (List) this.second;
                EntryGroup selection = (EntryGroup) this.third;
                ArrayList sources = selection.entries;
                Object numericId = scope;
                boolean style = (boolean) selected;
                UiComposer composer = (UiComposer) param1;
                int mask = (int) param2;
                // Throws NullPointerException when scope is null.
                numericId.getClass();
                int index = mask;
                // When the caller left the 0x30 bits clear, they are filled in for selected: 32 if
                // it changed, 16 if not.
                if ((mask & 0x30) == 0) {
                    index |= composer.changed(style) ? 32 : 16;
                }
                // The second argument is false only when bit 0 is clear and bits 4 and 7 are set,
                // for example index 0x90.
                if (composer.shouldExecute(index & 1, (index & 0x91) != 144)) {
                    UiModifier bg = androidx.compose.foundation.layout.c.c(ComposeScope.INSTANCE, 1.0f);
                    UiModifier wrapped = androidx.compose.foundation.layout.a.i(bg, 16.0f, 12.0f);
                    SpacedArrangement rowArrangement = new SpacedArrangement(16.0f, true, new SwitchLambda((byte) 0));
                    VerticalAlign rowAlign = Alignments.centerVertically;
                    RowMeasure rowPolicy = RememberComposable.rowPolicy(rowArrangement, rowAlign, composer, 54);
                    long counter = composer.compoundKeyHash;
                    // Folds the 64-bit key hash into an int by XORing its halves. For example,
                    // 0x0000000100000002 becomes 3.
                    int rand = (int) (counter ^ (counter >>> 32));
                    LocalsMap rowCtx = composer.currentLocals();
                    UiModifier rowMod = ModifierMaterializer.materialize(composer, wrapped);
                    ComposeNodeCompanion.INSTANCE.getClass();
                    ApplyBlock rowFactory = ComposeNodeFactories.nodeFactory;
                    composer.startNode();
                    // A node is created only while inserting; otherwise the existing one is
                    // reused. The setters must follow startNode in this order.
                    if (composer.inserting) {
                        composer.createNode(rowFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposeNodeProperty policyProp = ComposeNodeFactories.measurePolicySetter;
                    ComposeNodeSetter.set(composer, policyProp, rowPolicy);
                    ComposeNodeProperty ctxProp = ComposeNodeFactories.localsSetter;
                    ComposeNodeSetter.set(composer, ctxProp, rowCtx);
                    ComposeNodeProperty rndProp = ComposeNodeFactories.keyHashSetter;
                    // The key hash is written only on insert or when the stored slot value
                    // differs.
                    if (composer.inserting || !ComposeObjects.areEqual(composer.nextSlot(), rand)) {
                        ComposeNodeUpdater.updateKeyHash(rand, composer, rand, rndProp);
                    }
                    ComposeNodeProperty modProp = ComposeNodeFactories.modifierSetter;
                    ComposeNodeSetter.set(composer, modProp, rowMod);
                    PackageNames.appIcon(entry.getIcon(),
                            androidx.compose.foundation.layout.c.j(ComposeScope.INSTANCE, 54.0f), style, null,
                            channel, composer, ((index << 3) & 0x380) | 0x30, 8);
                    LayoutWeightElement weight = new LayoutWeightElement(1.0f, true);
                    SpacedArrangement colArrangement = new SpacedArrangement(3.0f, true, new SwitchLambda((byte) 0));
                    ColumnMeasure colPolicy = RowLayout.columnPolicy(colArrangement, Alignments.start, composer, 6);
                    long counter2 = composer.compoundKeyHash;
                    int rand2 = (int) (counter2 ^ (counter2 >>> 32));
                    LocalsMap colCtx = composer.currentLocals();
                    UiModifier colMod = ModifierMaterializer.materialize(composer, weight);
                    composer.startNode();
                    if (composer.inserting) {
                        // The column reuses the row's node factory.
                        composer.createNode(rowFactory);
                    } else {
                        composer.useNode();
                    }
                    ComposeNodeSetter.set(composer, policyProp, colPolicy);
                    ComposeNodeSetter.set(composer, ctxProp, colCtx);
                    if (composer.inserting || !ComposeObjects.areEqual(composer.nextSlot(), rand2)) {
                        ComposeNodeUpdater.updateKeyHash(rand2, composer, rand2, rndProp);
                    }
                    ComposeNodeSetter.set(composer, modProp, colMod);
                    String name = entry.getName();
                    TextWeights weight2 = TextWeights.emphasized;
                    long size = DpUnits.sp(18);
                    LabeledText.draw(name, null, 0L, size, weight2, 0L, 0L, 2, false, 1, 0, null, composer, 1597440, 24960, 241582);
                    CatalogEntry2 primary = selection.primary;
                    String sourceLabel = primary.label;
                    // A null label falls back to the entry's default label.
                    if (sourceLabel == null) {
                        sourceLabel = primary.getDefaultLabel();
                    }
                    String version = primary.versionName;
                    // A blank version name counts as absent. The version code is used only when it
                    // is above 0; otherwise the version part is left out.
                    if (version != null && StringChecks.isBlank(version)) {
                        version = null;
                    }
                    if (version == null) {
                        long code = primary.getVersionCode();
                        version = code > 0L ? Strings.concatLong("\u043a\u043e\u0434 ", code) : null;
                    }
                    // Counts sources beyond the first, clamped so an empty list gives 0 rather
                    // than -1. Three sources give 2.
                    int extraCount = sources.size() - 1;
                    if (extraCount < 0) {
                        extraCount = 0;
                    }
                    String moreSources;
                    if (extraCount > 0) {
                        // Exactly one extra source uses a fixed phrase. Two or more put the count
                        // between a prefix and a suffix.
                        moreSources = extraCount == 1
                                ? "\u0435\u0449\u0451 1 \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a"
                                : Strings.concatInt("\u0435\u0449\u0451 ", extraCount,
                                " \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a\u0430");
                    } else {
                        moreSources = null;
                    }
                    // Null parts are dropped before joining, so missing label, version or count
                    // leave no stray separators.
                    String subtitle = CollectionOps.joinToString(
                            ArrayOps.filterNotNull(new String[]{sourceLabel, version, moreSources}), " \u2022 ",
                            null, null, null, 62);
                    long subtitleSize = DpUnits.sp(14);
                    LocalKey colorsKey = ThemeLocals.colors;
                    LabeledText.draw(subtitle, null, ((ThemeColors) composer.consume(colorsKey)).subtleTextColor,
                            subtitleSize, null, 0L, 0L, 2, false, 1, 0, null, composer, 24576, 24960, 241642);
                    // Closes the text column node opened above.
                    composer.endGroup(true);
                    int hit = sources.size() - 1;
                    // Same clamped count as extraCount, so the badge appears only when more than
                    // one source exists.
                    if ((hit < 0 ? 0 : hit) > 0) {
                        composer.startGroup(-879323080);
                        long policy2 = ((ThemeColors) composer.consume(colorsKey)).highlightColor;
                        long policy3 = ((ThemeColors) composer.consume(colorsKey)).secondaryColor;
                        SurfaceBox.draw(null, CommonShapes.rounded, policy2, policy3, 0.0f, null,
                                ComposableLambdas.wrap(1127473709, new ContentLambda(selection, (byte) 13), composer),
                                composer, 12582912, 113);
                        composer.endGroup(false);
                    } else {
                        // An empty group with its own key keeps the group structure the same shape
                        // whether or not the badge is shown.
                        composer.startGroup(-878706645);
                        composer.endGroup(false);
                    }
                    // Closes the row node.
                    composer.endGroup(true);
                } else {
                    composer.skipToGroupEnd();
                }
                result = UnitValue.INSTANCE;
                break;

            default:
                SettingRow setting = (SettingRow) this.first;
                String value = (String) this.second;
                // The third field must hold a MutableValue, or this cast throws
                // ClassCastException.
                ValueHolder variable = (MutableValue) this.third;
                Object state5 = scope;
                boolean checker = (boolean) selected;
                UiComposer composer3 = (UiComposer) param1;
                int newValue = (int) param2;
                // Throws NullPointerException when scope is null.
                state5.getClass();
                int level = newValue;
                if ((newValue & 0x30) == 0) {
                    level |= composer3.changed(checker) ? 32 : 16;
                }
                if (composer3.shouldExecute(level & 1, (level & 0x91) != 144)) {
                    UiModifier flex = androidx.compose.foundation.layout.c.c(ComposeScope.INSTANCE, 1.0f);
                    LocalKey colorsKey;
                    long color2;
                    // Selected rows use the highlight colour and others use the surface colour.
                    // colorsKey is assigned in both branches, so it is always set below.
                    if (checker) {
                        composer3.startGroup(452024261);
                        colorsKey = ThemeLocals.colors;
                        color2 = ((ThemeColors) composer3.consume(colorsKey)).highlightColor;
                        composer3.endGroup(false);
                    } else {
                        composer3.startGroup(452131366);
                        colorsKey = ThemeLocals.colors;
                        color2 = ((ThemeColors) composer3.consume(colorsKey)).surfaceColor;
                        composer3.endGroup(false);
                    }
                    UiModifier background = androidx.compose.foundation.a.b(flex, color2, CommonShapes.rounded);
                    UiModifier padded = androidx.compose.foundation.layout.a.i(background, 18.0f, 14.0f);
                    VerticalAlign sectionAlign = Alignments.centerVertically;
                    SpacedArrangement sectionArrangement = new SpacedArrangement(16.0f, true, new SwitchLambda((byte) 0));
                    RowMeasure sectionPolicy = RememberComposable.rowPolicy(sectionArrangement, sectionAlign, composer3, 54);
                    long counter4 = composer3.compoundKeyHash;
                    int rand3 = (int) (counter4 ^ (counter4 >>> 32));
                    LocalsMap sectionCtx = composer3.currentLocals();
                    UiModifier sectionMod = ModifierMaterializer.materialize(composer3, padded);
                    ComposeNodeCompanion.INSTANCE.getClass();
                    ApplyBlock sectionFactory = ComposeNodeFactories.nodeFactory;
                    composer3.startNode();
                    if (composer3.inserting) {
                        composer3.createNode(sectionFactory);
                    } else {
                        composer3.useNode();
                    }
                    ComposeNodeProperty colPolicyProp = ComposeNodeFactories.measurePolicySetter;
                    ComposeNodeSetter.set(composer3, colPolicyProp, sectionPolicy);
                    ComposeNodeProperty colCtxProp = ComposeNodeFactories.localsSetter;
                    ComposeNodeSetter.set(composer3, colCtxProp, sectionCtx);
                    ComposeNodeProperty colRndProp = ComposeNodeFactories.keyHashSetter;
                    if (composer3.inserting || !ComposeObjects.areEqual(composer3.nextSlot(), rand3)) {
                        ComposeNodeUpdater.updateKeyHash(rand3, composer3, rand3, colRndProp);
                    }
                    ComposeNodeProperty colModProp = ComposeNodeFactories.modifierSetter;
                    ComposeNodeSetter.set(composer3, colModProp, sectionMod);
                    ImageComposable.draw(PainterResources.load(setting.iconRes, composer3), null,
                            androidx.compose.foundation.layout.c.j(ComposeScope.INSTANCE, 30.0f),
                            TvControlsKt.getContentColor(composer3), composer3, 432, 0);
                    LayoutWeightElement weightMod = new LayoutWeightElement(1.0f, true);
                    // Built with no spacing object, unlike the outer row.
                    ColumnMeasure inner2Policy = RowLayout.columnPolicy(AlignmentHolder.top, Alignments.start, composer3, 0);
                    long counter5 = composer3.compoundKeyHash;
                    int rand4 = (int) (counter5 ^ (counter5 >>> 32));
                    LocalsMap inner2Ctx = composer3.currentLocals();
                    UiModifier inner2Mod = ModifierMaterializer.materialize(composer3, weightMod);
                    composer3.startNode();
                    if (composer3.inserting) {
                        composer3.createNode(sectionFactory);
                    } else {
                        composer3.useNode();
                    }
                    ComposeNodeSetter.set(composer3, colPolicyProp, inner2Policy);
                    ComposeNodeSetter.set(composer3, colCtxProp, inner2Ctx);
                    if (composer3.inserting || !ComposeObjects.areEqual(composer3.nextSlot(), rand4)) {
                        ComposeNodeUpdater.updateKeyHash(rand4, composer3, rand4, colRndProp);
                    }
                    ComposeNodeSetter.set(composer3, colModProp, inner2Mod);
                    LabeledText.draw(StringResources.load(setting.titleRes, composer3), null,
                            ((ThemeColors) composer3.consume(colorsKey)).titleColor, DpUnits.sp(17),
                            TextWeights.emphasized, 0L, 0L, 0, false, 0, 0, null, composer3, 1597440, 0, 262058);
                    // The value line appears only for a non-empty string. An empty string leaves
                    // an empty group.
                    if (value.length() > 0) {
                        composer3.startGroup(487559752);
                        LabeledText.draw(value, null, ((ThemeColors) composer3.consume(colorsKey)).secondaryColor,
                                DpUnits.sp(14), TextWeights.regular, 0L, 0L, 0, false, 0, 0, null, composer3,
                                1597440, 0, 262058);
                        composer3.endGroup(false);
                    } else {
                        composer3.startGroup(487833637);
                        composer3.endGroup(false);
                    }
                    composer3.endGroup(true);
                    // Only SWITCH settings show a control. The held value must be a non-null
                    // Boolean, or getClass or the cast throws.
                    if (setting.kind == SettingKind.SWITCH) {
                        composer3.startGroup(-719475990);
                        Object value2 = variable.getValue();
                        value2.getClass();
                        Dispatcher.switchControl((Boolean) value2, null, false, composer3, 3072);
                        composer3.endGroup(false);
                    } else {
                        composer3.startGroup(-719317425);
                        composer3.endGroup(false);
                    }
                    composer3.endGroup(true);
                } else {
                    composer3.skipToGroupEnd();
                }
                result = UnitValue.INSTANCE;
        }
        return result;
    }
}
