#!/bin/bash
# Android build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars into target/aar-classes (classes) and target/aar-res (resources), then runs
# Debian's aapt to make R.java and target/resources.ap_, and writes Robolectric's test_config.
set -euo pipefail
app_package=$1
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar-res" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar-res" "$target/aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aar-classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=$app_package
EOF
