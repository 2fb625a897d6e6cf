#!/usr/bin/env bash
# Android resource step for the plain Maven build (called by exec-maven-plugin in generate-sources):
# links src/main/res with every unpacked AAR's res through Debian's aapt, writes R.java for the app and
# for each library package (so library ids keep the library's values), a resource apk for Robolectric,
# and puts each AAR's classes on the class path by unzipping them into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/aars" "$T/test-classes/com/android/tools"

for a in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # aapt v1 reads neither <id name=".."/> nor a format given again on an android: attribute.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # nor an @id/ that a layout declares further down.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done

res_args=(-S src/main/res)
pkgs=()
for d in "$T"/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); [ -n "$pkg" ] && pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FW" \
  -A src/main/assets -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=org.cyririo.ghollakyar
PROPS
