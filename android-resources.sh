#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars: puts each AAR's
# classes into target/classes, merges the assets, links the resources with aapt into
# target/resources.ap_ and R.java, and tells Robolectric where all of it is.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/assets" "$T/ids" "$T/generated-sources/r"
mkdir -p "$T/classes/com/android/tools" "$T/assets" "$T/ids/values" "$T/generated-sources/r"
res=() packages=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
cp -r src/main/assets/. "$T/assets/"
# aapt 1 rejects a library layout naming @id/x before @+id/x: declare every id the AARs use.
{
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$T"/aar/*/res 2>/dev/null | sed 's/.*\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$T/ids/values/ids.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.selvarex.apliyiz$' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -S "$T/ids" -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.selvarex.apliyiz
EOF
