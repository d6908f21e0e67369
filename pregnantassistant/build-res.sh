#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the support library AARs, puts their classes into
# the output folder, compiles the resources with Debian's aapt into R.java and resources.ap_, and writes the
# test_config.properties that tells Robolectric where the compiled resources, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=(com.selvebex.openwebview com.belvilor.android.iplayer)
for a in "$T"/aar-deps/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case $n in
    androidx.test*) dest=$T/test-classes ;;   # Robolectric's own AARs: test class path only
    *) dest=$T/classes
       [ -d "$d/res" ] && res+=(-S "$d/res")
       pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)") ;;
  esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; rm -rf "$dest/META-INF"; fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selvebex.pregnantassistant
EOT
