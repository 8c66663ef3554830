#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR on the class path,
# then runs Debian's aapt over the app's manifest and resources and the AARs' resources. It makes
# R for the app, its SDK packages and every library, the resource package Robolectric reads, and
# the test_config.properties that points Robolectric at them.
set -euo pipefail
root=$(pwd)
target=$root/target
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"

# 0. Each AAR that Maven copied is opened under target/aars/<name>.
unpack() {
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$2/$(basename "$aar" .aar)
    [ "$dir/.unpacked" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    touch "$dir/.unpacked"
  done
}
unpack "$target/aar-files" "$aars"
unpack "$target/test-aar-files" "$target/test-aars"
[ -d "$target/test-aars" ] && for d in "$target"/test-aars/*/; do
  [ -e "${d}../monitor" ] || ln -s "$d" "$target/test-aars/monitor"
done

# 1. Classes of each AAR (and the jars it bundles) into target/classes.
for dir in "$aars"/*/; do
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$dir.unpacked-$(basename "$jar")"
    [ "$stamp" -nt "$jar" ] && continue
    unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]
    touch "$stamp"
  done
done

# 2. aapt over the app's res and each AAR's res, with R for every package.
res_args=(-S "$root/src/main/res")
packages="com.valdano.android.sdk:com.valdano.phonepecore:com.valdano.basephonepemodule"
for dir in "$aars"/*/; do
  if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
    res_args+=(-S "${dir}res")
  fi
  if [ -f "${dir}AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/valvavo.ap_" --extra-packages "$packages"

# 3. Where Robolectric finds the manifest, resources and assets.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/valvavo.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.valvavo.android
PROPS
