#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs onto the class path, makes R
# with Debian's aapt, builds the native-library stand-ins and writes Robolectric's test config.
# Arguments: build directory, framework-res.apk, app package, extra R packages.
set -e
t=$1 framework=$2 package=$3 extra=$4
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/native" "$t/test-classes/com/android/tools"
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar) d="$t/aar/$(basename "$a" .aar)"
  mkdir -p "$d"
  (cd "$d" && unzip -qo "$a" classes.jar 'res/*' 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then
    case $n in androidx.test.*) o=$t/test-classes ;; *) o=$t/classes ;; esac
    (cd "$o" && unzip -qo "$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -S "$t/aar/com.android.support.support-compat/res" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
for l in gnustl_shared Log StreamParser StreamPackage StreamConvertor ConvertInterface DHMobileApi dvr; do
  [ -f "$t/native/lib$l.so" ] || gcc -shared -fPIC -o "$t/native/lib$l.so" stubs/native.c
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" "$package" \
  > "$t/test-classes/com/android/tools/test_config.properties"
