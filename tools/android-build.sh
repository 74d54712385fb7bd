#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (Robolectric's own test AARs to target/test-libs), their resources are compiled
# with the app's by Debian's aapt into target/resources.ap_ and R.java, and Robolectric's
# test_config.properties is written to point at them.
set -euo pipefail
framework_res=$1
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-libs" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

libs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar/$name
  unzip -q -o "$aar" -d "$d"
  case $name in
    *.monitor-*) cp "$d/classes.jar" "$t/test-libs/monitor.jar"; continue ;;
    *.espresso-idling-resource-*) cp "$d/classes.jar" "$t/test-libs/espresso-idling-resource.jar"; continue ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"; done
  [ -d "$d/res" ] && libs+=("$name")
done

# A library before its dependencies: the first match wins in aapt.
order() { case $1 in *material*) echo 0;; *appcompat.appcompat-1*) echo 1;; *appcompat*) echo 2;; *androidx.core.core-*) echo 9;; *) echo 5;; esac; }
sorted=$(for n in "${libs[@]}"; do echo "$(order "$n") $n"; done | sort | cut -d' ' -f2)

res_args=(-S "$top/src/main/res")
packages=()
for name in $sorted; do
  d=$t/aar/$name
  # aapt 1 reads an older resource syntax: three textual fixes on the library's res.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework_res" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=co.ralvonix.rider_safety
PROPS
