#!/usr/bin/env bash
# Build step, run by Maven at generate-sources (see pom.xml); $1 = the build folder (target/),
# $2 = the resort of this build (Maven property resort, default PERISHER):
#  1. unpacks every AAR: its classes into target/aar-classes (then target/classes),
#     the test AARs' classes into target/test-classes, its res/ rewritten for aapt 1;
#  2. runs Debian's aapt over src/main/res and the AARs' res: R for the app and every
#     library package, and target/resources.ap_ with the assets, for Robolectric;
#     src/resorts/<resort>/res and assets, where they exist, go over src/main's;
#  3. writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
resort=${2:-PERISHER}
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = aar file, $2 = folder for its classes
  local name dir
  name=$(basename "$1" .aar)
  dir=$t/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' > /dev/null
    done
    if [ -d "$dir/res" ]; then
      rm -rf "$dir"/res/values-v31  # attributes newer than framework-res API 29 (core-splashscreen)
      # aapt 1 reads neither <id name=".."/> nor a format on an android: attr, and wants @+id in layouts.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
}

mkdir -p "$t/aar-classes" "$t/classes" "$t/test-classes"
res_args=()
# aapt 1 takes each resource from the first -S folder that has it: the resort's own values first
[ -d "$base/src/resorts/$resort/res" ] && res_args+=(-S "$base/src/resorts/$resort/res")
res_args+=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
  unpack "$aar" "$t/aar-classes"
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$t"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$t/test-classes"
done
cp -r "$t/aar-classes/." "$t/classes/"

# one -A folder, made fresh for each build: src/main/assets, then the resort's assets over them
rm -rf "$t/assets" && mkdir -p "$t/assets"
for dir in "$base/src/main/assets" "$base/src/resorts/$resort/assets"; do
  [ -d "$dir" ] && cp -r "$dir/." "$t/assets/"
done
asset_args=(-A "$t/assets")
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.welriria.app
EOF

