#!/bin/bash
# Builds the Android resources with Debian's aapt: the R classes of the app and of each
# unpacked AAR with resources, and the resource apk that Robolectric reads through
# com/android/tools/test_config.properties. Puts each AAR's classes.jar onto the class path.
# Usage: build/aapt.sh <build dir>
set -euo pipefail
out=$(realpath -m "$1")
root=$(pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
for f in "$out"/aar-files/*.aar; do
  d="$out/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
res_args=()
packages=()
for aar in "$out"/aars/*/; do
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$out/classes"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # androidx.cardview.R stands in src/main/java already: build one copy.
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's assets with those of the AARs (threetenabp's time-zone data among them).
rm -rf "$out/merged-assets"; mkdir -p "$out/merged-assets"
for assets in "$out"/aars/*/assets; do [ -d "$assets" ] && cp -r "$assets"/. "$out/merged-assets"/; done
cp -r src/main/assets/. "$out/merged-assets"/
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$out/merged-assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.jaltetix.charts --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$out/merged-assets
android_custom_package=com.jaltetix.charts
PROPS
