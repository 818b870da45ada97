/*
 * Draws one settings row inside a focusable card by driving the composer directly. It builds a row
 * node holding the icon, then a weighted column with the title and an optional value line, then a
 * switch for SWITCH items. The card's focus flag picks the background colour, and theme colours
 * from ThemeLocals.colors also colour both texts. Each node is opened with startReusableNode,
 * created or reused, then given its measure policy, locals, key hash and modifier, and closed with
 * endNode. The column is closed before the switch, so the switch sits in the row after it.
 */
package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * A settings row's content inside its card (ContentRenderer's settings kind, moved out of it):
 * icon, title, the value or description line, and the switch of a SWITCH item.
 */
public final class SettingsRowContent implements Function4<Object, Object, Object, Object, Object> {
    public final byte kind;

    /**
     * Supplies the icon and title resources, and the kind that decides whether a switch is drawn.
     */
    public final SettingsEntry setting;

    /** The line under the title. */
    public final String value;

    /**
     * Read only for SWITCH settings, where it must hold the Boolean to show.
     */
    public final MutableState itemState;

    public SettingsRowContent(SettingsEntry setting, String value, MutableState itemState, byte kind) {
        this.kind = kind;
        this.setting = setting;
        // Must not be null, because invoke reads its length.
        this.value = value;
        this.itemState = itemState;
    }

