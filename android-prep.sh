#!/usr/bin/env bash
# Runs in generate-sources (after maven-dependency-plugin copied the AAR files in initialize).
# 1) AAR classes.jar (+ libs/*.jar) -> target/classes (test-only AARs -> target/test-classes)
# 2) aapt: R.java for the app + every library package, and the binary resources apk (.ap_)
# 3) com/android/tools/test_config.properties for Robolectric's binary-resources mode
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
B="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.tellerel.core
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/merged-assets"

jars_of() { for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && echo "$j"; done; return 0; }
explode() { # $1 = aar root dir, $2 = destination classes dir
  for j in $(jars_of "$1"); do unzip -qo "$j" -d "$2"; done
}
jetify() { # some AARs (refresh-layout-kernel 2.1.0) still reference android.support.* -> rewrite to AndroidX
  for j in $(jars_of "$1"); do
    if unzip -p "$j" '*.class' | grep -ac 'android/support/' > /dev/null; then
      rm -f "$j.jetified"
      java -cp "$B/tools/*" tools/Jetify.java "$j" "$j.jetified" "$2"
      if [ -f "$j.jetified" ]; then mv "$j.jetified" "$j"; unzip -qo "$j" -d "$2"; fi
    fi
  done
}
# maven-dependency-plugin copied <artifactId>.aar files into target/aars and target/test-aars
for kind in aars test-aars; do
  for f in "$B/$kind"/*.aar; do rm -rf "${f%.aar}"; unzip -qo "$f" -d "${f%.aar}"; done
done
for d in "$B"/aars/*/;      do explode "$d" "$B/classes"; done
for d in "$B"/test-aars/*/; do explode "$d" "$B/test-classes"; done
for d in "$B"/aars/*/;      do jetify "$d" "$B/classes"; done

# newer AARs (savedstate 1.1+, lifecycle 2.3+) write <id name="x"/> in values.xml; aapt 1 wants <item type="id" .../>
VALUES=("$B"/aars/*/res/values*/*.xml)
[ ${#VALUES[@]} -eq 0 ] || sed -i -E 's#<id name="([^"]+)"( */)?>#<item type="id" name="\1"/>#g; s#</id>##g' "${VALUES[@]}"
RES=(-S src/main/res)
PKGS=()
for d in "$B"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "${d%/}/res")
    PKGS+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" \
  "${RES[@]}" \
  --extra-packages "$EXTRA" \
  -J "$B/generated-sources/r" \
  -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$B/merged-assets
android_custom_package=$APP_PKG
PROPS
