#!/bin/sh
# Builds the sample APKs of the stand-ins' data (F-Droid's, APKPure's, RuStore's and the catalog's) with Debian's aapt and
# signs them with apksig under a new key. Run from the project's root after `mvn test-compile`.
set -e
FW=/usr/share/android-framework-res/framework-res.apk
T=$(mktemp -d)
# apk <file> <package> <versionCode> <split or ""> <activity: yes/""> <ABI of a native library or ""> [versionName, else 1.<versionCode>]
apk() {
  mkdir -p "$T/d"; rm -rf "$T/d"/*
  app='<application android:hasCode="false" />'
  [ -n "$5" ] && app='<application android:hasCode="false" android:label="'$2'"><activity android:name=".MainActivity" android:exported="true"><intent-filter><action android:name="android.intent.action.MAIN" /><category android:name="android.intent.category.LEANBACK_LAUNCHER" /></intent-filter></activity></application>'
  split=""; [ -n "$4" ] && split=" split=\"$4\""
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s" android:versionCode="%s" android:versionName="%s"%s><uses-sdk android:minSdkVersion="21" android:targetSdkVersion="34" />%s</manifest>' \
    "$2" "$3" "${7:-1.$3}" "$split" "$app" > "$T/AndroidManifest.xml"
  if [ -n "$6" ]; then mkdir -p "$T/d/lib/$6"; printf '\177ELF stand-in library' > "$T/d/lib/$6/libhello.so"; fi
  aapt package -f -M "$T/AndroidManifest.xml" -I $FW -F "$T/$1" "$T/d" > /dev/null
}
apk hello.apk com.example.hello 3 "" yes ""
apk mips.apk com.example.mipsonly 1 "" yes mips
apk kinotv.apk ru.example.kinotv 320 "" yes "" 3.2.0
apk radio.apk ru.example.radio 200 "" yes "" 2.0
apk notes.apk org.example.notes 14 "" yes "" 1.4
apk weather.apk org.example.weather 21 "" yes "" 2.1
apk weather-v7a.apk org.example.weather 21 "" yes armeabi-v7a 2.1
apk weather-arm64.apk org.example.weather 21 "" yes arm64-v8a 2.1
apk base.apk com.example.splits 2 "" yes ""
for s in xhdpi mdpi x86_64 arm64_v8a; do
  abi=""; case $s in x86_64) abi=x86_64;; arm64_v8a) abi=arm64-v8a;; esac
  apk split_config.$s.apk com.example.splits 2 config.$s "" "$abi"
done
keytool -genkeypair -keystore "$T/k.p12" -storetype PKCS12 -alias sample -keyalg RSA -keysize 2048 -dname CN=Example -storepass sample -validity 20000 > /dev/null 2>&1
cat > "$T/Sign.java" <<'J'
import com.android.apksig.ApkSigner;
import java.io.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.List;
public class Sign {
  public static void main(String[] files) throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(new FileInputStream(files[0]), "sample".toCharArray());
    ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("sample", (PrivateKey) keys.getKey("sample", "sample".toCharArray()),
        List.of((X509Certificate) keys.getCertificate("sample"))).build();
    for (int i = 1; i < files.length; i++) {
      File in = new File(files[i]), out = new File(files[i] + ".signed");
      new ApkSigner.Builder(List.of(signer)).setInputApk(in).setOutputApk(out).setMinSdkVersion(21).build().sign();
      out.renameTo(in);
    }
  }
}
J
# apksig as the build resolves it (build/ivy.xml)
APKSIG=$(ls "$PWD"/target/deps/test/com.android.tools.build-apksig-*.jar | tail -1)
(cd "$T" && java -cp "$APKSIG" Sign.java k.p12 *.apk)
cp "$T/hello.apk" stubs/data/fdroid/repo/com.example.hello_3.apk
cp "$T/hello.apk" stubs/data/fdroid/repo/com.example.badhash_1.apk
cp "$T/mips.apk" stubs/data/fdroid/repo/com.example.mipsonly_1.apk
cp "$T/kinotv.apk" "$T/radio.apk" stubs/data/rustore/
cp "$T/notes.apk" stubs/data/catalog/files/notes-1.4.apk
cp "$T/weather.apk" stubs/data/catalog/files/weather-2.1-universal.apk
cp "$T/weather-v7a.apk" stubs/data/catalog/files/weather-2.1-armeabi-v7a.apk
cp "$T/weather-arm64.apk" stubs/data/catalog/files/weather-2.1-arm64-v8a.apk
# (the catalog's files are listed with their size and SHA-256 in catalog/apps/02-weather.json and publishers/org.example.notes/version.json)
(cd "$T" && rm -f set.zip && zip -q -X set.zip base.apk split_config.*.apk)
cp "$T/set.zip" stubs/data/apkpure/files/com.example.splits.apk
rm -rf "$T"