    @Override
    public final Object invoke(Object scope, Object focusedArg, Object composerArg, Object changedArg) {
        // The card hands over the focus flag, composer and change mask as plain Objects. The casts
        // unbox them and throw if any of them is null or of another type.
        boolean focused = (boolean) focusedArg;
        Composer composer = (Composer) composerArg;
        int changed = (int) changedArg;
        // Throws NullPointerException when scope is null.
        scope.getClass();
        int dirty = changed;
        if ((changed & 0x30) == 0) {
            // This runs only when the caller has not already marked whether focused changed (both
            // 0x30 bits clear). The composer then compares focused with the value stored last
            // time: 32 marks it changed, 16 unchanged.
            dirty |= composer.changed(focused) ? 32 : 16;
        }
        // The body may be skipped only when dirty & 0x91 equals 144, which means bits 0x80 and
        // 0x10 are set and bit 1 is clear. Example: changed 0 with an unchanged focus gives dirty
        // 16, and 16 & 0x91 is 16, not 144, so the row is composed. Changed 0x80 with the same
        // focus gives 0x90, which allows the skip.
        if (composer.shouldExecute((dirty & 0x91) != 144, dirty & 1)) {
            Modifier fillWidth = SizeKt.fillMaxWidth(Modifier.Companion, 1.0f);
            ProvidableCompositionLocal colorsKey;
            long rowColor;
            // Selected rows use the highlight colour and others use the surface colour.
            // colorsKey is assigned in both branches, so it is always set below.
            if (focused) {
                // Each branch has its own replace group, so a change of focus swaps the group
                // instead of reading slots written by the other branch.
                composer.startReplaceGroup(452024261);
                colorsKey = ThemeLocals.colors;
                rowColor = ((ThemeColors) composer.consume(colorsKey)).highlightColor;
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(452131366);
                colorsKey = ThemeLocals.colors;
                rowColor = ((ThemeColors) composer.consume(colorsKey)).surfaceColor;
                composer.endReplaceGroup();
            }
            Modifier background = androidx.compose.foundation.a.b(fillWidth, rowColor, ShapeDefaults.cardShape);
            Modifier padded = androidx.compose.foundation.layout.a.i(background, 18.0f, 14.0f);
            Alignment.Vertical sectionAlign = Alignment.Companion.getCenterVertically();
            Arrangement.Horizontal sectionArrangement = SpacedArrangement.spacedBy(16.0f);
            // Row children are spaced 16 apart and centred vertically. The same policy object is
            // given to the node below.
            MeasurePolicy sectionPolicy = RowKt.rowMeasurePolicy(sectionArrangement, sectionAlign, composer, 54);
            // The key hash, the composition locals and the materialized modifier are read before
            // the node starts, because the setters below apply them to it.
            int rowKeyHash = composer.getCompoundKeyHash();
            CompositionLocalMap sectionCtx = composer.getCurrentCompositionLocalMap();
            Modifier sectionMod = ComposedModifierKt.materializeModifier(composer, padded);
            Function0 sectionFactory = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();
            // On the first composition the node is created from the UI node constructor. On later
            // ones the existing node is reused and only changed properties are set.
            if (composer.getInserting()) {
                composer.createNode(sectionFactory);
            } else {
                composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeNodeSetter.set(composer, setMeasurePolicy, sectionPolicy);
            Function2 setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeNodeSetter.set(composer, setLocals, sectionCtx);
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            // The key hash is remembered in a slot, so it is applied only when it is new or
            // different. The same check is repeated for the column.
            if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), rowKeyHash)) {
                composer.updateRememberedValue(rowKeyHash);
                composer.apply(rowKeyHash, setKeyHash);
            }
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            ComposeNodeSetter.set(composer, setModifier, sectionMod);
            // The icon comes from the setting's resource at size 30, in the theme's content
            // colour, and is the row's first child.
            ImageComposable.draw(PainterResources_androidKt.painterResource(setting.iconRes, composer, 0), null,
                    androidx.compose.foundation.layout.c.j(Modifier.Companion, 30.0f),
                    TvControlsKt.getContentColor(composer), composer, 0);
            // A weight of 1 with fill set to true makes the column take all the width that the
            // icon and the switch leave.
            LayoutWeightElement weightMod = new LayoutWeightElement(1.0f, true);
            // Built with no spacing object, unlike the outer row.
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
            // The column reuses the row's constructor and setters, since both are layout nodes
            // that differ only in measure policy and modifier.
            int columnKeyHash = composer.getCompoundKeyHash();
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnMod = ComposedModifierKt.materializeModifier(composer, weightMod);
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(sectionFactory);
            } else {
                composer.useNode();
            }
            ComposeNodeSetter.set(composer, setMeasurePolicy, columnPolicy);
            ComposeNodeSetter.set(composer, setLocals, columnLocals);
            if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), columnKeyHash)) {
                composer.updateRememberedValue(columnKeyHash);
                composer.apply(columnKeyHash, setKeyHash);
            }
            ComposeNodeSetter.set(composer, setModifier, columnMod);
            // The title comes from the setting's string resource at size 17, semibold, in the
            // title colour read through the colorsKey set above.
            LabeledText.draw(StringResources_androidKt.stringResource(setting.titleRes, composer, 0), null,
                    ((ThemeColors) composer.consume(colorsKey)).titleColor, 17.0f,
                    FontWeight.Companion.getSemiBold(), composer, 0);
            // The value line appears only for a non-empty string. An empty string leaves
            // an empty group.
            if (value.length() > 0) {
                composer.startReplaceGroup(487559752);
                LabeledText.draw(value, null, ((ThemeColors) composer.consume(colorsKey)).secondaryColor,
                        14.0f, FontWeight.Companion.getNormal(), composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(487833637);
                composer.endReplaceGroup();
            }
            // Closes the column, so the switch below becomes the row's last child, placed after
            // the weighted column.
            composer.endNode();
            // Only SWITCH settings show a control. The held value must be a non-null
            // Boolean, or getClass or the cast throws.
            if (setting.kind == ItemKind.SWITCH) {
                composer.startReplaceGroup(-719475990);
                Object checked = itemState.getValue();
                checked.getClass();
                // The switch receives only the checked value and no click callback, so toggling
                // has to come from the enclosing card.
                TvControlsKt.TvSwitch((Boolean) checked, androidx.compose.foundation.layout.c.k(Modifier.Companion, 52.0f, 30.0f), RoundedCornerShapeKt.getCircleShape(), composer, 0, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-719317425);
                composer.endReplaceGroup();
            }
            // Closes the row node opened before the icon.
            composer.endNode();
        } else {
            // Skipping keeps the row's nodes from the last composition as they are.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
