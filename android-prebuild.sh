#!/usr/bin/env bash
# Unpacks the AAR dependencies: their classes go where the compilers and tests find them, and their
# resources are compiled with the app's by aapt into one resource APK, with an R class per library.
set -euo pipefail
# The staged copy is made anew each build, so a file taken off the excludes list or put back on it shows.
rm -rf target/staged-sources
t=target
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/aapt" "$t/test-classes/com/android/tools"
res_args=() packages=()
# Oldest version first, so where two AARs hold the same class (lifecycle's -ktx 2.6 and its 2.8 base) the
# newest one's copy is what stays in target/classes.
for aar in $(ls "$t"/aar/*.aar | sed -E 's/.*-([0-9][^-]*)\.aar$/\1 &/' | sort -V | awk '{print $NF}'); do
  d=${aar%.aar} n=$(basename "$d")
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../$n.aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$t/classes" && jar xf "../../$j")
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt of Android 10 knows neither <id> tags nor the API 31 attribute lStar.
      cp -r "$d/res" "$t/aar-res/$n"
      find "$t/aar-res/$n" -name '*.xml' -exec sed -i -E \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>##g; s#android:lStar="[^"]*"##g' {} +
    fi
  fi
  if [ -d "$t/aar-res/$n" ]; then
    res_args+=(-S "$t/aar-res/$n")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$t/classes/META-INF/MANIFEST.MF"
aapt package -f -m -J "$t/generated-sources/aapt" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" 2>&1 | grep -v 'nothing matches overlay' || true
[ -f "$t/resources.ap_" ]
# The project's own committed R.java stays; res/values/public.xml pins its ids.
rm -f "$t/generated-sources/aapt/com/dormevia/app/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dormevia.app
PROPS
