#!/usr/bin/env bash
# Build step (generate-sources): what the Android Gradle plugin would do for this app.
# - unpacks each AAR of target/aars and puts its classes.jar (and libs/*.jar) onto the class path
#   (target/classes);
# - links src/main/res and every AAR's res/ with Debian's aapt: R for the app and for each library
#   package, and the resource APK that Robolectric reads (test_config.properties);
# - builds the abc3d stand-in (stubs/abc3d) into target/native/libabc3d.so for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native

res_args=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" \
    -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=ru.elvofen.app
PROPS

if [ -d stubs/abc3d ]; then
    gcc -shared -fPIC -O2 -o $T/native/libabc3d.so stubs/abc3d/*.c -lm
fi
