#!/usr/bin/env bash
# Build helper run by pom.xml at generate-sources: unpacks the AARs that Maven copied to target/aar
# (their classes into target/classes or target/test-classes), makes R.java and the resource apk
# with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD t=$PWD/target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ -d "$d/res" ] || continue
    # aapt v1 does not know aapt2's <id name=".."/> nor format= on android: attrs.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # Ids used as @id/x before any @+id/x declares them.
    used=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$d/res" | sed 's#@id/##' | sort -u || true)
    known=$(grep -rhoE '(type="id" name="|name="[^"]*" type="id)[A-Za-z0-9_]*' "$d/res"/values* 2>/dev/null \
      | sed -E 's#.*name="##; s#".*##' | sort -u || true)
    missing=$(comm -23 <(echo "$used") <(echo "$known") | sed '/^$/d')
    if [ -n "$missing" ]; then
      mkdir -p "$d/res/values"
      { echo '<resources>'; for id in $missing; do echo "<item type=\"id\" name=\"$id\"/>"; done; echo '</resources>'; } > "$d/res/values/zz_ids.xml"
    fi
    res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=eu.brarorio.zagi
EOF
