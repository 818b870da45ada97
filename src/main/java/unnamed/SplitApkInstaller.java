/*
 * Prepares a set of APK files for a split install. Bundle archives are unpacked into a fresh
 * subdirectory of the cache. Each APK's metadata and native ABIs are read, and all APKs are
 * checked to belong to one package and build. A base APK and the splits that suit the device are
 * picked, and SDK, ABI and signer agreement are verified before install names are paired with
 * files. prepareSplitApk drives collectInputFiles, readNativeAbis, verifyConsistentPackage,
 * selectBaseApk, SplitFilter and verifySplits in that order, and the same `aptoide` flag also
 * switches verifySplits into strict signature mode. If anything throws, a temp directory that sits
 * directly under splitCacheDir is deleted before the error propagates.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;


public final class SplitApkInstaller {

    /**
     * Extensions are compared after lowercasing. If any input carries one of these,
     * prepareSplitApk creates a temp directory for the whole call, and collectInputFiles unpacks
     * that input instead of using it as an APK.
     */
    public static final Set BUNDLE_EXTENSIONS = SetsKt.setOf(new String[]{"zip", "xapk", "apks", "apkm"});

    /**
     * Matches only a .so file directly under lib/<folder>/, and group 1 is that folder name. For
     * example, "lib/arm64-v8a/libfoo.so" yields "arm64-v8a", while "lib/arm64-v8a/sub/libfoo.so"
     * and "assets/lib/x86/a.so" do not match.
     */
    public static final Regex LIB_PATH_PATTERN = new Regex("^lib/([^/]+)/[^/]+\\.so$");

    public final android.content.Context context;
    public final android.content.pm.PackageManager packageManager;
    /**
     * Root for unpacked bundles. Each preparation gets its own UUID-named child here, and cleanup
     * deletes only such direct children.
     */
    public final File splitCacheDir;

    public SplitApkInstaller(android.content.Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.splitCacheDir = new File(context.getCacheDir(), "split-installer");
    }

    /**
     * Snapshot of the device used for split filtering and checks. On N and later it lists every
     * configured locale as a language tag in preference order; before N it lists only the primary
     * locale. ABIs keep the Build.SUPPORTED_ABIS order, which selectBaseApk and matchesAbis rely
     * on only for membership.
     */
    public final DeviceConfig deviceConfig() {
        Context ctx = this.context;
        Configuration configuration = ctx.getResources().getConfiguration();
        List locales;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ArrayList localeTags = new ArrayList();
            int size = configuration.getLocales().size();
            for (int i = 0; i < size; i++) {
                localeTags.add(configuration.getLocales().get(i).toLanguageTag());
            }
            locales = localeTags;
        } else {
            locales = CollectionsKt.listOf(configuration.locale.toLanguageTag());
        }
        List supportedAbis = ArraysKt.toList(Build.SUPPORTED_ABIS);
        int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
        int sdk = Build.VERSION.SDK_INT;
        return new DeviceConfig(supportedAbis, densityDpi, locales, sdk);
    }

    /**
     * Returns the package name and an ordered list of files with install names, where index 0 is
     * always named base.apk. It also returns the temp directory, which is null when every input
     * was a plain APK. Checked exceptions escape undeclared through sneakyThrow.
     */
    public final PreparedSplits prepareSplitApk(String expectedPackage, List inputFiles, boolean aptoide) {
        try {
            if (inputFiles.isEmpty()) {
                Check.fail("Не получены файлы приложения", null);
                return null;
            }

            File tempDir = null;
            boolean isBundle = false;
            // A single bundle among the inputs is enough to need a temp directory. Plain APK
            // inputs are later used in place and never copied.
            for (Object x : inputFiles) {
                String ext = FilesKt.getExtension((File) x).toLowerCase(Locale.ROOT);
                if (BUNDLE_EXTENSIONS.contains(ext)) { isBundle = true; break; }
            }
            if (isBundle) {
                if (!splitCacheDir.exists() && !splitCacheDir.mkdirs()) {
                    Check.fail("Не удалось подготовить split APK", null);
                    return null;
                }
                // A random UUID name keeps concurrent preparations apart. mkdir rather than mkdirs
                // is enough because the parent was ensured just above.
                tempDir = new File(splitCacheDir, UUID.randomUUID().toString());
                if (!tempDir.mkdir()) {
                    Check.fail("Не удалось подготовить split APK", null);
                    return null;
                }
            }

            try {
                ArrayList files = collectInputFiles(inputFiles, tempDir);
                if (files.isEmpty()) {
                    throw new InstallException("Сборка не содержит APK-файлов", null);
                }

                ArrayList scanned = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
                for (Object x : files) {
                    ApkFile f = (ApkFile) x;
                    ApkFiles.Meta md;
                    // Metadata read failures are wrapped with the entry name, but an
                    // InstallException already thrown by readMeta passes through unchanged so its
                    // own message is kept.
                    try {
                        md = ApkFiles.readMeta(f.file);
                    } catch (Exception e) {
                        if (e instanceof InstallException) throw (InstallException) e;
                        throw new InstallException("Не удалось прочитать " + f.entryName, e);
                    }
                    LinkedHashSet abis = readNativeAbis(f.file);
                    scanned.add(new ScannedApk(f, md, abis));
                }

                // Runs over every scanned APK before any filtering, so even splits that will later
                // be dropped must share the package name and the positive version code.
                verifyConsistentPackage(expectedPackage, scanned);

                DeviceConfig device = deviceConfig();

                // In this mode exactly one APK may lack a split name (null or blank). A bundle
                // with a base plus a universal APK counts 2 and is rejected, and one with no base
                // counts 0. The overflow check only guards the counter.
                if (aptoide) {
                    int baseCount = 0;
                    for (Object x : scanned) {
                        String splitName = ((ScannedApk) x).metadata.splitName;
                        if ((splitName == null || StringsKt.isBlank(splitName)) && ++baseCount < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                    if (baseCount != 1) {
                        throw new InstallException(
                            "Aptoide: требуется ровно один базовый APK", null);
                    }
                }
                // With the single-base rule above, this mode always gets that one base back from
                // selectBaseApk.
                ScannedApk base = selectBaseApk(scanned, device);

                List chosen;
                // This mode skips device filtering and keeps every scanned APK: the base first,
                // then the rest in scan order.
                if (aptoide) {
                    List baseOnly = CollectionsKt.listOf(base);
                    ArrayList others = new ArrayList();
                    for (Object x : scanned) {
                        if ((ScannedApk) x == base) continue;
                        others.add(x);
                    }
                    // The base goes first: index 0 is written as base.apk and is the signers' reference.
                    chosen = CollectionsKt.plus(baseOnly, others);
                } else if (StringsKt.contains(base.source.entryName, "universal", true)
                        || StringsKt.contains(base.source.entryName, "standalone", true)) {
                    chosen = CollectionsKt.listOf(base);
                } else {
                    // Only APKs with a non-blank split name are candidates. Any extra non-split
                    // APKs besides the chosen base are dropped here.
                    ArrayList splitOnly = new ArrayList();
                    for (Object x : scanned) {
                        ScannedApk sa = (ScannedApk) x;
                        if (sa == base) continue;
                        String splitName = sa.metadata.splitName;
                        if (splitName != null && !StringsKt.isBlank(splitName)) {
                            splitOnly.add(sa);
                        }
                    }
                    ArrayList descriptors = new ArrayList(CollectionsKt.collectionSizeOrDefault(splitOnly, 10));
                    for (Object x : splitOnly) {
                        ScannedApk sa = (ScannedApk) x;
                        String splitName = sa.metadata.splitName;
                        if (splitName == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        // The descriptor id is the ApkFile id, which is how the id set returned by
                        // SplitFilter maps back to scanned APKs below.
                        descriptors.add(new SplitDescriptor(
                            sa.source.id,
                            splitName,
                            sa.metadata.configForSplit,
                            sa.metadata.isFeatureSplit,
                            sa.metadata.isSplitRequired,
                            sa.abis));
                    }
                    Set chosenIds = SplitFilter.filterSplits(descriptors, device);

                    ArrayList chosenList = new ArrayList();
                    chosenList.add(base);
                    ArrayList filtered = new ArrayList();
                    // Iterating splitOnly rather than chosenIds keeps the scan order of splits
                    // independent of the set's order.
                    for (Object x : splitOnly) {
                        ScannedApk sa = (ScannedApk) x;
                        if (chosenIds.contains(sa.source.id)) filtered.add(sa);
                    }
                    chosenList.addAll(filtered);
                    chosen = chosenList;
                }

                // A base that declares splits required, with nothing chosen beside it, is
                // rejected. This covers the universal branch and a filter that kept no split.
                if (base.metadata.isSplitRequired && chosen.size() == 1) {
                    throw new InstallException(
                        "Приложению требуются split APK, но подходящие файлы не найдены", null);
                }

                // Aptoide mode turns on the strict signature checks. A blank expected name takes the set's own package.
                verifySplits(StringsKt.isBlank(expectedPackage) ? base.metadata.packageName : expectedPackage, chosen, device, aptoide);

                String packageName = base.metadata.packageName;
                ArrayList splits = new ArrayList(CollectionsKt.collectionSizeOrDefault(chosen, 10));
                int slot = 0;
                for (Object cx : chosen) {
                    // Index 0 is the base in every branch above, so it alone is named base.apk.
                    int apkIndex = slot++;
                    if (apkIndex < 0) CollectionsKt.throwIndexOverflow();
                    ScannedApk apk = (ScannedApk) cx;
                    // Examples: split name "config.arm64_v8a" at index 1 gives
                    // "split_config.arm64_v8a.apk", and a null split name at index 2 gives
                    // "split_2.apk".
                    String installName = apkIndex == 0
                        ? "base.apk"
                        : "split_" + sanitizeFileName(
                            apk.metadata.splitName != null ? apk.metadata.splitName
                                : String.valueOf(apkIndex))
                          + ".apk";
                    splits.add(new SplitFile(apk.source.file, installName));
                }

                // On success the temp directory is handed to the caller together with its cache
                // root, and it is not deleted here.
                return new PreparedSplits(packageName, splits, tempDir, splitCacheDir);
            } catch (Throwable e) {
                // remove the extracted files, but only inside the cache directory
                if (tempDir != null) {
                    // Canonical paths resolve symlinks and ".." so the parent comparison reflects
                    // the real location. If either path cannot be resolved, deletion is skipped
                    // rather than guessed.
                    File cacheCanonical;
                    try {
                        cacheCanonical = splitCacheDir.getCanonicalFile();
                    } catch (Throwable ignored) {
                        cacheCanonical = null;
                    }
                    if (cacheCanonical != null) {
                        File tempCanonical;
                        try {
                            tempCanonical = tempDir.getCanonicalFile();
                        } catch (Throwable ignored) {
                            tempCanonical = null;
                        }
                        if (tempCanonical != null
                                && Objects.equals(tempCanonical.getParentFile(), cacheCanonical)) {
                            FilesKt.deleteRecursively(tempCanonical);
                        }
                    }
                }
                // The original throwable is rethrown unchanged after cleanup.
                throw e;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from the steps above leave a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds ApkFile records in input order. Plain .apk inputs are used in place with id input-N.
     * Bundles are unpacked into tempDir as containerIndex_entryIndex_name, with limits of 512
     * entries per archive, a 2 GiB declared size per APK entry, and 4 GiB of extracted bytes
     * summed over all bundles in this call.
     */
    public static ArrayList collectInputFiles(List inputFiles, File tempDir) {
        try {
            ArrayList out = new ArrayList();
            long total = 0L;
            int containerIndex = 0;
            for (Object x : inputFiles) {
                // containerIndex counts every input, not only bundles, so ids and file prefixes
                // reflect the position in inputFiles.
                int nextIndex = containerIndex + 1;
                if (containerIndex < 0) CollectionsKt.throwIndexOverflow();
                File input = (File) x;
                if (!input.exists() || !input.isFile()) {
                    Check.fail("Файл " + input.getName() + " не найден", null);
                    return null;
                }
                String ext = FilesKt.getExtension(input).toLowerCase(Locale.ROOT);
                if (BUNDLE_EXTENSIONS.contains(ext)) {
                    // prepareSplitApk creates tempDir whenever any input has a bundle extension,
                    // so a null here means a caller skipped that step.
                    if (tempDir == null) {
                        Check.fail("Не удалось подготовить " + input.getName(), null);
                        return null;
                    }
                    try (ZipFile zip = new ZipFile(input)) {
                        List zipEntries = Collections.list(zip.entries());
                        // The entry count includes directories and non-APK files.
                        if (zipEntries.size() > 512) {
                            throw new InstallException("Слишком много файлов в " + input.getName(), null);
                        }
                        // Any entry ending in .obb or with /obb/ in its path rejects the whole
                        // archive before anything is extracted.
                        ZipEntry obbEntry = null;
                        for (Object ent : zipEntries) {
                            ZipEntry e = (ZipEntry) ent;
                            if (e.isDirectory()) continue;
                            String n = e.getName();
                            if (StringsKt.endsWith(n, ".obb", true)
                                    || StringsKt.contains(n, "/obb/", true)) {
                                obbEntry = e;
                                break;
                            }
                        }
                        if (obbEntry != null) {
                            throw new InstallException(
                                "XAPK содержит OBB-данные. Такая сборка пока не "
                                + "устанавливается безопасно на Android 11",
                                (Throwable) null);
                        }
                        // .apk entries are taken at any depth, case-insensitively, in archive
                        // order.
                        List apkEntries = new ArrayList();
                        for (Object ent : zipEntries) {
                            ZipEntry e = (ZipEntry) ent;
                            if (!e.isDirectory() && StringsKt.endsWith(e.getName(), ".apk", true)) {
                                apkEntries.add(e);
                            }
                        }
                        for (int ei = 0, en = apkEntries.size(); ei < en; ei++) {
                            if (ei < 0) CollectionsKt.throwIndexOverflow();
                            ZipEntry ze = (ZipEntry) apkEntries.get(ei);
                            // The check uses the declared size, and an entry with unknown size
                            // (-1) passes it. The running byte total below bounds what is actually
                            // written.
                            if (ze.getSize() > 2147483648L) {
                                throw new InstallException(
                                    "Слишком большой APK внутри " + input.getName(), (Throwable) null);
                            }
                            // Only the last path component is kept and sanitized. The index prefix
                            // keeps names distinct, so "a/base.apk" and "b/base.apk" at entries 3
                            // and 4 of input 0 become 0_3_base.apk and 0_4_base.apk.
                            String safeName = sanitizeFileName(new File(ze.getName()).getName());
                            File out2 = new File(tempDir,
                                containerIndex + "_" + ei + "_" + safeName);
                            try (InputStream in = zip.getInputStream(ze);
                                 FileOutputStream fos = new FileOutputStream(out2);
                                 BufferedOutputStream os = new BufferedOutputStream(fos, 8 * 1024)) {
                                byte[] buffer = new byte[32 * 1024];
                                int read;
                                // read returns -1 at end of stream. A zero-length read simply
                                // loops again.
                                while ((read = in.read(buffer)) >= 0) {
                                    // total spans every archive in this call and is checked before
                                    // writing, so the chunk that crosses the limit is never
                                    // written.
                                    total += read;
                                    if (total > 4294967296L) {
                                        throw new InstallException(
                                            "Сборка " + input.getName() + " слишком большая", (Throwable) null);
                                    }
                                    os.write(buffer, 0, read);
                                }
                            }
                            // The id container-i-j is unique per entry. entryName keeps the full
                            // archive path for messages and for the universal, standalone and
                            // base.apk name checks.
                            out.add(new ApkFile("container-" + containerIndex + "-" + ei, out2, ze.getName()));
                        }
                    }
                } else if (StringsKt.endsWith(input.getName(), ".apk", true)) {
                    out.add(new ApkFile("input-" + containerIndex, input, input.getName()));
                } else {
                    Check.fail("Неподдерживаемый файл " + input.getName(), null);
                    return null;
                }
                containerIndex = nextIndex;
            }
            return out;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Lowercases and turns underscores into hyphens, except that x86-64 is restored to x86_64.
     * Examples: "ARM64_V8A" becomes "arm64-v8a", and "X86_64" becomes "x86-64" and then "x86_64".
     */
    public static String normalizeAbi(String raw) {
        String s = raw.toLowerCase(Locale.ROOT).replace('_', '-');
        if (s.equals("x86-64")) return "x86_64";
        return s;
    }

    /**
     * Returns normalized ABI folder names in first-seen order, and an empty set for an APK without
     * native libraries. Because of the catch below, a corrupt or unreadable archive also yields a
     * partial or empty set instead of an error.
     */
    public static LinkedHashSet readNativeAbis(File file) {
        LinkedHashSet out = new LinkedHashSet();
        try (ZipFile zip = new ZipFile(file)) {
            for (Iterator it = Collections.list(zip.entries()).iterator(); it.hasNext();) {
                ZipEntry e = (ZipEntry) it.next();
                MatchResult m = LIB_PATH_PATTERN.matchEntire(e.getName());
                if (m != null) {
                    String abi = m.getGroupValues().get(1);
                    // Group 1 is always present on a full match of LIB_PATH_PATTERN.
                    if (abi != null) out.add(normalizeAbi(abi));
                }
            }
        } catch (Throwable e) {
            // an unreadable archive yields the ABIs found so far
        }
        return out;
    }

    /**
     * Each run of characters outside letters, digits, dot, underscore and hyphen becomes one
     * underscore. Leading and trailing dots, underscores and hyphens are then trimmed, "package"
     * replaces an empty result, and the name is cut to 80 characters. Example: "../my app.apk"
     * gives ".._my_app.apk", which is trimmed to "my_app.apk".
     */
    public static String sanitizeFileName(String value) {
        Pattern safePattern = Pattern.compile("[^A-Za-z0-9._-]+");
        String safe = safePattern
                .matcher(value)
                .replaceAll("_");
        safe = StringsKt.trim(safe, new char[]{'.', '_', '-'});
        if (StringsKt.isBlank(safe)) safe = "package";
        return StringsKt.take(safe, 80);
    }


    /**
     * Candidates are APKs with a null or blank split name. A lone candidate wins outright.
     * Otherwise the order is: the first one whose entry name contains universal and matches the
     * device ABIs, then the same for standalone, then the first whose file name is base.apk, which
     * has no ABI check.
     */
    public static ScannedApk selectBaseApk(ArrayList scanned, DeviceConfig device) throws InstallException {
        List supportedAbis = device.supportedAbis;
        ArrayList nonSplits = new ArrayList();
        for (Object x : scanned) {
            ScannedApk sa = (ScannedApk) x;
            String splitName = sa.metadata.splitName;
            if (splitName == null || StringsKt.isBlank(splitName)) {
                nonSplits.add(sa);
            }
        }
        if (nonSplits.isEmpty()) {
            Check.fail("В сборке отсутствует базовый APK", null);
            return null;
        }
        // With one candidate neither its name nor its ABIs are checked.
        if (nonSplits.size() == 1) {
            return (ScannedApk) CollectionsKt.single(nonSplits);
        }

        ScannedApk universal = null;
        for (Object x : nonSplits) {
            ScannedApk sa = (ScannedApk) x;
            if (StringsKt.contains(sa.source.entryName, "universal", true) && matchesAbis(sa, supportedAbis)) {
                universal = sa;
                break;
            }
        }
        if (universal != null) return universal;

        ScannedApk standalone = null;
        for (Object x : nonSplits) {
            ScannedApk sa = (ScannedApk) x;
            if (StringsKt.contains(sa.source.entryName, "standalone", true) && matchesAbis(sa, supportedAbis)) {
                standalone = sa;
                break;
            }
        }
        if (standalone != null) return standalone;

        ScannedApk exact = null;
        for (Object x : nonSplits) {
            ScannedApk sa = (ScannedApk) x;
            if (StringsKt.equals(new File(sa.source.entryName).getName(), "base.apk", true)) {
                exact = sa;
                break;
            }
        }
        if (exact != null) return exact;

        // Several candidates with none matching the rules above are rejected.
        Check.fail("В сборке найдено несколько базовых APK", null);
        return null;
    }

    /**
     * An APK without native libraries fits any device. Otherwise any overlap with the normalized
     * device ABIs is enough. For example, {armeabi-v7a} against [arm64-v8a, armeabi-v7a] is true.
     * An empty device list fails any APK that has libraries.
     */
    public static boolean matchesAbis(ScannedApk scanned, List supportedAbis) {
        Set abis = scanned.abis;
        if (abis.isEmpty()) return true;
        List ns = new ArrayList(CollectionsKt.collectionSizeOrDefault(supportedAbis, 10));
        for (Object a : supportedAbis) {
            ns.add(normalizeAbi((String) a));
        }
        if (ns.isEmpty()) return false;
        for (Object a : ns) {
            if (abis.contains((String) a)) return true;
        }
        return false;
    }


    /**
     * Requires one shared package name, equal to expected unless expected is blank, and at most
     * one distinct positive version code.
     */
    public static void verifyConsistentPackage(String expected, ArrayList scanned) throws InstallException {
        List names = new ArrayList(CollectionsKt.collectionSizeOrDefault(scanned, 10));
        for (Object x : scanned) {
            ScannedApk sa = (ScannedApk) x;
            names.add(sa.metadata.packageName);
        }
        List distinct = CollectionsKt.distinct(names);
        // Zero distinct names happens only for an empty list, which prepareSplitApk rules out
        // earlier.
        if (distinct.size() != 1) {
            Check.fail("Контейнер содержит APK разных приложений", null);
            return;
        }
        String actual = (String) CollectionsKt.single(distinct);
        if (!StringsKt.isBlank(expected) && !Objects.equals(actual, expected)) {
            throw new InstallException("Скачан пакет " + actual + " вместо " + expected, (Throwable) null);
        }

        List versionCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(scanned, 10));
        for (Object x : scanned) {
            versionCodes.add(Long.valueOf(((ScannedApk) x).metadata.versionCode));
        }
        // Codes of zero or below are ignored. For example, [100, 0, 100] passes, while [100, 101]
        // fails.
        List positive = new ArrayList();
        for (Object vc : versionCodes) {
            if (((Number) vc).longValue() > 0L) positive.add(vc);
        }
        List distinctCodes = CollectionsKt.distinct(positive);
        if (distinctCodes.size() > 1) {
            Check.fail("Split APK имеют разные номера сборок", null);
        }
    }

    /**
     * Returns the current signer digests and a set of current plus past signer digests, each as
     * SHA-256 hex of the certificate bytes. On P and later a multi-signer package has no rotation
     * history, so the set is just the current signers. Before P, the legacy signatures fill both
     * sets.
     */
    @SuppressWarnings("deprecation")
    public static SigningIdentity signaturesOf(android.content.pm.PackageInfo pi) throws IOException, NoSuchAlgorithmException {

        LinkedHashSet historySigners;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.content.pm.SigningInfo info = pi.signingInfo;
            if (info == null) return new SigningIdentity(SetsKt.emptySet(), SetsKt.emptySet());

            Signature[] current = info.getApkContentsSigners();
            if (current == null) current = new Signature[0];
            LinkedHashSet currentOut = new LinkedHashSet();
            for (Signature sig : current) {
                currentOut.add(sha256Hex(sig.toByteArray()));
            }

            if (info.hasMultipleSigners()) {
                historySigners = currentOut;
            } else {
                Signature[] history = info.getSigningCertificateHistory();
                if (history == null) history = new Signature[0];
                LinkedHashSet historyOut = new LinkedHashSet();
                for (Signature h : history) {
                    historyOut.add(sha256Hex(h.toByteArray()));
                }
                historySigners = historyOut;
            }
            // The union keeps history digests first, then current ones, with duplicates collapsed.
            LinkedHashSet union = new LinkedHashSet(MapsKt.mapCapacity(historySigners.size() + currentOut.size()));
            union.addAll(historySigners);
            union.addAll(currentOut);
            return new SigningIdentity(currentOut, union);
        }

        @SuppressWarnings("deprecation")
        Signature[] single = pi.signatures;
        if (single == null) single = new Signature[0];
        LinkedHashSet out = new LinkedHashSet();
        for (Signature sig : single) {
            out.add(sha256Hex(sig.toByteArray()));
        }
        return new SigningIdentity(out, out);
    }

    /**
     * Formats each digest byte as two lowercase hex digits, giving 64 characters. %02x on a
     * negative byte prints its unsigned value, for example ff for -1.
     */
    public static String sha256Hex(byte[] data) throws IOException, NoSuchAlgorithmException {
        StringBuilder builder = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * In strict mode the digests come from ApkSignatures reading the file, and both sets are
     * equal. Otherwise the package manager parses the archive with signing flags chosen by SDK.
     * The result is null when the archive cannot be parsed.
     */
    public static final SigningIdentity readSignatures(boolean strict, SplitApkInstaller installer, File file) throws IOException, NoSuchAlgorithmException {
        // strict mode reads the signer digests from the APK file itself
        if (strict) {
            Set digests = ApkSignatures.certificateDigests(file, Build.VERSION.SDK_INT, "SHA-256");
            return new SigningIdentity(digests, digests);
        }
        int sdk = Build.VERSION.SDK_INT;
        int flags = sdk >= 28
            ? android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
            : android.content.pm.PackageManager.GET_SIGNATURES;
        android.content.pm.PackageManager pm = installer.packageManager;
        PackageInfo archiveInfo;
        // API 33 and later take flags through the PackageInfoFlags overload.
        if (sdk >= 33) {
            archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                android.content.pm.PackageManager.PackageInfoFlags.of(flags));
        } else {
            archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), flags);
        }
        if (archiveInfo != null) {
            return signaturesOf(archiveInfo);
        }
        return null;
    }

    /**
     * The checks run in order: package name and minSdk of each chosen APK, ABI compatibility of
     * the set, splits signed exactly like the base, and then overlap with the signers of an
     * installed copy. Strict mode turns every unreadable signature into a failure, where
     * non-strict mode skips that comparison.
     */
    public final void verifySplits(String expectedPkg, List chosen, DeviceConfig device, boolean strict) throws IOException, NoSuchAlgorithmException {
        if (chosen.isEmpty()) {
            Check.fail("Не выбран базовый APK", null);
            return;
        }

        for (Object cx : chosen) {
            ScannedApk apk = (ScannedApk) cx;
            // This applies to the base too. The caller passes the base's own package when the
            // expected name is blank.
            if (!apk.metadata.packageName.equals(expectedPkg)) {
                Check.fail("Split " + apk.source.entryName + " относится к другому приложению", null);
                return;
            }
            int minSdk = apk.metadata.minSdkVersion;
            // For example, minSdk 31 on a device running SDK 30 is rejected.
            if (minSdk > device.sdkVersion) {
                throw new InstallException(
                    apk.source.entryName + " требует Android " + minSdk +
                    ", на приставке Android " + device.sdkVersion, (Throwable) null);
            }
        }

        ArrayList apkFiles = new ArrayList(CollectionsKt.collectionSizeOrDefault(chosen, 10));
        for (Object cx : chosen) {
            apkFiles.add(((ScannedApk) cx).source.file);
        }
        ApkAbiChecker.checkAbiCompatibility(apkFiles, device.supportedAbis);

        // The first chosen APK is the base, per the ordering in prepareSplitApk.
        SigningIdentity baseId = readSignatures(strict, this, ((ScannedApk) CollectionsKt.first(chosen)).source.file);
        if (strict && (baseId == null || baseId.currentSigners.isEmpty())) {
            Check.fail("Aptoide: подпись базового APK недоступна", null);
            return;
        }
        // In non-strict mode an unreadable base signature skips all split comparisons, and a split
        // with an unreadable signature is skipped alone.
        if (baseId != null && !baseId.currentSigners.isEmpty()) {
            Set baseSigners = baseId.currentSigners;
            List tail = CollectionsKt.drop(chosen, 1);
            for (Object sx : tail) {
                ScannedApk split = (ScannedApk) sx;
                SigningIdentity splitId = readSignatures(strict, this, split.source.file);
                if (strict && (splitId == null || splitId.currentSigners.isEmpty())) {
                    Check.fail("Aptoide: подпись split APK недоступна", null);
                    return;
                }
                if (splitId == null || splitId.currentSigners.isEmpty()) continue;
                Set splitSigners = splitId.currentSigners;
                // Set equality requires the same digests, so an extra or missing signer on a split
                // fails.
                if (!splitSigners.equals(baseSigners)) {
                    Check.fail("Подпись " + split.source.entryName + " отличается от базового APK", null);
                    return;
                }
            }
        }

        // A package that is not installed leaves installedInfo null, and the installed-signature
        // comparison is skipped.
        PackageInfo installedInfo = null;
        int installFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            ? android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
            : android.content.pm.PackageManager.GET_SIGNATURES;
        android.content.pm.PackageManager pm = packageManager;
        try {
            installedInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? pm.getPackageInfo(expectedPkg,
                        android.content.pm.PackageManager.PackageInfoFlags.of(installFlags))
                    : pm.getPackageInfo(expectedPkg, installFlags);
        } catch (android.content.pm.PackageManager.NameNotFoundException notInstalled) {
            installedInfo = null;
        } catch (Exception ex) {
            if (strict) {
                Check.fail("Aptoide: не удалось проверить установленную подпись", ex);
                return;
            }
            installedInfo = null;
        }
        if (installedInfo != null) {
            SigningIdentity installed = signaturesOf(installedInfo);
            Set installedSigners = installed.currentSigners;
            if (strict && installedSigners.isEmpty()) {
                Check.fail("Aptoide: подпись установленного приложения недоступна", null);
                return;
            }
            if (baseId != null && !installedSigners.isEmpty()) {
                // The base's history set is compared with the installed current signers. An update
                // whose rotation history includes the installed certificate therefore passes,
                // while fully unrelated signers fail.
                Set intersection = CollectionsKt.intersect(baseId.historySigners, installedSigners);
                if (intersection.isEmpty()) {
                    Check.fail("Подпись загруженной версии отличается от установленной. "
                        + "Обновление без удаления невозможно", null);
                }
            }
        }
    }

    /**
     * The unchecked cast to T is erased, so the original throwable is thrown as is. The declared
     * return type lets callers write throw sneakyThrow(t) for flow analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
