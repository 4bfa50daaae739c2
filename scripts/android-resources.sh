#!/usr/bin/env bash
# Unpacks the aar libraries Maven copied into target/aar, puts their classes into target/classes,
# and compiles the app's and the libraries' resources into R classes with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=() packages=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$out/$name"
  unzip -qo "$aar" -d "$out/$name"
  [[ -f $out/$name/classes.jar ]] && unzip -qo "$out/$name/classes.jar" -d target/classes
  if [[ -d $out/$name/res ]] && [[ -n $(ls -A "$out/$name/res") ]]; then
    res_args+=(-S "$out/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -0 ogg -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=animated.wallpapers.future.clock.widget
PROPS
