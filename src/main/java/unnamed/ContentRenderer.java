/*
 * Renders one catalog entry as a row: an icon, a weighted column with the name and a subtitle, and
 * a badge when the entry's group has more than one source. render casts the three stored objects
 * to the entry, a list handed to the icon, and the group. Nodes are started, filled through
 * property setters and closed in a fixed order. Every kind takes this path and returns the unit
 * value.
 */
package unnamed;

import androidx.compose.foundation.layout.LayoutWeightElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 draws a catalog entry row with icon, name, subtitle and an extra-sources badge (the
 * settings row kind is SettingsRowContent now). The meaning of first, second and third depends on
 * kind.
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
            default:
            case 0:
                AppListing entry = (AppListing) this.first;
                List channel = (List) this.second;
                EntryGroup selection = (EntryGroup) this.third;
                ArrayList sources = selection.entries;
                Object numericId = scope;
                boolean style = (boolean) selected;
                UiComposer composer = (UiComposer) param1;
                int mask = (int) param2;
                // getClass on the scope throws a NullPointerException when it is null, before any
                // drawing starts.
                numericId.getClass();
                int index = mask;
                // When bits 0x30 of the mask are clear, the composer is asked whether style
                // changed and 32 or 16 is merged in; mask 0 with an unchanged style gives index
                // 16.
                if ((mask & 0x30) == 0) {
                    index |= composer.changed(style) ? 32 : 16;
                }
                // The second argument is false only when index & 0x91 equals 144; index 16 gives
                // 16 & 0x91 = 16, so that call passes true.
                if (composer.shouldExecute(index & 1, (index & 0x91) != 144)) {
                    UiModifier bg = androidx.compose.foundation.layout.c.c(ComposeScope.INSTANCE, 1.0f);
                    UiModifier wrapped = androidx.compose.foundation.layout.a.i(bg, 16.0f, 12.0f);
                    SpacedArrangement rowArrangement = new SpacedArrangement(16.0f, true, new SwitchLambda((byte) 0));
                    VerticalAlign rowAlign = Alignments.centerVertically;
                    RowMeasure rowPolicy = RememberComposable.rowPolicy(rowArrangement, rowAlign, composer, 54);
                    long counter = composer.compoundKeyHash;
                    // Folds the 64-bit compound key hash into an int by XORing its high and low
                    // halves; it is written to the node only while inserting or when the stored
                    // slot differs.
                    int rand = (int) (counter ^ (counter >>> 32));
                    LocalsMap rowCtx = composer.currentLocals();
                    UiModifier rowMod = ModifierMaterializer.materialize(composer, wrapped);
                    ComposeNodeCompanion.INSTANCE.getClass();
                    ApplyBlock rowFactory = ComposeNodeFactories.nodeFactory;
                    composer.startNode();
                    // While inserting, a new node is built from the factory; otherwise the node
                    // already at this position is reused.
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
                    if (composer.inserting || !ComposeObjects.areEqual(composer.nextSlot(), rand)) {
                        ComposeNodeUpdater.updateKeyHash(rand, composer, rand, rndProp);
                    }
                    ComposeNodeProperty modProp = ComposeNodeFactories.modifierSetter;
                    ComposeNodeSetter.set(composer, modProp, rowMod);
                    // The flag value shifts the style bits into 0x380 and adds 0x30; index 32
                    // gives (32 << 3) & 0x380 = 0x100, so 0x130 is passed.
                    PackageNames.appIcon(entry.getIcon(),
                            androidx.compose.foundation.layout.c.j(ComposeScope.INSTANCE, 54.0f), style, null,
                            channel, composer, ((index << 3) & 0x380) | 0x30, 8);
                    // Weight 1 with fill on gives the column the row width left after the 54-unit
                    // icon and the 16-unit gap.
                    LayoutWeightElement weight = new LayoutWeightElement(1.0f, true);
                    SpacedArrangement colArrangement = new SpacedArrangement(3.0f, true, new SwitchLambda((byte) 0));
                    ColumnMeasure colPolicy = RowLayout.columnPolicy(colArrangement, Alignments.start, composer, 6);
                    long counter2 = composer.compoundKeyHash;
                    int rand2 = (int) (counter2 ^ (counter2 >>> 32));
                    LocalsMap colCtx = composer.currentLocals();
                    UiModifier colMod = ModifierMaterializer.materialize(composer, weight);
                    composer.startNode();
                    if (composer.inserting) {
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
                    AppListing primary = selection.primary;
                    String sourceLabel = primary.label;
                    // A null source label falls back to the primary entry's default label.
                    if (sourceLabel == null) {
                        sourceLabel = primary.getDefaultLabel();
                    }
                    String version = primary.versionName;
                    // A blank version name counts as missing; the version code then replaces it
                    // with a fixed prefix when positive, so code 42 yields the prefix then 42,
                    // while code 0 or below leaves no version.
                    if (version != null && StringChecks.isBlank(version)) {
                        version = null;
                    }
                    if (version == null) {
                        long code = primary.getVersionCode();
                        version = code > 0L ? Strings.concatLong("\u043a\u043e\u0434 ", code) : null;
                    }
                    // Extra sources are the group's entries past the first, floored at 0 so an
                    // empty list gives 0 instead of -1.
                    int extraCount = sources.size() - 1;
                    if (extraCount < 0) {
                        extraCount = 0;
                    }
                    String moreSources;
                    // One extra source uses a fixed phrase; with more, the count goes between two
                    // fixed strings, so 3 extras give prefix, 3, suffix.
                    if (extraCount > 0) {
                        moreSources = extraCount == 1
                                ? "\u0435\u0449\u0451 1 \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a"
                                : Strings.concatInt("\u0435\u0449\u0451 ", extraCount,
                                " \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a\u0430");
                    } else {
                        moreSources = null;
                    }
                    // Null parts are dropped before joining with a bullet separator, so a missing
                    // version leaves no doubled separator; a label plus 2 extras gives two parts.
                    String subtitle = CollectionOps.joinToString(
                            ArrayOps.filterNotNull(new String[]{sourceLabel, version, moreSources}), " \u2022 ",
                            null, null, null, 62);
                    long subtitleSize = DpUnits.sp(14);
                    LocalKey colorsKey = ThemeLocals.colors;
                    LabeledText.draw(subtitle, null, ((ThemeColors) composer.consume(colorsKey)).subtleTextColor,
                            subtitleSize, null, 0L, 0L, 2, false, 1, 0, null, composer, 24576, 24960, 241642);
                    // Closes the column so the badge becomes the row's next child.
                    composer.endGroup(true);
                    int hit = sources.size() - 1;
                    // Recomputes the same floored count; the badge surface in the highlight and
                    // secondary theme colors is drawn only above 0, and the else branch opens and
                    // closes an empty group under another key.
                    if ((hit < 0 ? 0 : hit) > 0) {
                        composer.startGroup(-879323080);
                        long policy2 = ((ThemeColors) composer.consume(colorsKey)).highlightColor;
                        long policy3 = ((ThemeColors) composer.consume(colorsKey)).secondaryColor;
                        SurfaceBox.draw(null, CommonShapes.rounded, policy2, policy3, 0.0f, null,
                                ComposableLambdas.wrap(1127473709, new ContentLambda(selection, (byte) 13), composer),
                                composer, 12582912, 113);
                        composer.endGroup(false);
                    } else {
                        composer.startGroup(-878706645);
                        composer.endGroup(false);
                    }
                    composer.endGroup(true);
                } else {
                    // When the composer does not execute, it skips to the end of this group and
                    // nothing in the row is emitted again.
                    composer.skipToGroupEnd();
                }
                result = UnitValue.INSTANCE;
                break;

        }
        return result;
    }
}
