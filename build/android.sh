#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, rewrites the three resource
# forms that Debian's aapt 1 rejects, puts the AARs' classes into target/classes, and links all
# resources with aapt into R.java files and target/resources.ap_ (Robolectric reads that apk).
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
U=$T/aar-unpacked
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/generated-sources/r-app/rz/hotel/system"

if [ ! -f "$U/.done" ]; then
  rm -rf "$U"
  for aar in "$T"/aar/*.aar; do
    d=$U/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
      unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  done
  touch "$U/.done"
fi

RES=()
PKGS=()
for d in "$U"/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'rz.hotel.system' | paste -sd:)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$ROOT/src/main/res" "${RES[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cp "$T/generated-sources/r/rz/hotel/system/R.java" "$T/generated-sources/r-app/rz/hotel/system/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=rz.hotel.system
PROPS
