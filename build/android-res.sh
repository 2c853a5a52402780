#!/usr/bin/env bash
# Android part of the build, run by Maven (exec-maven-plugin, generate-sources):
#  - unpacks each AAR that the build copied to target/aars (classes onto target/classes, res/ into aapt)
#    and target/test-aars (classes onto target/test-classes);
#  - runs Debian's aapt: R for the app's packages and each AAR's, and the resource apk Robolectric loads;
#  - writes Robolectric's test_config.properties;
#  - builds the native library stand-ins (stubs/native: the watch link, the health analysis) for this machine.
# Usage: android-res.sh TARGET_DIR JAVA_HOME
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
app_package=com.normezo.watch.hmwatchmanager
packages=com.normezo.watch.companion:com.normezo.watch.companion.sport:com.normezo.midong.webview
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # AAR_DIR CLASSES_DIR
    local aar dir
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
            if [ -f "$dir/classes.jar" ]; then
                unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: only META-INF
            fi
        fi
    done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack "$target/test-aars" "$target/test-classes"

res_args=(-S "$base/src/main/res")
for dir in "$target"/aars/*/; do
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
# assets (e.g. the help animations) go into the resource apk, where Robolectric finds them
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    --custom-package "$app_package" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS

mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/libiwds.so" -I"$java_home/include" -I"$java_home/include/linux" \
    "$base"/stubs/native/*.c
gcc -shared -fPIC -o "$target/native/libdataProcess.so" -I"$java_home/include" -I"$java_home/include/linux" \
    "$base"/stubs/native/dataProcess/*.c
