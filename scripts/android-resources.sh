#!/usr/bin/env bash
# Run by Maven in phase initialize: unpacks the AARs that target/aar-files holds, puts their classes
# in target/classes, links the app's and the libraries' res with Debian's aapt (R sources and the
# resource table) and tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
aars=target/aar
rm -rf "$aars" target/generated-sources/r
mkdir -p "$aars" target/classes target/generated-sources/r target/android/assets

res_args=() packages=()
for aar in target/aar-files/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses what newer build tools write into library res, and knows no API 30+.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
            -e 's#="@id/#="@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
done

package=com.evneno.singh.ringtone.songs.freenew
extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$package$" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package "$package" \
    --extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A target/android/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/android/resources.ap_

mkdir -p target/classes/com/android/tools
cat > target/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/android/resources.ap_
android_merged_assets=$root/target/android/assets
android_custom_package=$package
EOF
