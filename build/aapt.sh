#!/usr/bin/env bash
# Builds R and the resource package with Debian's aapt, puts the AARs' classes beside the app's
# classes, and tells Robolectric where the package is. Called by the pom with the target folder.
set -euo pipefail
target="$1"
gen="$target/generated-sources/r"
mkdir -p "$gen" "$target/classes" "$target/test-config/com/android/tools"
res_args=()
for file in "$target"/aar/*.aar; do
  aar="${file%.aar}"
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
  case "$aar" in *monitor|*espresso*) ;; *) [ -d "$aar/res" ] && res_args+=(-S "$aar/res") ;; esac
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.v4:android.support.graphics.drawable:android.support.graphics.drawable.animated:android.arch.lifecycle
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=hu.jalmetra.scormplayer
PROPS
