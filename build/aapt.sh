#!/usr/bin/env bash
# Unpacks each AAR: its classes.jar (and libs/) into the classes folder, so on every class path.
# Merges the app's resources with those of each AAR through Debian's aapt 1: R for the app and each
# library package, a resources .ap_, and the test_config.properties Robolectric reads.
# Usage: build/aapt.sh <copied AARs> <R sources folder> <target folder> <classes folder>
set -euo pipefail
aars=$1 gen=$2 target=$3 classes=$4
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] || continue
    # aapt 1 rejects <id name="x"/>; the same id as an item it takes.
    { grep -rlE '<id name="[^"]*"\s*/>' "$dir/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"
config=$target/robolectric-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalbetro.alcaldiadeelcerrito
PROPERTIES
