/*
 * Scans APK files, and archives that bundle APKs, for native libraries stored as
 * "lib/<abi>/<name>.so", then decides whether a device can run them. checkAbiCompatibility opens
 * each file and sends every entry name to collectAbi, which fills one shared map from library name
 * to the set of ABI folders. From that map it picks the first device ABI the build ships. If a
 * Flutter library is present, both Flutter libraries must exist for that ABI. When the check fails
 * it builds a Russian-language message and throws AbiCompatibilityException instead of returning a
 * result.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

public abstract class ApkAbiChecker
{
    /**
     * Group 1 is the ABI folder and group 2 the library file name. Only files directly under
     * lib/<abi>/ match, so "lib/x86/sub/a.so" is ignored. It matches case-insensitively, so
     * "LIB/X86/A.SO" also matches.
     */
    public static final Regex libPattern = new Regex("^lib/([^/]+)/([^/]+\\.so)$", RegexOption.IGNORE_CASE);

    /**
     * Extensions treated as bundles of APKs, compared after lowercasing, so "APKS" also counts; a
     * file whose extension is neither "apk" nor in this set is skipped without error.
     */
    public static final Set archiveExtensions = SetsKt.setOf(new String[] { "zip", "xapk", "apks", "apkm" });

    // Records "lib/<abi>/<name>.so" entries as library name -> set of ABI folders
    public static void collectAbi(String entryName, LinkedHashMap map) {
        // matchEntire needs the whole name to match, so a directory entry such as "lib/x86/" is
        // rejected because group 2 must end in ".so".
        MatchResult match = libPattern.matchEntire(entryName);
        if (match == null) {
            return;
        } else {
            // Both parts are lowercased, so "lib/X86/LibA.so" and "lib/x86/liba.so" both land
            // under key "liba.so" with ABI "x86".
            String abi = match.getGroupValues().get(1).toLowerCase(Locale.ROOT);
            String library = match.getGroupValues().get(2).toLowerCase(Locale.ROOT);
            // The value is a set, so a library seen twice for the same ABI is stored once. Because
            // the map is shared across all files, ABIs from a base APK and a split APK accumulate
            // under one library name.
            Object value = map.get(library);
            if (value == null)  {
                value = new LinkedHashSet();
                map.put(library, value);
            }
            ((Set) value).add(abi);
            return;
        }
    }

    /**
     * files holds the files to inspect and deviceAbis the device ABIs in preference order. Returns
     * normally when no native library is found. Also returns normally when a device ABI is shipped
     * and, for Flutter builds, both Flutter libraries exist for that ABI. Otherwise throws
     * AbiCompatibilityException.
     */
    public static void checkAbiCompatibility(List files, List deviceAbis) {
        // Filled by every file in turn and read only after the loop; LinkedHashMap keeps
        // first-seen order, which later fixes the order of ABIs in the error message.
        LinkedHashMap abiMap = new LinkedHashMap();
        Iterator it = files.iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            // Lowercased so "APK" and "Apk" take the same branch as "apk".
            String extension = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);

            // Archives that cannot be read are skipped
            if (extension.equals("apk")) {
                try {
                    ZipFile zipFile = new ZipFile(file);
                    try {
                        Enumeration enumeration = zipFile.entries();
                        // Every entry name, directories included, goes to collectAbi, which
                        // ignores anything that is not a library directly under lib/<abi>/.
                        Iterator entries = SequencesKt.asSequence(CollectionsKt.iterator(enumeration)).iterator();
                        while (entries.hasNext()) {
                            String entryName = ((ZipEntry) entries.next()).getName();
                            collectAbi(entryName, abiMap);
                        }
                    } catch (Throwable t) {
                        // On failure the zip is closed with t attached, then t is rethrown and
                        // swallowed by the outer catch; on success the close at the end of the try
                        // does the same job.
                        CloseableKt.closeFinally(zipFile, t);
                        throw t;
                    }
                    zipFile.close();
                } catch (Throwable ignored) {
                }
            } else if (archiveExtensions.contains(extension)) {
                try {
                    ZipFile zipFile2 = new ZipFile(file);
                    try {
                        Enumeration enumeration2 = zipFile2.entries();
                        Sequence entrySequence = SequencesKt.asSequence(CollectionsKt.iterator(enumeration2));
                        // The nested APKs, as the intent installer picks them from an archive.
                        Sequence filtered = SequencesKt.filter(entrySequence, entry -> !((ZipEntry) entry).isDirectory()
                                && ((ZipEntry) entry).getName().toLowerCase(Locale.ROOT).endsWith(".apk"));
                        Iterator nestedArchives = filtered.iterator();
                        while (nestedArchives.hasNext()) {
                            // Each nested APK is read as a stream from the outer archive rather
                            // than extracted, and its entries are walked in order by
                            // ZipInputStream.
                            InputStream inputStream2 = zipFile2.getInputStream(((ZipEntry) nestedArchives.next()));
                            try {
                                ZipInputStream zipInputStream = new ZipInputStream(inputStream2);
                                try {
                                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                                    while (nextEntry != null) {
                                        // Directory entries are dropped here before the name
                                        // reaches collectAbi.
                                        if (!nextEntry.isDirectory()) {
                                            String entryName = nextEntry.getName();
                                            collectAbi(entryName, abiMap);
                                        }

                                        nextEntry = zipInputStream.getNextEntry();
                                    }
                                } catch (Throwable t) {
                                    CloseableKt.closeFinally(zipInputStream, t);
                                    throw t;
                                }
                                zipInputStream.close();
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(inputStream2, t);
                                // A failure in one nested APK travels up to the outer catch, so
                                // the remaining nested APKs of that archive are not read, while
                                // ABIs already recorded stay in the map.
                                throw t;
                            }

                            inputStream2.close();
                        }
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(zipFile2, t);
                        throw t;
                    }
                    zipFile2.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // If no native library was found in any file, the method returns without checking
        // anything, so builds with no native code always pass.
        if (!abiMap.isEmpty()) {
            // Device ABIs are lowercased to match the map keys. distinct keeps the first
            // occurrence, so deviceAbis order stays the preference order.
            ArrayList lowerDeviceAbis = new ArrayList(CollectionsKt.collectionSizeOrDefault(deviceAbis, 10));
            for (String deviceAbi : (List<String>) deviceAbis) {
                Locale locale = Locale.ROOT;
                lowerDeviceAbis.add(deviceAbi.toLowerCase(locale));
            }
            Iterable distinctDeviceAbis = CollectionsKt.distinct(lowerDeviceAbis);
            Collection values = abiMap.values();
            // Union of ABI folders over all libraries, e.g. {liba.so: {x86}, libb.so: {arm64-v8a}}
            // gives {x86, arm64-v8a}.
            Set apkAbis = CollectionsKt.toSet(CollectionsKt.flatten(values));

            // First device ABI that the archive ships libraries for
            String requiredAbi = null;
            // Example: deviceAbis ["arm64-v8a", "armeabi-v7a"] with apkAbis {armeabi-v7a} gives
            // requiredAbi "armeabi-v7a"; with no overlap it stays null.
            Iterator deviceIterator = distinctDeviceAbis.iterator();
            while (deviceIterator.hasNext()) {
                Object candidate = deviceIterator.next();
                if (apkAbis.contains((String) candidate)) {
                    requiredAbi = (String) candidate;
                    break;
                }
            }

            // The two file names that mark a Flutter build; hasFlutterLibs becomes true when
            // either one appears under any ABI.
            Iterable flutterLibs = SetsKt.setOf(new String[] { "libflutter.so", "libapp.so" });
            boolean isCollection = flutterLibs instanceof Collection;
            boolean hasFlutterLibs = false;
            if (!isCollection || !((Collection) flutterLibs).isEmpty()) {
                Iterator libIterator = flutterLibs.iterator();
                while (libIterator.hasNext()) {
                    if (abiMap.containsKey((String) libIterator.next())) {
                        hasFlutterLibs = true;
                        break;
                    }
                }
            }

            Set missingLibs;
            // Collects Flutter libraries absent for requiredAbi. Example: libflutter.so
            // {arm64-v8a, x86_64}, libapp.so {x86_64}, requiredAbi arm64-v8a gives missingLibs
            // {libapp.so}, so the check fails despite the ABI match.
            if (requiredAbi != null && hasFlutterLibs) {
                missingLibs = new LinkedHashSet();
                for (Object o : flutterLibs) {
                    Set set = (Set) abiMap.get((String) o);
                    if (set == null) {
                        set = SetsKt.emptySet();
                    }
                    if (!set.contains(requiredAbi)) {
                        missingLibs.add(o);
                    }
                }
            } else {
                // With no matching ABI, or without Flutter libraries, nothing is reported as
                // missing.
                missingLibs = SetsKt.emptySet();
            }

            // A build without Flutter libraries passes as soon as any device ABI is shipped, even
            // if some other library lacks that ABI.
            if (requiredAbi != null && missingLibs.isEmpty()) {
                return;
            }

            // For Flutter builds, only ABIs for which both Flutter libraries exist count as
            // complete; in the example above that is {x86_64}. Otherwise every shipped ABI counts.
            Collection completeAbis;
            if (!hasFlutterLibs) {
                completeAbis = apkAbis;
            } else {
                completeAbis = new LinkedHashSet();
                Iterator abiIterator = apkAbis.iterator();
                while (abiIterator.hasNext()) {
                    Object candidate = abiIterator.next();
                    String abi = (String) candidate;
                    boolean all = true;
                    if (!isCollection || !((Collection) flutterLibs).isEmpty()) {
                        Iterator libIterator = flutterLibs.iterator();
                        while (libIterator.hasNext()) {
                            Set set2 = (Set) abiMap.get((String) libIterator.next());
                            if (set2 == null) {
                                set2 = SetsKt.emptySet();
                            }

                            Set abis = set2;
                            if (!abis.contains(abi)) {
                                all = false;
                                break;
                            }
                        }
                    }

                    if (all) {
                        completeAbis.add(candidate);
                    }
                }
            }

            StringBuilder sb = new StringBuilder("Сборка несовместима с архитектурой устройства ");
            // Device ABIs are listed as the caller gave them, with original case, order and
            // duplicates; a limit of -1 means the list is never truncated.
            sb.append(CollectionsKt.joinToString(deviceAbis, ", ", "", "", -1, "...", null));
            sb.append(". APK содержит: ");
            Collection apkAbiCollection = (Collection) apkAbis;
            String contained = CollectionsKt.joinToString((Iterable) (apkAbiCollection.isEmpty()
                    ? SetsKt.setOf("неизвестно") : apkAbiCollection), ", ", "", "", -1, "...", null);
            sb.append(contained);
            if (!completeAbis.isEmpty()) {
                sb.append("; полностью собран для: ");
                String complete = CollectionsKt.joinToString((Iterable) completeAbis, ", ", "", "", -1, "...", null);
                sb.append(complete);
            }

            if (!missingLibs.isEmpty()) {
                sb.append(". Для архитектуры устройства отсутствуют: ");
                // Shows at most four names and then the count of the rest, e.g. six missing names
                // give four names followed by " и ещё 2".
                Iterable shown = CollectionsKt.take((Iterable) missingLibs, 4);

                String missing = CollectionsKt.joinToString(shown, ", ", "", "", -1, "...", null);
                sb.append(missing);

                if (missingLibs.size() > 4) {
                    sb.append(" и ещё " + (missingLibs.size() - 4));
                }
            }

            String message = sb.toString();
            // Failure is reported only through this exception, whose message carries the full
            // explanation.
            throw new AbiCompatibilityException(message);
        }
    }
}
