#!/usr/bin/env bash
# The Android steps of the build, run by Maven (generate-sources) with the build directory as argument:
# unpacks the AARs that Maven copied into <target>/aar (their classes into <target>/classes, their res/ for aapt),
# then runs Debian's aapt on src/main/res with them: R.java for the manifest's package, every package the code
# imports R from and each AAR's package, the resource apk, and the test config that Robolectric reads.
set -euo pipefail
target=$1
base=$(pwd)
framework=/usr/share/android-framework-res/framework-res.apk
r_packages=app:res:resources:material
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && r_packages="$r_packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --extra-packages "$r_packages" \
    -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -I "$framework" -F "$target/resources.ap_"

# The forms package that the host hands the terminal (layouts.apk, package com.torrovik.cardterminal), from its
# stand-in in stubs/forms: tests put it where the host's file download leaves it (files/conffiles).
if [ -d "$base/stubs/forms/res" ]; then
    mkdir -p "$target/test-classes/forms"
    aapt package -f -M "$base/stubs/forms/AndroidManifest.xml" -S "$base/stubs/forms/res" -I "$framework" \
        -F "$target/test-classes/forms/layouts.apk"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.integration.multihal
PROPS

# JNI stand-ins: stubs/native/NAME.c becomes <target>/native/libNAME.so for the machine's own architecture
# (tests and the start run with java.library.path pointing there).
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
    [ -e "$c" ] || continue
    lib="$target/native/lib$(basename "$c" .c).so"
    if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
        gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$lib" "$c"
    fi
done
