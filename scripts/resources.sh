#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts every unpacked AAR's classes on the classpath,
# makes the AARs' aapt2-style resources readable by Debian's aapt (v1), then compiles the app's and
# the libraries' resources into target/app.ap_ and writes R for the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-res"

for kind in main test; do # each AAR (a zip) into target/aars/<artifact> or target/test-aars/<artifact>
  dest=$T/aars; [ $kind = test ] && dest=$T/test-aars
  for a in "$T"/aar-files/$kind/*.aar; do
    [ -f "$a" ] || continue
    d="$dest/$(basename "$a" .aar)"
    [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && "${JAVA_HOME:-/usr}/bin/jar" xf "$a"); }
  done
done

extract() { # aar folder, classes folder
  local d=$1 out=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && "${JAVA_HOME:-/usr}/bin/jar" xf "$j"); fi
  done
  rm -rf "$out/META-INF"
}
for d in "$T"/aars/*/; do extract "$d" "$T/classes"; done
for d in "$T"/test-aars/*/; do [ -d "$d" ] && extract "$d" "$T/test-classes"; done

res_args=() pkgs=()
for d in "$T"/aars/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$d/res" ] || continue
  out="$T/aar-res/$name"
  rm -rf "$out"; cp -r "$d/res" "$out"
  find "$out" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
  find "$out" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$out")
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/app.ap_"

# androidx.core reads ColorStateListItem_android_lStar, an attribute the API 29 framework lacks.
core_r="$T/generated-sources/r/androidx/core/R.java"
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  v=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core_r" | head -1)
  sed -i "0,/int ColorStateListItem_lStar *=/s//int ColorStateListItem_android_lStar = $v;\n        public static final int ColorStateListItem_lStar =/" "$core_r"
fi
