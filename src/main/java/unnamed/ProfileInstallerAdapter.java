/*
 * Gathers several small platform adapters. Static helpers build byte bodies, a view-model provider
 * handle and a TLS version, while instance callbacks build a StaticLayout, log profile installer
 * results, and name the object by kind in toString. create shares one reflected 13-argument
 * StaticLayout constructor across all instances through static fields. The first call looks it up
 * and later calls reuse it; a call that throws one of the three caught reflection exceptions
 * clears it, so the public 11-argument constructor is used from then on.
 */
package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ProfileInstallerAdapter implements SharingPolicy, SlotIdentity, StaticLayoutProvider, ProfileInstallCallback {
    /**
     * Only toString reads it: kinds 6 and 8 have fixed names, and any other value uses Object's
     * default.
     */
    public final byte kind;

    public ProfileInstallerAdapter(byte kind) {
        this.kind = kind;
    }

    /**
     * Builds a body with no content type, checking the offset and count against the encoded array.
     */
    public static BytesBody emptyBody() {
        byte[] bytes = "".getBytes(TextEncoding.DEFAULT);
        int length = bytes.length;
        Bounds.checkOffsetAndCount(bytes.length, 0L, length);
        return new BytesBody(length, null, bytes);
    }

    /**
     * Bit value 2 of mask replaces the factory argument with the owner's default factory, or with
     * FallbackFactory when the owner has none. Extras come from the owner only when it is a
     * DefaultFactoryOwner, and otherwise are NoExtras.
     */
    public static ModelProviderHandle createProvider(ModelStoreOwner owner, ModelFactory factory, int mask) {
        if ((mask & 2) != 0) {
            if (owner instanceof DefaultFactoryOwner) {
                factory = ((DefaultFactoryOwner) owner).getDefaultFactory();
            } else {
                factory = FallbackFactory.INSTANCE;
            }
        }
        ModelExtras extras;
        if (owner instanceof DefaultFactoryOwner) {
            extras = ((DefaultFactoryOwner) owner).getDefaultExtras();
        } else {
            extras = NoExtras.INSTANCE;
        }
        return new ModelProviderHandle(owner.getModelStore(), factory, extras);
    }

    public static BytesBody createBody(int mask, ContentType type, byte[] bytes) {
        // Bit value 1 of mask drops the content type, so mask 1 yields a body with a null type
        // whatever type is passed.
        ContentType contentType = (mask & 1) != 0 ? null : type;
        int length = bytes.length;
        Bounds.checkOffsetAndCount(bytes.length, 0L, length);
        return new BytesBody(length, contentType, bytes);
    }

    /**
     * Maps the standard Java protocol names to TlsProtocol; any other name goes to
     * Errors.illegalArgument with the name in its message.
     */
    public static TlsProtocol tlsVersionOf(String javaName) {
        switch (javaName) {
            case "SSLv3":
                return TlsProtocol.SSL_3_0;
            case "TLSv1":
                return TlsProtocol.TLS_1_0;
            case "TLSv1.1":
                return TlsProtocol.TLS_1_1;
            case "TLSv1.2":
                return TlsProtocol.TLS_1_2;
            case "TLSv1.3":
                return TlsProtocol.TLS_1_3;
            default:
                Errors.illegalArgument("Unexpected TLS version: ".concat(javaName));
                return null;
        }
    }

    @Override
    public StaticLayout create(StaticLayoutParams params) {
        // Prefers the 13-argument constructor, looked up once by reflection; falls back to the public 11-argument one
        Constructor constructor;

         if(reflectionInitAttempted) {
            constructor = staticLayoutConstructor;
         } else {
            // Set before the lookup, so a missing constructor is looked up no more than once, and
            // later calls reuse the cached null.
            reflectionInitAttempted = true;
            try {
               staticLayoutConstructor = StaticLayout.class.getConstructor(new Class[]{CharSequence.class, Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE, Layout.Alignment.class, TextDirectionHeuristic.class, Float.TYPE, Float.TYPE, Boolean.TYPE, TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE});
            } catch (NoSuchMethodException e) {
               staticLayoutConstructor = null;
               Log.e("StaticLayoutFactory", "unable to collect necessary constructor.");
            }

            constructor = staticLayoutConstructor;
         }

         StaticLayout layout = null;

         if(constructor != null) {
            try {
               // Passes the text from 0 to params.end, the text direction and maxLines, with a
               // line spacing multiplier of 1.0 and an extra spacing of 0.0.
               layout = (StaticLayout)constructor.newInstance(new Object[]{params.text, Integer.valueOf(0), Integer.valueOf(params.end), params.paint, Integer.valueOf(params.width), params.alignment, params.textDirection, Float.valueOf(1.0F), Float.valueOf(0.0F), Boolean.valueOf(params.includePad), params.ellipsize, Integer.valueOf(params.ellipsizedWidth), Integer.valueOf(params.maxLines)});
            } catch (InstantiationException e) {
               // Clearing the cache while the attempted flag stays true sends every later call
               // straight to the public constructor.
               staticLayoutConstructor = null;
               Log.e("StaticLayoutFactory", "unable to call constructor");
            } catch (InvocationTargetException e) {
               staticLayoutConstructor = null;
               Log.e("StaticLayoutFactory", "unable to call constructor");
            } catch (IllegalAccessException e) {
               staticLayoutConstructor = null;
               Log.e("StaticLayoutFactory", "unable to call constructor");
            }
         }

         if(layout != null) {
            return layout;
         }

         // The public constructor takes no text direction or maxLines, so those params have no
         // effect on this path.
         return new StaticLayout(params.text, 0, params.end, params.paint, params.width, params.alignment, 1.0F, 0.0F, params.includePad, params.ellipsize, params.ellipsizedWidth);
    }

    @Override
    public boolean isFallbackLineSpacingEnabled(StaticLayout l) {
        return false;
    }

    @Override
    public void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onResultReceived(int code, Object identifier) {
        // Codes 1 to 8, 10 and 11 get a name; code 9 and any other code log an empty message.
        String message;
        switch (code) {
            case 1: {
                message = "RESULT_INSTALL_SUCCESS";
                break;
            }
            case 2: {
                message = "RESULT_ALREADY_INSTALLED";
                break;
            }
            case 3: {
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            }
            case 4: {
                message = "RESULT_NOT_WRITABLE";
                break;
            }
            case 5: {
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            }
            case 6: {
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            }
            case 7: {
                message = "RESULT_IO_EXCEPTION";
                break;
            }
            case 8: {
                message = "RESULT_PARSE_EXCEPTION";
                break;
            }
            case 10: {
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            }
            case 11: {
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            }
            default: {
                message = "";
            }
        }

        // Only codes 6, 7 and 8 log at error level, with identifier cast to Throwable, so for
        // those codes identifier must be a Throwable or null. All other codes log at debug level.
        if (
                code == 6 ||
                        code == 7 ||
                        code == 8
        ) {
            Log.e("ProfileInstaller", message, (Throwable) identifier);
        } else {
            Log.d("ProfileInstaller", message);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 6:
                return "SharingStarted.Eagerly";
            case 8:
                return "ReusedSlotId";
            default:
                return super.toString();
        }
    }

    public static boolean reflectionInitAttempted;

    public static Constructor staticLayoutConstructor;

    public static ProfileInstallerAdapter instance;
}
