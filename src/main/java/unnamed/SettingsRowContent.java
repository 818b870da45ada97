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
 * icon, title, the value or description line, and the switch of a SWITCH item. first is the entry,
 * second the line under the title, third the item's state.
 */
public final class SettingsRowContent implements Function4<Object, Object, Object, Object, Object> {
    public final byte kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public SettingsRowContent(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object scope, Object selected, Object param1, Object param2) {
        SettingsEntry setting = (SettingsEntry) this.first;
        String value = (String) this.second;
        // The third field must hold a MutableState, or this cast throws
        // ClassCastException.
        MutableState variable = (MutableState) this.third;
        Object state5 = scope;
        boolean checker = (boolean) selected;
        Composer composer3 = (Composer) param1;
        int newValue = (int) param2;
        // Throws NullPointerException when scope is null.
        state5.getClass();
        int level = newValue;
        if ((newValue & 0x30) == 0) {
            level |= composer3.changed(checker) ? 32 : 16;
        }
        if (composer3.shouldExecute((level & 0x91) != 144, level & 1)) {
            Modifier flex = SizeKt.fillMaxWidth(Modifier.Companion, 1.0f);
            ProvidableCompositionLocal colorsKey;
            long color2;
            // Selected rows use the highlight colour and others use the surface colour.
            // colorsKey is assigned in both branches, so it is always set below.
            if (checker) {
                composer3.startReplaceGroup(452024261);
                colorsKey = ThemeLocals.colors;
                color2 = ((ThemeColors) composer3.consume(colorsKey)).highlightColor;
                composer3.endReplaceGroup();
            } else {
                composer3.startReplaceGroup(452131366);
                colorsKey = ThemeLocals.colors;
                color2 = ((ThemeColors) composer3.consume(colorsKey)).surfaceColor;
                composer3.endReplaceGroup();
            }
            Modifier background = androidx.compose.foundation.a.b(flex, color2, ShapeDefaults.cardShape);
            Modifier padded = androidx.compose.foundation.layout.a.i(background, 18.0f, 14.0f);
            Alignment.Vertical sectionAlign = Alignment.Companion.getCenterVertically();
            Arrangement.Horizontal sectionArrangement = SpacedArrangement.spacedBy(16.0f);
            MeasurePolicy sectionPolicy = RowKt.rowMeasurePolicy(sectionArrangement, sectionAlign, composer3, 54);
            int rand3 = composer3.getCompoundKeyHash();
            CompositionLocalMap sectionCtx = composer3.getCurrentCompositionLocalMap();
            Modifier sectionMod = ComposedModifierKt.materializeModifier(composer3, padded);
            Function0 sectionFactory = ComposeUiNode.Companion.getConstructor();
            composer3.startReusableNode();
            if (composer3.getInserting()) {
                composer3.createNode(sectionFactory);
            } else {
                composer3.useNode();
            }
            Function2 colPolicyProp = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeNodeSetter.set(composer3, colPolicyProp, sectionPolicy);
            Function2 colCtxProp = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeNodeSetter.set(composer3, colCtxProp, sectionCtx);
            Function2 colRndProp = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composer3.getInserting() || !Objects.equals(composer3.rememberedValue(), rand3)) {
                composer3.updateRememberedValue(rand3);
                composer3.apply(rand3, colRndProp);
            }
            Function2 colModProp = ComposeUiNode.Companion.getSetModifier();
            ComposeNodeSetter.set(composer3, colModProp, sectionMod);
            ImageComposable.draw(PainterResources_androidKt.painterResource(setting.iconRes, composer3, 0), null,
                    androidx.compose.foundation.layout.c.j(Modifier.Companion, 30.0f),
                    TvControlsKt.getContentColor(composer3), composer3, 0);
            LayoutWeightElement weightMod = new LayoutWeightElement(1.0f, true);
            // Built with no spacing object, unlike the outer row.
            MeasurePolicy inner2Policy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer3, 0);
            int rand4 = composer3.getCompoundKeyHash();
            CompositionLocalMap inner2Ctx = composer3.getCurrentCompositionLocalMap();
            Modifier inner2Mod = ComposedModifierKt.materializeModifier(composer3, weightMod);
            composer3.startReusableNode();
            if (composer3.getInserting()) {
                composer3.createNode(sectionFactory);
            } else {
                composer3.useNode();
            }
            ComposeNodeSetter.set(composer3, colPolicyProp, inner2Policy);
            ComposeNodeSetter.set(composer3, colCtxProp, inner2Ctx);
            if (composer3.getInserting() || !Objects.equals(composer3.rememberedValue(), rand4)) {
                composer3.updateRememberedValue(rand4);
                composer3.apply(rand4, colRndProp);
            }
            ComposeNodeSetter.set(composer3, colModProp, inner2Mod);
            LabeledText.draw(StringResources_androidKt.stringResource(setting.titleRes, composer3, 0), null,
                    ((ThemeColors) composer3.consume(colorsKey)).titleColor, 17.0f,
                    FontWeight.Companion.getSemiBold(), composer3, 0);
            // The value line appears only for a non-empty string. An empty string leaves
            // an empty group.
            if (value.length() > 0) {
                composer3.startReplaceGroup(487559752);
                LabeledText.draw(value, null, ((ThemeColors) composer3.consume(colorsKey)).secondaryColor,
                        14.0f, FontWeight.Companion.getNormal(), composer3, 0);
                composer3.endReplaceGroup();
            } else {
                composer3.startReplaceGroup(487833637);
                composer3.endReplaceGroup();
            }
            composer3.endNode();
            // Only SWITCH settings show a control. The held value must be a non-null
            // Boolean, or getClass or the cast throws.
            if (setting.kind == ItemKind.SWITCH) {
                composer3.startReplaceGroup(-719475990);
                Object value2 = variable.getValue();
                value2.getClass();
                TvControlsKt.TvSwitch((Boolean) value2, androidx.compose.foundation.layout.c.k(Modifier.Companion, 52.0f, 30.0f), RoundedCornerShapeKt.getCircleShape(), composer3, 0, 0);
                composer3.endReplaceGroup();
            } else {
                composer3.startReplaceGroup(-719317425);
                composer3.endReplaceGroup();
            }
            composer3.endNode();
        } else {
            composer3.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
