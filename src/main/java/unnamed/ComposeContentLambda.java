/*
 * Emits one Compose list row for an app, with the layout chosen by kind. One layout is an update
 * row: an icon or placeholder, a title, a subtitle from the installed to the latest version, and a
 * forward arrow. The other is an installed-app row: icon, title, a package and version line, and
 * the same arrow. Every node follows one sequence: measure policy, folded key hash, locals,
 * materialized modifier, startReusableNode, create or reuse, the four setters, the children, then
 * endNode. Nodes nest, so each startReusableNode pairs with its own endNode in order.
 */
package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import com.greenline.store.R;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shared lambda body: kind 1 draws a row for an app with a newer version, any other kind draws a
 * row for an installed app (kind 0, Compose's typeface resolution, is TypefaceResolveCase).
 */
public final class ComposeContentLambda implements Function4<Object, Object, Composer, Integer, Unit> {
  /**
   * kind picks the branch in invoke, and value must match it: an AppEntry2 for 1, and an
   * InstalledApp for any other kind.
   */
  public final byte kind;
  public final Object value;

  /**
   * Nothing here ties value to kind; a mismatch shows up as a ClassCastException when invoke casts
   * value.
   */
  public ComposeContentLambda(Object value, byte kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public final Unit invoke(Object scope, Object unused, Composer composer, Integer changed) {
    byte kind = this.kind;
    Unit unit = Unit.INSTANCE;
    // The top arrangement and the Modifier companion are shared by the columns and modifiers of
    // both branches.
    Arrangement.Vertical columnArrangement = Arrangement.INSTANCE.getTop();
    Modifier.Companion modifierCompanion = Modifier.Companion;
    Object value = this.value;
    switch (kind) {
      case 1:
        {
          AppEntry2 app = (AppEntry2) value;
          // (changed & 0x81) != 128 is false only when bit 7 is set and bit 0 is clear, for
          // example changed 128, and then the composer may skip the body. With changed 0 or 129 it
          // passes true, which asks the composer to execute.
          if (composer.shouldExecute((changed & 0x81) != 128, changed & 1)) {
            // The row fills the full width, and then a.h applies 16 to that modifier.
            Modifier modifier = androidx.compose.foundation.layout.a.h(
                SizeKt.fillMaxWidth(modifierCompanion, 1.0F), 16.0F);
            // The row's children are packed at the start and centred vertically.
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(),
                Alignment.Companion.getCenterVertically(), composer, 54);
            long keyHash = composer.getCompoundKeyHash();
            // Folds the 64-bit hash to an int by XORing its high and low halves; for example, hash
            // 0x0000000100000002 gives 1 ^ 2 = 3.
            int compositeKey = (int) (keyHash ^ keyHash >>> 32);
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();
            // While the composer is inserting, there is no node in the slot yet, so one is built
            // from the ComposeUiNode constructor; otherwise the existing node is reused. The row
            // node stays open until the last endNode of this branch.
            if (composer.getInserting()) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            // These setter functions are fetched once and reused for the box and column nodes
            // below.
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeNodeSetter.set(composer, setMeasurePolicy, rowPolicy);
            Function2 setDensity = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeNodeSetter.set(composer, setDensity, locals);
            Function2 setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            // The key hash is pushed only for a new node or when it differs from the remembered
            // one, so an unchanged row skips the update.
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), compositeKey)) {
              ComposeNodeSetter.just(compositeKey, composer, compositeKey, setCompositeKeyHash);
            }
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            ComposeNodeSetter.set(composer, setModifier, materialized);

            // Both fields are read once here, and latestVersionCode is used later to build the
            // subtitle.
            String iconUrl = app.iconUrl;
            Long latestVersionCode = app.latestVersionCode;
            // The two branches use different replaceable group keys, so their slots stay apart
            // when iconUrl switches between null and non-null.
            if (iconUrl != null) {
              composer.startReplaceableGroup(164961608);
              // The package name is wrapped in a one-element list for renderLabels, which also
              // gets the icon URL and a c.j 56 modifier with the BACKGROUND color.
              List list = CollectionsKt.listOf(app.packageName);
              PackageNames.renderLabels(iconUrl,
                  ComposeObjects.background(androidx.compose.foundation.layout.c.j(modifierCompanion, 56.0F),
                      ColorPalette.BACKGROUND),
                  false, null, list, composer, 0, 12);
              composer.endReplaceableGroup();
            } else {
              composer.startReplaceableGroup(165229138);
              Modifier boxModifier = ComposeObjects.background(
                  androidx.compose.foundation.layout.c.j(modifierCompanion, 56.0F), ColorPalette.BACKGROUND);
              // The placeholder box centres its child, and false leaves the child's minimum
              // constraints unpropagated.
              MeasurePolicy boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getCenter(), false);
              long boxKeyHash = composer.getCompoundKeyHash();
              int boxCompositeKey = (int) (boxKeyHash ^ boxKeyHash >>> 32);
              CompositionLocalMap boxLocals = composer.getCurrentCompositionLocalMap();
              Modifier boxMaterialized = ComposedModifierKt.materializeModifier(composer, boxModifier);
              // The placeholder box is a node of its own, emitted with the same create-or-reuse
              // and setter sequence as the row and nested inside it.
              composer.startReusableNode();
              if (composer.getInserting()) {
                composer.createNode(constructor);
              } else {
                composer.useNode();
              }
              ComposeNodeSetter.set(composer, setMeasurePolicy, boxPolicy);
              ComposeNodeSetter.set(composer, setDensity, boxLocals);
              if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), boxCompositeKey)) {
                ComposeNodeSetter.just(boxCompositeKey, composer, boxCompositeKey, setCompositeKeyHash);
              }
              ComposeNodeSetter.set(composer, setModifier, boxMaterialized);
              // The generic Android icon is drawn with a null content description in a c.j 32
              // modifier inside the box.
              ImageComposable.Image(PainterResources_androidKt.painterResource(R.drawable.ic_android_24px, composer, 0), null,
                  androidx.compose.foundation.layout.c.j(modifierCompanion, 32.0F), 0L, composer, 0);
              // Closes the placeholder box before its replaceable group ends, which keeps the node
              // and group nesting aligned.
              composer.endNode();
              composer.endReplaceableGroup();
            }

            // Weight 1 with fill true makes the text column take the row's remaining width, and
            // a.j then applies 12 to it.
            Modifier columnModifier = androidx.compose.foundation.layout.a.j(new LayoutWeightElement(1.0F, true),
                12.0F, 0.0F, 2);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, Alignment.Companion.getStart(),
                composer, 0);
            long columnKeyHash = composer.getCompoundKeyHash();
            int columnCompositeKey = (int) (columnKeyHash ^ columnKeyHash >>> 32);
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnMaterialized = ComposedModifierKt.materializeModifier(composer, columnModifier);
            composer.startReusableNode();
            if (composer.getInserting()) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            ComposeNodeSetter.set(composer, setMeasurePolicy, columnPolicy);
            ComposeNodeSetter.set(composer, setDensity, columnLocals);
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), columnCompositeKey)) {
              ComposeNodeSetter.just(columnCompositeKey, composer, columnCompositeKey, setCompositeKeyHash);
            }
            ComposeNodeSetter.set(composer, setModifier, columnMaterialized);

            String latestLabel;
            // A positive version code is appended in parentheses; zero or negative leaves the bare
            // name. For example, "Foo" with code 3 gives "Foo (3)".
            if (latestVersionCode > 0L) {
              String displayName = app.latestVersionName;
              latestLabel = new StringBuilder(displayName).append(" (").append(latestVersionCode).append(")").toString();
            } else {
              latestLabel = app.latestVersionName;
            }
            // The title uses FontWeight Medium.
            LabeledText.show(app.title, null, 0L, 0L, FontWeight.Companion.getMedium(), 0L, 0L, 2, false, 1, 0, null, composer,
                0, 0);
            String developer = app.label;
            String versionName = app.versionName;
            long versionCode = app.versionCode;
            // The subtitle is the fixed prefix, then developer, versionName, versionCode in
            // parentheses, an arrow and the latest label. For example, "dev", "1.2", 12 and "Foo
            // (3)" give prefix + "dev • 1.2 (12) → Foo (3)".
            String subtitle = new StringBuilder("\u041d\u041e\u0412\u0415\u0415 \u2022 ").append(developer).append(" \u2022 ")
                .append(versionName).append(" (").append(versionCode).append(") \u2192 ").append(latestLabel).toString();
            long fontSize = TextUnitKt.getSp(13);
            CompositionLocal colorSchemeLocal = ColorSchemeKt.getLocalColorScheme();
            // The subtitle is 13 sp and is tinted with the primary color of the ColorScheme read
            // from LocalColorScheme.
            LabeledText.show(subtitle, null, ColorSchemes.primary((ColorScheme) composer.consume(colorSchemeLocal)), fontSize,
                null, 0L, 0L, 2, false, 1, 0, null, composer, 0, 0);
            // Closes the column node, so the arrow that follows becomes a sibling of the column
            // inside the row.
            composer.endNode();
            // The trailing arrow takes its content description from the open_app_details string
            // and is tinted with the primary color.
            ImageComposable.Image(PainterResources_androidKt.painterResource(R.drawable.ic_arrow_forward_24px, composer, 0),
                StringResources_androidKt.stringResource(R.string.open_app_details, composer, 0), null,
                ColorSchemes.primary((ColorScheme) composer.consume(colorSchemeLocal)), composer, 0);
            // Closes the row node opened at the start of this branch.
            composer.endNode();
          } else {
            // A skipped composition keeps the row emitted earlier unchanged.
            composer.skipToGroupEnd();
          }
          return unit;
        }
      default:
        {
          // Every kind other than 1, including 0, takes this branch and needs an InstalledApp.
          InstalledApp entry = (InstalledApp) value;
          if (composer.shouldExecute((changed & 0x81) != 128, changed & 1)) {
            Modifier modifier = androidx.compose.foundation.layout.a.i(SizeKt.fillMaxWidth(Modifier.Companion, 1.0F),
                16.0F, 11.0F);
            Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(
                new SpacedArrangement(14.0F, true, null), centerVertically, composer, 54);
            long keyHash = composer.getCompoundKeyHash();
            int compositeKey = (int) (keyHash ^ keyHash >>> 32);
            CompositionLocalMap locals = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            composer.startReusableNode();
            if (composer.getInserting()) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeNodeSetter.set(composer, setMeasurePolicy, rowPolicy);
            Function2 setDensity = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeNodeSetter.set(composer, setDensity, locals);
            Function2 setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), compositeKey)) {
              ComposeNodeSetter.just(compositeKey, composer, compositeKey, setCompositeKeyHash);
            }
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            ComposeNodeSetter.set(composer, setModifier, materialized);

            // The icon comes from the installed package with no source URL, so renderLabels gets
            // null as its first argument.
            List list = CollectionsKt.listOf(entry.packageName);
            // The icon area is c.j 52 with no background, and renderLabels is passed changed 54
            // here rather than 0.
            PackageNames.renderLabels(null, androidx.compose.foundation.layout.c.j(modifierCompanion, 52.0F), false,
                null, list, composer, 54, 12);

            LayoutWeightElement element = new LayoutWeightElement(1.0F, true);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, Alignment.Companion.getStart(),
                composer, 0);
            long columnKeyHash = composer.getCompoundKeyHash();
            int columnCompositeKey = (int) (columnKeyHash ^ columnKeyHash >>> 32);
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnMaterialized = ComposedModifierKt.materializeModifier(composer, element);
            composer.startReusableNode();
            if (composer.getInserting()) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            ComposeNodeSetter.set(composer, setMeasurePolicy, columnPolicy);
            ComposeNodeSetter.set(composer, setDensity, columnLocals);
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), columnCompositeKey)) {
              ComposeNodeSetter.just(columnCompositeKey, composer, columnCompositeKey, setCompositeKeyHash);
            }
            ComposeNodeSetter.set(composer, setModifier, columnMaterialized);

            // The title uses FontWeight Medium, as in kind 1.
            LabeledText.show(entry.title, null, 0L, 0L, FontWeight.Companion.getMedium(), 0L, 0L, 2, false, 1, 0, null, composer,
                0, 0);
            // Built by string concatenation. For example, package "t", version "2.0" and code 20 give
            // "t • 2.0 (20)".
            String displayText = entry.packageName + " \u2022 " + entry.versionName + " (" + entry.versionCode + ")";
            long fontSize = TextUnitKt.getSp(13);
            CompositionLocal colorSchemeLocal = ColorSchemeKt.getLocalColorScheme();
            // The package line uses the secondary color, while the kind 1 subtitle uses primary;
            // both are 13 sp.
            LabeledText.show(displayText, null, ColorSchemes.secondary((ColorScheme) composer.consume(colorSchemeLocal)),
                fontSize, null, 0L, 0L, 2, false, 1, 0, null, composer, 0, 0);
            composer.endNode();
            ImageComposable.Image(PainterResources_androidKt.painterResource(R.drawable.ic_arrow_forward_24px, composer, 0),
                StringResources_androidKt.stringResource(R.string.open_app_details, composer, 0), null,
                ColorSchemes.primary((ColorScheme) composer.consume(colorSchemeLocal)), composer, 0);
            // Closes the row opened at the top of this branch; the arrow is primary in both kinds.
            composer.endNode();
          } else {
            composer.skipToGroupEnd();
          }
          return unit;
        }
    }
  }
}
