#!/bin/bash
# Unpacks the classes of the AARs that maven-dependency-plugin copied to target/aars,
# then runs Debian's aapt over the app's res/ and every AAR's res/: it writes R.java for
# com.bralenex and each library package, and the resource package Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-unpacked

extract() { # zip dir
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$(realpath "$OLDPWD/$1")"); fi
}

RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*/*.aar; do
    [ -e "$aar" ] || continue
    scope=$(basename "$(dirname "$aar")")
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        extract "$aar" "$dir"
    fi
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$out"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && extract "$lib" "$out"; done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r \
    ${EXTRA:+--extra-packages $EXTRA} \
    -F $T/resources.ap_
rm -f $T/generated-sources/r/com/bralenex/Manifest.java  # the project ships its own com.bralenex.Manifest
