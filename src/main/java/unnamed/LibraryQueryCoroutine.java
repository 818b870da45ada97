/*
 * A suspendable block whose kind byte picks one of two lookups by name in the shared app context.
 * Kind 0 finds a single app and wraps it in an entry. Any other kind finds all listings and maps
 * each one to a result. invoke makes a fresh copy bound to the given completion and runs it at
 * once with the unit value.
 */
package unnamed;

import java.util.ArrayList;

public final class LibraryQueryCoroutine extends SuspendBlock implements TwoArgFunction {
    public final byte kind;
    public final FeaturedStoreResolver mapper;
    public final String name;

    public LibraryQueryCoroutine(String name, FeaturedStoreResolver mapper, Resumable completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.name = name;
        this.mapper = mapper;
    }


    public final Resumable create(Object value, Resumable completion) {
        switch (kind) {
            case 0:
                // The copy keeps the name and mapper. Any kind other than 0 becomes 1, so that
                // copy runs the list branch.
                return new LibraryQueryCoroutine(this.name, this.mapper, completion, (byte) 0);
            default:
                return new LibraryQueryCoroutine(this.name, this.mapper, completion, (byte) 1);
        }
    }


    public final Object invoke(Object scope, Object completion) {
        // Going through create gives each invocation its own instance tied to its own completion.
        return ((LibraryQueryCoroutine) this.create((TaskScope) scope, (Resumable) completion)).invokeSuspend(UnitValue.INSTANCE);
    }


    public final Object invokeSuspend(Object result) {

        switch (kind) {
            case 0: {
                // A failed prior result is thrown before any lookup is done.
                ResultChecks.throwOnFailure(result);
                AppInfo app = AppContext.instance().findApp(name);
                AppResult entry;
                // When no app is found, the result is null instead of an entry.
                if (app != null) {
                    entry =
                            FeaturedStoreResolver.buildEntry(app, "videolan", "VideoLAN");
                } else {
                    entry = null;
                }
                return entry;
            }
            default: {
                ResultChecks.throwOnFailure(result);
                Iterable listings = AppContext.instance().findAll(name);
                // The initial capacity comes from CollectionSizes.sizeOrDefault, with 10 passed as
                // the default.
                ArrayList list = new ArrayList<>(CollectionSizes.sizeOrDefault(listings, 10));
                for (AppListing listing : (Iterable<AppListing>) listings) {
                    list.add(FeaturedStoreResolver.fromListing(listing));
                }
                return list;
            }
        }
    }

}
