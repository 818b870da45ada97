package unnamed;

import android.graphics.Typeface;

import androidx.compose.foundation.layout.LayoutWeightElement;

import com.greenline.store.R;

import java.util.List;

/**
 * Shared lambda body: kind 0 resolves a typeface, kind 1 draws a row for an app
 * with a newer version, any other kind draws a row for an installed app.
 */
public final class ComposeContentLambda implements QuadFunction {
  /**
   * kind picks the branch in invoke, and value must match it: a TypefaceLoaderState for 0, an
   * AppEntry2 for 1, and an AppEntry for any other kind.
   */
  public final byte kind;
  public final Object value;

  public ComposeContentLambda(Object value, byte kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
    byte kind = this.kind;
    Unit unit = Unit.INSTANCE;
    VerticalArrangement columnArrangement = AlignmentHolder.COLUMN_ARRANGEMENT;
    ModifierCompanion modifierCompanion = ModifierCompanion.INSTANCE;
    Object value = this.value;
    switch (kind) {
      case 0:
        {
          TypefaceLoaderState state = (TypefaceLoaderState) value;
          FontRequest request = (FontRequest) p1;
          FontWeight weight = (FontWeight) p2;
          FontScale scale = (FontScale) p3;
          FontStyleSpec styleSpec = (FontStyleSpec) p4;
          FontLoader loader = state.loader;
          int scaleValue = scale.value;
          int styleValue = styleSpec.value;
          TypefaceState typefaceState = ((DefaultFontLoader) loader).load(request, weight, scaleValue, styleValue);
          Typeface typeface;
          if (!(typefaceState instanceof TypefaceState)) {
            // Results that may still change are tracked in the state's cache chain.
            Object cached = (state.cache = new FontCacheEntry(typefaceState, state.cache)).value;
            typeface = (Typeface) cached;
          } else {
            Object it = typefaceState.typeface;
            typeface = (Typeface) it;
          }
          return typeface;
        }
      case 1:
        {
          AppEntry2 app = (AppEntry2) value;
          Composer composer = (Composer) p3;
          int changed = (Integer) p4;
          // The second argument is false only when bit 7 (0x80) is set and bit 0 is clear. For
          // example, changed = 128 gives false, while 129 or 0 give true.
          if (composer.shouldExecute(changed & 1, (changed & 0x81) != 128)) {
            Modifier modifier = androidx.compose.foundation.layout.a.h(
                androidx.compose.foundation.layout.c.c(modifierCompanion, 1.0F), 16.0F);
            RowMeasurePolicy rowPolicy = RowLayout.rowMeasurePolicy(AlignmentHolder.ROW_ARRANGEMENT,
                Alignments.CENTER_VERTICALLY, composer, 54);
            long keyHash = composer.compoundKeyHash;
            // Folds the 64-bit key hash into an int by XOR-ing its two halves. For example,
            // 0x0000000100000002 gives 3.
            int compositeKey = (int) (keyHash ^ keyHash >>> 32);
            CompositionLocalValues locals = composer.compositionContext();
            Modifier materialized = ComposedModifiers.materialize(composer, modifier);
            ApplyBlock constructor = ComposeNodeFactories.CONSTRUCTOR;
            // Every node started here must be closed by a later endGroup(true), in reverse order:
            // the box at 121, the column at 164, then this row at 168.
            composer.startReusableNode();
            // A fresh node is created only while inserting; otherwise the node already at this
            // slot is reused.
            if (composer.inserting) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            ComposeNodeProperty setMeasurePolicy = ComposeNodeFactories.SET_MEASURE_POLICY;
            ComposeNodeSetter.set(composer, setMeasurePolicy, rowPolicy);
            ComposeNodeProperty setDensity = ComposeNodeFactories.SET_DENSITY;
            ComposeNodeSetter.set(composer, setDensity, locals);
            ComposeNodeProperty setCompositeKeyHash = ComposeNodeFactories.SET_COMPOSITE_KEY_HASH;
            // The key hash is written on first insertion, or when the remembered value differs
            // from the new one; otherwise the update is skipped.
            if (composer.inserting || !ComposeObjects.equal(composer.rememberedValue(), compositeKey)) {
              ComposeNodeUpdater.just(compositeKey, composer, compositeKey, setCompositeKeyHash);
            }
            ComposeNodeProperty setModifier = ComposeNodeFactories.SET_MODIFIER;
            ComposeNodeSetter.set(composer, setModifier, materialized);

            String note = app.note;
            Long count = app.count;
            // The two branches use different replaceable group keys, so their slots stay apart
            // when note switches between null and non-null.
            if (note != null) {
              composer.startReplaceableGroup(164961608);
              String iconSource = app.note;
              List list = ListUtils.toList(app.tags);
              PackageNames.renderLabels(iconSource,
                  ComposeObjects.background(androidx.compose.foundation.layout.c.j(modifierCompanion, 56.0F),
                      ColorPalette.BACKGROUND),
                  false, null, list, composer, 0, 12);
              composer.endGroup(false);
            } else {
              // This branch opens an extra box node for the fallback icon, so it needs
              // endGroup(true) before closing its own group.
              composer.startReplaceableGroup(165229138);
              Modifier boxModifier = ComposeObjects.background(
                  androidx.compose.foundation.layout.c.j(modifierCompanion, 56.0F), ColorPalette.BACKGROUND);
              BoxMeasurePolicy boxPolicy = BoxLayout.boxMeasurePolicy(Alignments.CENTER, false);
              long boxKeyHash = composer.compoundKeyHash;
              int boxCompositeKey = (int) (boxKeyHash ^ boxKeyHash >>> 32);
              CompositionLocalValues boxLocals = composer.compositionContext();
              Modifier boxMaterialized = ComposedModifiers.materialize(composer, boxModifier);
              composer.startReusableNode();
              if (composer.inserting) {
                composer.createNode(constructor);
              } else {
                composer.useNode();
              }
              ComposeNodeSetter.set(composer, setMeasurePolicy, boxPolicy);
              ComposeNodeSetter.set(composer, setDensity, boxLocals);
              if (composer.inserting || !ComposeObjects.equal(composer.rememberedValue(), boxCompositeKey)) {
                ComposeNodeUpdater.just(boxCompositeKey, composer, boxCompositeKey, setCompositeKeyHash);
              }
              ComposeNodeSetter.set(composer, setModifier, boxMaterialized);
              ImageComposable.Image(PainterResources.painterResource(R.drawable.ic_android_24px, composer), null,
                  androidx.compose.foundation.layout.c.j(modifierCompanion, 32.0F), 0L, composer, 432, 8);
              composer.endGroup(true);
              composer.endGroup(false);
            }

            // Weight 1 with fill lets the text column take the row width left after the 56 icon
            // and the trailing arrow.
            Modifier columnModifier = androidx.compose.foundation.layout.a.j(new LayoutWeightElement(1.0F, true),
                12.0F, 0.0F, 2);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(columnArrangement, Alignments.START,
                composer, 0);
            long columnKeyHash = composer.compoundKeyHash;
            int columnCompositeKey = (int) (columnKeyHash ^ columnKeyHash >>> 32);
            CompositionLocalValues columnLocals = composer.compositionContext();
            Modifier columnMaterialized = ComposedModifiers.materialize(composer, columnModifier);
            composer.startReusableNode();
            if (composer.inserting) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            ComposeNodeSetter.set(composer, setMeasurePolicy, columnPolicy);
            ComposeNodeSetter.set(composer, setDensity, columnLocals);
            if (composer.inserting || !ComposeObjects.equal(composer.rememberedValue(), columnCompositeKey)) {
              ComposeNodeUpdater.just(columnCompositeKey, composer, columnCompositeKey, setCompositeKeyHash);
            }
            ComposeNodeSetter.set(composer, setModifier, columnMaterialized);

            String countLabel;
            // A positive count is appended in parentheses; zero or negative leaves the bare name.
            // For example, "Foo" with count 3 gives "Foo (3)".
            if (count > 0L) {
              String displayName = app.displayName();
              countLabel = new StringBuilder(displayName).append(" (").append(count).append(")").toString();
            } else {
              countLabel = app.displayName();
            }
            LabeledText.show(app.title, null, 0L, 0L, FontWeight.medium, 0L, 0L, 2, false, 1, 0, null, composer,
                1572864, 24960, 241598);
            String developer = app.developer;
            String versionName = app.versionName;
            long versionCode = app.versionCode;
            // The subtitle is the fixed prefix, then developer, versionName, versionCode in
            // parentheses, an arrow and the count label. For example, "dev", "1.2", 12 and "Foo
            // (3)" give prefix + "dev • 1.2 (12) → Foo (3)".
            String subtitle = Strings.builderOf("\u041d\u041e\u0412\u0415\u0415 \u2022 ", developer, " \u2022 ",
                versionName, " (").append(versionCode).append(") \u2192 ").append(countLabel).toString();
            long fontSize = DpUnits.sp2(13);
            CompositionLocal colorSchemeLocal = ThemeLocals.LOCAL_COLOR_SCHEME;
            LabeledText.show(subtitle, null, ((ColorScheme) composer.consume(colorSchemeLocal)).primary, fontSize,
                null, 0L, 0L, 2, false, 1, 0, null, composer, 24576, 24960, 241642);
            // Closes the column before the arrow image, so the image becomes the row's last child
            // rather than part of the column.
            composer.endGroup(true);
            ImageComposable.Image(PainterResources.painterResource(R.drawable.ic_arrow_forward_24px, composer),
                RangeUtils.stringResource(R.string.open_app_details, composer), null,
                ((ColorScheme) composer.consume(colorSchemeLocal)).primary, composer, 0, 4);
            composer.endGroup(true);
          } else {
            // Nothing is emitted when execution is not required; the composer jumps past this
            // group.
            composer.skipToGroupEnd();
          }
          return unit;
        }
      default:
        {
          AppEntry entry = (AppEntry) value;
          Composer composer = (Composer) p3;
          int changed = (Integer) p4;
          if (composer.shouldExecute(changed & 1, (changed & 0x81) != 128)) {
            // Rows for installed apps use a 14-unit spaced arrangement, where the newer-version
            // row uses the shared row arrangement.
            Modifier modifier = androidx.compose.foundation.layout.a.i(androidx.compose.foundation.layout.c.c,
                16.0F, 11.0F);
            VerticalAlignment centerVertically = Alignments.CENTER_VERTICALLY;
            RowMeasurePolicy rowPolicy = RowLayout.rowMeasurePolicy(
                new SpacedArrangement(14.0F, true, new AlignmentLambda((byte) 0)), centerVertically, composer, 54);
            long keyHash = composer.compoundKeyHash;
            int compositeKey = (int) (keyHash ^ keyHash >>> 32);
            CompositionLocalValues locals = composer.compositionContext();
            Modifier materialized = ComposedModifiers.materialize(composer, modifier);
            ApplyBlock constructor = ComposeNodeFactories.CONSTRUCTOR;
            composer.startReusableNode();
            if (composer.inserting) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            ComposeNodeProperty setMeasurePolicy = ComposeNodeFactories.SET_MEASURE_POLICY;
            ComposeNodeSetter.set(composer, setMeasurePolicy, rowPolicy);
            ComposeNodeProperty setDensity = ComposeNodeFactories.SET_DENSITY;
            ComposeNodeSetter.set(composer, setDensity, locals);
            ComposeNodeProperty setCompositeKeyHash = ComposeNodeFactories.SET_COMPOSITE_KEY_HASH;
            if (composer.inserting || !ComposeObjects.equal(composer.rememberedValue(), compositeKey)) {
              ComposeNodeUpdater.just(compositeKey, composer, compositeKey, setCompositeKeyHash);
            }
            ComposeNodeProperty setModifier = ComposeNodeFactories.SET_MODIFIER;
            ComposeNodeSetter.set(composer, setModifier, materialized);

            // The icon comes from the entry's tags with no source string, so renderLabels gets
            // null as its first argument.
            List list = ListUtils.toList(entry.tags());
            PackageNames.renderLabels(null, androidx.compose.foundation.layout.c.j(modifierCompanion, 52.0F), false,
                null, list, composer, 54, 12);

            LayoutWeightElement element = new LayoutWeightElement(1.0F, true);
            ColumnMeasurePolicy columnPolicy = ColumnLayout.columnMeasurePolicy(columnArrangement, Alignments.START,
                composer, 0);
            long columnKeyHash = composer.compoundKeyHash;
            int columnCompositeKey = (int) (columnKeyHash ^ columnKeyHash >>> 32);
            CompositionLocalValues columnLocals = composer.compositionContext();
            Modifier columnMaterialized = ComposedModifiers.materialize(composer, element);
            composer.startReusableNode();
            if (composer.inserting) {
              composer.createNode(constructor);
            } else {
              composer.useNode();
            }
            ComposeNodeSetter.set(composer, setMeasurePolicy, columnPolicy);
            ComposeNodeSetter.set(composer, setDensity, columnLocals);
            if (composer.inserting || !ComposeObjects.equal(composer.rememberedValue(), columnCompositeKey)) {
              ComposeNodeUpdater.just(columnCompositeKey, composer, columnCompositeKey, setCompositeKeyHash);
            }
            ComposeNodeSetter.set(composer, setModifier, columnMaterialized);

            LabeledText.show(entry.title, null, 0L, 0L, FontWeight.medium, 0L, 0L, 2, false, 1, 0, null, composer,
                1572864, 24960, 241598);
            // Built by string concatenation. For example, tags "t", version "2.0" and code 20 give
            // "t • 2.0 (20)".
            String displayText = entry.tags() + " \u2022 " + entry.versionName + " (" + entry.versionCode() + ")";
            long fontSize = DpUnits.sp2(13);
            CompositionLocal colorSchemeLocal = ThemeLocals.LOCAL_COLOR_SCHEME;
            LabeledText.show(displayText, null, ((ColorScheme) composer.consume(colorSchemeLocal)).secondary,
                fontSize, null, 0L, 0L, 2, false, 1, 0, null, composer, 24576, 24960, 241642);
            // Closes the column so the arrow below sits directly in the row.
            composer.endGroup(true);
            ImageComposable.Image(PainterResources.painterResource(R.drawable.ic_arrow_forward_24px, composer),
                RangeUtils.stringResource(R.string.open_app_details, composer), null,
                ((ColorScheme) composer.consume(colorSchemeLocal)).primary, composer, 0, 4);
            composer.endGroup(true);
          } else {
            composer.skipToGroupEnd();
          }
          return unit;
        }
    }
  }
}
