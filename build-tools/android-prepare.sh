#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs Debian's
# aapt to make R for the app and for every library package with resources, plus resources.ap_.
# Usage: android-prepare.sh <basedir> <target> <app package> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; pkg=$3; framework=$4

unpack() { # $1 = main|test, $2 = classes folder
    local dir=$target/aar/$1
    mkdir -p "$dir" "$2"
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        local out=${aar%.aar}
        rm -rf "$out"; mkdir -p "$out"
        unzip -qo "$aar" -d "$out"; rm -f "$aar"
        [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$2"
        for jar in "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
assets=$target/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
for lib in "$target"/aar/main/*/; do
    lib=${lib%/}
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        find "$lib/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g'
        res_args+=(-S "$lib/res")
    fi
    if { [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; } || [ -s "$lib/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$lib/assets" ] && cp -r "$lib/assets/." "$assets/"
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" \
    -A "$assets" \
    -J "$target/generated-sources/r" \
    --custom-package "$pkg" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
