#!/bin/bash
# Run by the build in target/: unpacks each AAR's classes (main ones into classes, test-only ones
# into test-classes), compiles the resources with aapt into R and a resource apk, and tells
# Robolectric where that apk is. Usage: aapt.sh <project dir> <framework-res.apk>
set -e
base=$1
rm -rf aar/x
mkdir -p aar/x classes test-classes/com/android/tools generated-sources/r
res=''
for a in aar/all/*.aar; do
  n=$(basename "$a" .aar)
  x=aar/x/$n
  unzip -qo "$a" -d "$x"
  if [ -f "aar/main/$n.aar" ]; then dest=classes; else dest=test-classes; fi
  if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d "$dest" -x 'META-INF/*'; fi
  if [ -d "$x/res" ]; then
    # aapt (Android 10) rejects the short <id name="x"/> form.
    find "$x/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $x/res"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" $res -J generated-sources/r -F resources.ap_ \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.bumptech.glide
echo "android_resource_apk=$(pwd)/resources.ap_" > test-classes/com/android/tools/test_config.properties
