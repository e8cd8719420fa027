#!/usr/bin/env bash
# Does what the Android build tools would do for this Maven build: puts each AAR's classes on the
# class path, links the app's resources with every library's through Debian's aapt (R.java for the
# app and each library package, and the resource APK), and writes the file through which Robolectric
# finds the manifest and that APK.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/r" "$out/ids"
mkdir -p "$out/aar" "$out/r" "$out/ids/values" "$root/target/classes" "$out/test-config/com/android/tools"

packages=()
res_args=()
for aar in "$out"/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$root/target/classes"
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither the <id .../> element nor a format given again to an android: attr.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

# Libraries' layouts may use an @id before the layout that declares it: declare all their ids first.
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$out"/aar/*/res | sed 's#.*/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > "$out/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" -S "$out/ids" \
    -I "$framework" -J "$out/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=cn.alvitec.chineseas
PROPS
