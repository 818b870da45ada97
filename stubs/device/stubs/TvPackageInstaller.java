/*
 * Installs happen at once and in process, with no user confirmation step as on a device. commit
 * writes the session's captured bytes to a temp folder and passes the first file to install, which
 * registers the package with the shadow package manager. uninstall deletes the package and reports
 * success.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.apksig.ApkVerifier;
import com.android.apksig.internal.apk.AndroidBinXmlParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowSigningInfo;

/**
 * Stand-in for the TV's package installer (Robolectric's shadow keeps no files): a committed
 * session's APKs are installed as the system does once the user confirms — the package, its version,
 * its signers (apksig) and its launcher activity go into the package manager — and the session then
 * finishes with success. An uninstall removes the package and reports success to its status
 * receiver. Registered in src/test/resources/robolectric.properties.
 */
@Implements(PackageInstaller.class)
public class TvPackageInstaller extends ShadowPackageInstaller {

    @Implementation
    @Override
    protected void uninstall(String packageName, IntentSender statusReceiver) {
        super.uninstall(packageName, statusReceiver);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packageName);
        Intent status = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
        try {
            statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A session that keeps what the app writes, and installs it on commit. */
    @Implements(PackageInstaller.Session.class)
    public static class Session extends ShadowPackageInstaller.ShadowSession {
        private final Map<String, ByteArrayOutputStream> files = new LinkedHashMap<>();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            OutputStream session = super.openWrite(name, offsetBytes, lengthBytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream() {
                @Override
                public void close() throws IOException {
                    session.close();
                }
            };
            // The bytes stay in memory whatever offsetBytes and lengthBytes say, and a second
            // write under the same name replaces the first.
            files.put(name, out);
            return out;
        }

        /** Installs the session's APKs and reports success (Robolectric's own commit sends no status). */
        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            try {
                File dir = Files.createTempDirectory("installed").toFile();
                List<File> apks = new ArrayList<>();
                for (Map.Entry<String, ByteArrayOutputStream> file : files.entrySet()) {
                    File apk = new File(dir, file.getKey());
                    Files.write(apk.toPath(), file.getValue().toByteArray());
                    apks.add(apk);
                }
                // Only the first APK written is read, so split APKs add nothing here, unlike the
                // platform, which installs them with the base.
                String packageName = install(apks.get(0));
                // As the system reports it: the status to the app's receiver, then the callbacks.
                int sessionId = (Integer) sessionField("sessionId");
                Intent status = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                        .putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
                statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
                Handler main = new Handler(Looper.getMainLooper());
                // The callbacks registered on the installer that made this session.
                for (PackageInstaller.SessionCallback callback : ((ShadowPackageInstaller) sessionField("shadowPackageInstaller")).getAllSessionCallbacks()) {
                    main.post(() -> callback.onFinished(sessionId, true));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** A field of Robolectric's session shadow that it keeps to itself. */
        private Object sessionField(String name) throws ReflectiveOperationException {
            Field field = ShadowPackageInstaller.ShadowSession.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        }
    }

    /** Puts the base APK's package, version, signers and first activity into the package manager. */
    public static String install(File base) throws Exception {
        PackageInfo info = new PackageInfo();
        String activity = null;
        try (ZipFile zip = new ZipFile(base)) {
            AndroidBinXmlParser parser = new AndroidBinXmlParser(
                    ByteBuffer.wrap(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()));
            while (parser.next() != AndroidBinXmlParser.EVENT_END_DOCUMENT) {
                if (parser.getEventType() != AndroidBinXmlParser.EVENT_START_ELEMENT) continue;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String attribute = parser.getName() + "/" + parser.getAttributeName(i);
                    if (attribute.equals("manifest/package")) info.packageName = parser.getAttributeStringValue(i);
                    if (attribute.equals("manifest/versionCode")) info.setLongVersionCode(parser.getAttributeIntValue(i));
                    if (attribute.equals("manifest/versionName")) info.versionName = parser.getAttributeStringValue(i);
                    // The first activity in the manifest becomes the launcher activity whether or
                    // not it declares a launcher filter; Android uses the filters the manifest
                    // declares.
                    if (attribute.equals("activity/name") && activity == null) activity = parser.getAttributeStringValue(i);
                }
            }
        }
        List<X509Certificate> signers = new ApkVerifier.Builder(base).build().verify().getSignerCertificates();
        Signature[] signatures = new Signature[signers.size()];
        for (int i = 0; i < signatures.length; i++) signatures[i] = new Signature(signers.get(i).getEncoded());
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(signatures);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = base.getPath();
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // Fixed, whatever targetSdkVersion the manifest gives.
        info.applicationInfo.targetSdkVersion = 34;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (activity != null) {
            ComponentName component = new ComponentName(info.packageName,
                    activity.startsWith(".") ? info.packageName + activity : activity);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        return info.packageName;
    }
}
