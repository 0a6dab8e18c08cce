#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase initialize): puts the classes of the AARs that
# maven-dependency-plugin copied to target/aars onto the class path (target/classes), links the app's
# and the libraries' resources with Debian's aapt into target/resources.ap_ with one R class per
# library package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
GEN=$T/generated-sources/r
if [ ! -f $T/aar-x.done ]; then
  rm -rf $X
  mkdir -p $X $T/classes
  for aar in $T/aars/*.aar; do
    n=$(basename "$aar" .aar)
    mkdir -p "$X/$n"
    unzip -qo "$aar" -d "$X/$n"
    if [ -f "$X/$n/classes.jar" ]; then unzip -qo "$X/$n/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF'; fi
    for j in "$X/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes -x 'META-INF/MANIFEST.MF'; fi
    done
    if [ -d "$X/$n/res" ]; then
      # aapt v1 (API 29 framework) rejects <id name="x"/> and android:lStar (API 31)
      find "$X/$n/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    fi
  done
  touch $T/aar-x.done
fi

res_args=(-S src/main/res)
pkgs=()
for d in $X/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# The resource table is linked for the tests (Robolectric reads its manifest): the app's manifest plus
# the activity that compose ui-test-manifest contributes (createComposeRule hosts its content there).
mkdir -p $T/test-manifest
activity=$(sed -n '/<activity/,/\/>/p' $X/ui-test-manifest-*/AndroidManifest.xml)
awk -v a="$activity" '/<\/application>/ { print a } { print }' src/main/AndroidManifest.xml > $T/test-manifest/AndroidManifest.xml

rm -rf $GEN
mkdir -p $GEN
aapt package -f -m --auto-add-overlay --no-crunch \
  -M $T/test-manifest/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" \
  -J $GEN --extra-packages "$extra" \
  -F $T/resources.ap_
# the app's own R is src/main/java/xyz/syrenix/app/R.java
rm -f $GEN/xyz/syrenix/app/R.java
# androidx.core's colour-list inflater reads ColorStateListItem_android_lStar: same index as lStar
find $GEN -name R.java -exec sed -i -E \
  's#(public static (final )?int ColorStateListItem_lStar ?= ?([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \3;#' {} +

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=xyz.syrenix.app
PROPS
