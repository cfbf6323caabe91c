#!/usr/bin/env bash
# Build step (run by pom.xml): unpack the AARs onto the class paths, make R for the app and every library
# package with Debian's aapt, and tell Robolectric where the app's manifest and resources are.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$1; FW=$2
if [ ! -f "$T/aar/.done" ]; then
  rm -rf "$T/aar"; mkdir -p "$T/aar/main" "$T/aar/test" "$T/classes" "$T/test-classes"
  for f in "$T"/aar-files/all/*.aar; do
    n=$(basename "$f" .aar)
    if [ -f "$T/aar-files/main/$n.aar" ]; then kind=main; out="$T/classes"; else kind=test; out="$T/test-classes"; fi
    d="$T/aar/$kind/$n"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
    # aapt v1 against API 29 resources: <id name=".."/> items and android:lStar are unknown to it.
    if [ -d "$d/res" ]; then
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
      { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i -E '/android:lStar/d'
    fi
  done
  touch "$T/aar/.done"
fi
pkgs=(); res=(-S src/main/res)
for d in "$T"/aar/main/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
mkdir -p "$T/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${res[@]}"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app.openuu.cn
P
