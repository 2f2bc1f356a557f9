#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes, where javac and
# surefire see them), links src/main/res with the libraries' res through Debian's aapt, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
out=$target/aapt
rm -rf "$out" && mkdir -p "$out/gen" "$out/aar" "$target/classes" "$target/test-classes/com/android/tools"
res=() pkgs=()
for a in "$target"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$out/aar/$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  # AndroidX core, coordinatorlayout and media repeat support-compat's attributes in another format.
  case "$n" in androidx.core.core-1.*|androidx.coordinatorlayout.coordinatorlayout-1.*|androidx.media.media-1.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$out"/aar/androidx.core.core-1.* "$out"/aar/androidx.coordinatorlayout.coordinatorlayout-1.* "$out"/aar/androidx.media.media-1.*; do
  [ -d "$a" ] || continue
  p=$(grep -o 'package="[^"]*"' "$a/AndroidManifest.xml" | head -1 | cut -d'"' -f2); pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.veltalin.free.voluteonfree$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I "$fw" -J "$out/gen" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.veltalin.free.voluteonfree
PROPS
