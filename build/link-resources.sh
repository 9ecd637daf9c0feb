#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aar, puts their classes on the class paths
# (TARGET/classes for the app's libraries, TARGET/aar/test-classes for the test ones) and links the
# app's resources with theirs: aapt writes the R classes, the app's and each library's, and
# TARGET/resources.ap_, which Robolectric loads.
# Usage: link-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # unpack SCOPE CLASSES_DIR
    local aar name dir
    mkdir -p "$2"
    for aar in "$target/aar/$1"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$target/aar/unpacked/$name
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && unzip -q "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$2" && unzip -qo "$dir/classes.jar")
        if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
}

res_dirs=()
packages=()
unpack main "$target/classes"
unpack test "$target/aar/test-classes"

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
