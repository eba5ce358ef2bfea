#!/bin/sh
# Puts the AARs' classes on the class path and makes R.java and the resources .ap_ with Debian's aapt.
# Run by Maven (generate-sources) from the project root, after copy-dependencies filled
# target/aars (compile) and target/test-aars (test).
set -e
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=""
packages=""
explode() { # $1 = folder of AARs, $2 = class folder, $3 = "res" to hand their resources to aapt
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        [ "$1" != "$out/aars" ] && [ -f "$out/aars/$(basename "$aar")" ] && continue
        dir="$out/aar/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2"; fi
        done
        if [ "$3" = res ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args="$res_args -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages="${packages:+$packages:}$pkg"
        fi
    done
}
explode "$out/aars" "$out/classes" res
explode "$out/test-aars" "$out/test-classes"
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -S src/main/res \
    $res_args --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.ap_"
root=$(pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$out/resources.ap_
android_custom_package=com.galsavel
PROPS
