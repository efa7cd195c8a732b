#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes to the class paths), then runs Debian's
# aapt to make R (the app's and each library's package) and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
packages=()
for scope in main test; do
    classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    # design and appcompat come first: aapt takes the first match, and they override what they use.
    for aar in $(ls $t/aar/$scope/*design-*.aar $t/aar/$scope/*appcompat-*.aar $t/aar/$scope/*.aar 2>/dev/null | awk '!seen[$0]++'); do
        dir=$t/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        # The androidx AARs repeat the support library's resources in other formats: theirs are left out.
        [ -d "$dir/res" ] && [[ $dir != */androidx.* ]] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=midaza.truyen.ngontinh.hacbang
PROPS
