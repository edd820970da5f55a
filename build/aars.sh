#!/usr/bin/env bash
# Puts the Android libraries (AARs) that Maven resolved on the class path and links the resources:
# each AAR's classes go into target/classes (test AARs into target/test-classes), and aapt builds
# R.java for the app and every library package, and the resource apk that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
rm -rf "$aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"

res_args=()
packages=()

unpack() { # list-file classes-dir
    [ -s "$1" ] || return 0
    tr ':' '\n' < "$1" | while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        dir="$aars/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            # support-v4's classes.jar holds only META-INF, for which unzip exits 11.
            unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
    done
}
unpack "$target/aars-main.txt" "$target/classes"
unpack "$target/aars-test.txt" "$target/test-classes"

for list in "$target/aars-main.txt"; do
    for aar in $(tr ':' ' ' < "$list"); do
        dir="$aars/$(basename "$aar" .aar)"
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" \
    -F "$target/resources.ap_"
