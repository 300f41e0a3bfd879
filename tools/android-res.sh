#!/usr/bin/env bash
# AARs and Android resources for the Maven build (called by maven-antrun-plugin in generate-sources):
# unzips each AAR's classes into the output folders, merges the manifests (tools/merge-manifest.pl) and
# runs aapt once: R.java for the app package, the extra packages and every AAR with resources,
# resources.ap_, and Robolectric's com/android/tools/test_config.properties.
# RES_DIRS is a ':'-separated list (the first wins); EXTRA_PACKAGES (':'-separated) get an R class too.
# aapt v1 quirks: AAR <id name=.../> and <attr name="android:x" format=...> are rewritten, and framework
# attributes newer than framework-res.apk (API 29) come from a small extra "android" package.
set -euo pipefail
export LC_ALL=C

if [ "$#" -ne 13 ]; then
  echo "usage: $0 AAR_DIR CLASSES TEST_CLASSES ANDROID_R_ATTR_DIR OUT GEN TESTRES MANIFEST RES_DIRS" \
       "EXTRA_PACKAGES FRAMEWORK_RES_APK APP_PACKAGE 'MIN_SDK TARGET_SDK'" >&2
  exit 2
fi
AAR_DIR=$1 CLASSES=$2 TEST_CLASSES=$3 RATTR_DIR=$4 OUT=$5 GEN=$6 TESTRES=$7 MANIFEST=$8 RES=$9
EXTRA_PACKAGES=${10} FRAMEWORK=${11} APP_PACKAGE=${12}
read -r MIN_SDK TARGET_SDK <<<"${13}"
HERE=$(cd "$(dirname "$0")" && pwd)

for tool in aapt unzip perl javap; do
  command -v "$tool" >/dev/null || { echo "$tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT" "$GEN" "$TESTRES"
mkdir -p "$OUT/aar" "$OUT/res" "$OUT/extra/res/values" "$GEN" "$TESTRES/com/android/tools" "$CLASSES" "$TEST_CLASSES"

# 1. Unzip each AAR into $OUT/aar/<scope>/<groupId.artifactId-version>/, its classes into the output dirs.
for scope in main test; do
  [ "$scope" = main ] && dest=$CLASSES || dest=$TEST_CLASSES
  for f in "$AAR_DIR/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d="$OUT/aar/$scope/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
  done
done

# 2. Library resources (sanitized copies) and the packages that need an R class.
IFS=: read -r -a packages <<<"$EXTRA_PACKAGES"
while IFS= read -r aar; do
  name=$(basename "$aar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then cp -r "$aar/res" "$OUT/res/$name"; fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < <(find "$OUT/aar" -name AndroidManifest.xml -printf '%h\n' | sort)
find "$OUT/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +

# 3. Manifest for aapt and Robolectric: app manifest + library components and meta-data (tools/merge-manifest.pl).
find "$OUT/aar" -name AndroidManifest.xml -print0 | sort -z \
  | xargs -0 perl "$HERE/merge-manifest.pl" "$MANIFEST" "$APP_PACKAGE" "$MIN_SDK $TARGET_SDK" > "$OUT/AndroidManifest.xml"

# 4. Extra "android" package with the framework attributes that framework-res.apk (API 29) lacks.
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/^ *spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$OUT/extra/attrs-old.txt"
javap -constants -cp "$RATTR_DIR" 'android.R$attr' \
  | sed -n 's/^ *public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);$/\1 \2/p' | sort > "$OUT/extra/attrs-new.txt"
[ -s "$OUT/extra/attrs-new.txt" ] || { echo "could not read android.R\$attr from $RATTR_DIR" >&2; exit 1; }
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  join -v2 "$OUT/extra/attrs-old.txt" "$OUT/extra/attrs-new.txt" | while read -r attr id; do
    printf '  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' "$attr"
    printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$attr" "$id"
  done
  echo '</resources>'
} > "$OUT/extra/res/values/attrs.xml"
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$OUT/extra/AndroidManifest.xml"
aapt package -f -x -M "$OUT/extra/AndroidManifest.xml" -S "$OUT/extra/res" -F "$OUT/extra/android-extra.apk"

# 5. One aapt run: R.java for all packages + resources.ap_. The app's res comes first (wins).
args=(package -f -m --auto-add-overlay -M "$OUT/AndroidManifest.xml"
      -I "$FRAMEWORK" -I "$OUT/extra/android-extra.apk" -J "$GEN" -F "$OUT/resources.ap_")
IFS=: read -r -a res_dirs <<<"$RES"
for d in "${res_dirs[@]}"; do if [ -d "$d" ]; then args+=(-S "$d"); fi; done
for d in "$OUT"/res/*/; do if [ -d "$d" ]; then args+=(-S "$d"); fi; done
if [ "${#packages[@]}" -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
# aapt warns once per lookup of an extra attribute ("ResourceType W ... beyond type entryCount"): harmless.
aapt "${args[@]}" 2> >(grep -v -e '^ResourceType W' -e 'has no default translation' -e '^$' >&2)
# R.java is ~85% javadoc; strip it so kotlinc and javac parse ~7x less.
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s{^\s*\n}{}gm'

# 6. Robolectric's build-system API (keys read by org.robolectric.internal.DefaultManifestFactory).
cat > "$TESTRES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
