#!/usr/bin/env bash
# Joins the AARs that maven-dependency-plugin copied under target/aar: unpacks each, puts its classes
# on the class path (main ones in classes, test ones in test-classes), has aapt write R.java for the
# app and every library, and the resource package that Robolectric reads through test_config.properties.
# Usage: aars.sh TARGET_DIR PROJECT_DIR
set -eu
target=$1
base=$2
cd "$target"
res=()
packages=()
for scope in main test; do
  out=classes
  [ "$scope" = test ] && out=test-classes
  mkdir -p "$out"
  for aar in $(find "aar/$scope" -name '*.aar' | sort); do
    dir="aar/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$target/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && jar xf "$target/$jar")
    done
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J generated-sources/r -F ring.ap_
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$target/ring.ap_" "$base/src/main/AndroidManifest.xml" \
  > test-classes/com/android/tools/test_config.properties
