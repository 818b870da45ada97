/*
 * Produces a default value chosen by kind on each create call: repositories and sources built from
 * the shared app context, device facts from Build, a light color scheme, constants, and values
 * from library factory methods. Kinds 3, 5, 7, 8, negative kinds and kinds above 28 fall to the
 * unit value. Kind 15 reports an error and throws instead of returning. The constructor-based
 * kinds build a new object on every call.
 */
package unnamed;

import android.os.Build;

import com.quatetix.gplayapi.data.models.Category;
import com.quatetix.gplayapi.data.models.datasafety.Entry;
import com.quatetix.gplayapi.data.models.details.Dependencies;
import com.quatetix.gplayapi.data.models.editor.EditorChoiceBundle;
import com.quatetix.gplayapi.data.models.editor.EditorChoiceCluster;
import com.quatetix.gplayapi.data.models.editor.EditorChoiceReason;

import dev.prinevan.openstore.data.catalog.FeaturedLoadOwner;
import dev.prinevan.openstore.data.repository.PosterSearchRepository;

public final class DefaultProviderFactory implements Releasable {
    public final byte kind;

    public DefaultProviderFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        switch (this.kind) {
            case 0:
                // Only kind 0 takes the client from the lazy holder. Kinds 4 and 6 call
                // AppContext.context().
                return new PosterSearchRepository((ApiClient) AppContext.clientLazy.getValue());

            case 1:
                return new EmptyDefaults();

            case 2:
                return new FeaturedStoreResolver();

            case 4:
                return new CatalogSource(AppContext.context());

            case 6:
                return new ApptekaSource(AppContext.context());


            case 9:
                // The running platform's API level, boxed as an Integer.
                return Build.VERSION.SDK_INT;

            case 10:
                String[] abi = Build.SUPPORTED_ABIS;
                // Wraps the device's supported ABI array as a list.
                return ArrayOps.toList(abi);

            case 11:
                // Kinds 11 and 14 both supply null as their default.
                return null;

            case 12:
                return Category.a();

            case 13:
                // Builds the scheme from the palette constants in constructor order; the palette's
                // primary color is passed both first and twentieth.
                return new ThemeColors(LightPalette.primary, LightPalette.onPrimary, LightPalette.primaryContainer,
                        LightPalette.onPrimaryContainer, LightPalette.inversePrimary,
                        LightPalette.secondary, LightPalette.onSecondary, LightPalette.secondaryContainer,
                        LightPalette.onSecondaryContainer, LightPalette.tertiary,
                        LightPalette.onTertiary, LightPalette.tertiaryContainer, LightPalette.onTertiaryContainer,
                        LightPalette.background, LightPalette.onBackground,
                        LightPalette.surface, LightPalette.onSurface, LightPalette.surfaceVariant,
                        LightPalette.onSurfaceVariant, LightPalette.primary,
                        LightPalette.inverseSurface, LightPalette.inverseOnSurface, LightPalette.error,
                        LightPalette.onError, LightPalette.errorContainer,
                        LightPalette.onErrorContainer, LightPalette.outline, LightPalette.outlineVariant,
                        LightPalette.scrim, LightPalette.surfaceBright,
                        LightPalette.surfaceContainer, LightPalette.surfaceContainerHigh,
                        LightPalette.surfaceContainerHighest, LightPalette.surfaceContainerLow,
                        LightPalette.surfaceContainerLowest,
                        LightPalette.surfaceDim, LightPalette.primaryFixed, LightPalette.primaryFixedDim,
                        LightPalette.onPrimaryFixed, LightPalette.onPrimaryFixedVariant,
                        LightPalette.secondaryFixed, LightPalette.secondaryFixedDim, LightPalette.onSecondaryFixed,
                        LightPalette.onSecondaryFixedVariant, LightPalette.tertiaryFixed,
                        LightPalette.tertiaryFixedDim, LightPalette.onTertiaryFixed,
                        LightPalette.onTertiaryFixedVariant);

            case 14:
                return null;

            case 15:
                // Kind 15 has no usable default: it reports the message and throws, so callers
                // never receive a value from it.
                RuntimeErrors.report("Unexpected call to default provider");
                throw new UnreachableException();

            case 16:
                // A boxed Float of 1.0.
                return 1.0f;

            case 17:
                return Dependencies.b();

            case 18:
                return Dependencies.a();

            case 19:
                return Dependencies.c();

            case 20:
                // Kind 20 supplies a boxed true.
                return Boolean.TRUE;

            case 21:
                return EditorChoiceBundle.a();

            case 22:
                return EditorChoiceCluster.a();

            case 23:
                return EditorChoiceReason.a();

            case 24:
                return Entry.b();

            case 25:
                return Entry.c();

            case 26:
                return Entry.a();

            case 27:
                return FeaturedLoadOwner.getUnit();

            case 28:
                // A new lambda object of kind 29 on every call.
                return new SwitchLambda((byte) 29);

            default:
                // Every kind without a case returns the shared unit value.
                return UnitValue.INSTANCE;
        }
    }

}
