#!/usr/bin/env bash
# Puts the app's libraries on the class path and makes R, before Kotlin compiles.
# Maven can't resolve the AndroidX graph (its POMs name AAR-only modules without a type), so Ivy
# resolves build/ivy.xml by each POM's packaging; each AAR's classes.jar and libs/*.jar, and each
# plain jar, are unpacked into target/classes (test-only ones into target/test-classes). aapt then
# makes R for the app and for every library that has resources, and the APK Robolectric reads.
# Usage: build/prepare.sh <ivy.jar>
set -euo pipefail
cd "$(dirname "$0")/.."
ivy=$1
T=target
key=$(cat build/ivy.xml build/ivysettings.xml build/prepare.sh | sha1sum | cut -c1-40)

if [ "$(cat $T/deps/.key 2>/dev/null)" != "$key" ]; then
    rm -rf $T/deps $T/aar $T/aar-res $T/lib-classes $T/services
    mkdir -p $T
    java -jar "$ivy" -settings build/ivysettings.xml -ivy build/ivy.xml -confs main test \
        -retrieve "$T/deps/[conf]/[organisation]-[artifact]-[revision].[ext]" -types jar aar bundle \
        > $T/ivy.log || { tail -40 $T/ivy.log; exit 1; }
    for conf in main test; do
        out=$T/lib-classes/$conf
        mkdir -p $out $T/services/$conf
        for f in $T/deps/$conf/*; do
            name=$(basename "${f%.*}")
            # A test-only library is one that main does not have.
            [ $conf = test ] && [ -e "$T/deps/main/$(basename "$f")" ] && continue
            jars=()
            if [[ $f == *.aar ]]; then
                mkdir -p $T/aar/$conf/$name
                unzip -qo "$f" -d $T/aar/$conf/$name
                [ -f $T/aar/$conf/$name/classes.jar ] && jars+=($T/aar/$conf/$name/classes.jar)
                for j in $T/aar/$conf/$name/libs/*.jar; do [ -e "$j" ] && jars+=("$j"); done
            else
                jars+=("$f")
            fi
            for j in "${jars[@]}"; do
                # Kotlin-multiplatform root jars hold only metadata: skip them.
                unzip -Z1 "$j" | grep -v '^META-INF/' | grep '\.class$' > /dev/null || continue
                unzip -qqo "$j" -x 'META-INF/services/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
                    'module-info.class' 'META-INF/versions/*/module-info.class' -d $out 2>/dev/null || [ $? = 11 ]
                # Service files of several jars are merged, not overwritten.
                for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
                    unzip -p "$j" "$s" >> $T/services/$conf/$(basename "$s")
                    echo >> $T/services/$conf/$(basename "$s")
                done
            done
        done
        mkdir -p $out/META-INF/services
        cp $T/services/$conf/* $out/META-INF/services/ 2>/dev/null || true
    done
    echo "$key" > $T/deps/.key
fi
mkdir -p $T/classes $T/test-classes
cp -a $T/lib-classes/main/. $T/classes/
cp -a $T/lib-classes/test/. $T/test-classes/

# Resources: the app's and every library's that has an R.txt with entries. aapt1 reads API 29's
# framework: copies of the libraries' resources spell <id/> values as items and drop lStar.
res=(-S src/main/res)
packages=()
for d in $T/aar/main/*/; do
    [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
    r=$T/aar-res/$(basename "$d")
    mkdir -p $T/aar-res
    if [ ! -d "$r" ]; then
        cp -r "$d/res" "$r"
        find "$r" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
        find "$r" -name '*.xml' -exec sed -i -E -e 's#android:lStar#lStar#g' -e 's#<item name="lStar"[^<]*</item>##g' {} +
    fi
    res+=(-S "$r")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$extra"

# Robolectric finds the app's manifest and resources through this file on the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.greenline.store
EOF
