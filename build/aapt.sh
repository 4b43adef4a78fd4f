#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied: their classes go to target/classes (the
# test-only ones to target/test-classes), and one aapt call makes R.java for the app and every AAR
# with resources, and target/resources.ap_ for Robolectric, so that their ids agree.
set -euo pipefail
cd "$1"
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res=() packages=()
for f in aars/*.aar aars-test/*.aar; do
    name=$(basename "$f" .aar)
    out=classes
    if [ "${f%%/*}" = aars-test ]; then
        [ -f "aars/$name.aar" ] && continue
        out=test-classes
    fi
    d="aar/$name"
    mkdir -p "$d" && (cd "$d" && jar xf "../../$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$out" && jar xf "../$j"); fi
    done
    if [ "$out" = classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -rf classes/META-INF test-classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_
# aapt writes a Manifest.java for the declared <permission>; the app has its own
rm -f generated-sources/r/com/garvabex/secretchat/Manifest.java
