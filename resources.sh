#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR in target/aars (classes into
# target/classes, and those only the tests use into target/test-classes), then has aapt make R for the app and each library, and the resource
# package that Robolectric loads through test_config.properties.
set -e
T=$PWD/target
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
res=""
pkgs=""
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    fi
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
done
for a in "$T"/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$a")" ]; then
        unzip -qo "$a" classes.jar -d "$T/aar/test"
        unzip -qo "$T/aar/test/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
    fi
done
aapt package -f -m --auto-add-overlay -J "$T/gen" -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F "$T/iptv.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/iptv.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=iptv.zdc.com.iptv
PROPS
