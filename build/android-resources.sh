#!/usr/bin/env bash
# Build step (Maven phase generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, has aapt make R and the resource package that Robolectric
# reads, and builds the empty stand-in for the native location library.
# Usage: android-resources.sh <target dir> <generated R dir> <framework-res.apk>
set -e
t=$1; gen=$2; framework=$3
mkdir -p "$t/classes" "$t/test-classes" "$gen" "$t/native" "$t/assets"
res=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for a in $(ls "$t/aars/$scope"/*.aar | sort); do
    d=$t/aars/$scope/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    if [ $scope = main ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -A "$t/assets" -J "$gen" \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.mediacompat \
  -F "$t/travel.ap_"
gcc -shared -fPIC -o "$t/native/libtencentloc.so" stubs/native/tencentloc.c
