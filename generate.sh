#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars, makes R and
# the resource package with aapt, compiles the AIDL, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
GEN=$T/generated-sources/android
mkdir -p "$T/classes" "$GEN" "$T/test-classes/com/android/tools" "$T/aar-res"
res_args=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-res/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
done
rm -rf "$T/classes/META-INF"
for lib in appcompat-v7 support-compat recyclerview-v7 coordinatorlayout; do
    res_args+=(-S "$(ls -d "$T"/aar-res/*."$lib"-*/res)")
done
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout \
    -F "$T/resources.ap_"
aidl -I src/main/aidl -o "$GEN" src/main/aidl/noxapp/IHostCallbackListener.aidl
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.miralor.mopen.app
PROPS
