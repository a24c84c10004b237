#!/usr/bin/env bash
# Makes what the Android build tools would: puts the classes of each unpacked AAR on the class path,
# runs Debian's aapt over the app's res/ and every AAR's res/ (R for the app and for each library
# package), and tells Robolectric where the manifest and the resource package are.
set -euo pipefail
target=$1
base=$(dirname "$target")
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack_classes() { # $1 AARs, $2 where their classes go
    for file in "$1"/*.aar; do
        aar=${file%.aar}/
        rm -rf "$aar" && unzip -qo "$file" -d "$aar"
        for jar in "$aar"classes.jar "$aar"libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack_classes "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack_classes "$target/test-aars" "$target/test-aar-classes"

args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*/; do
    [ -d "${aar}res" ] && args+=(-S "${aar}res")
    if [ -f "${aar}R.txt" ] && [ -f "${aar}AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.gallebex.scanningschool
PROPS
