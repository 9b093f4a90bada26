#!/usr/bin/env bash
# Unpacks the app's AARs (classes into target/classes, res/ for aapt), then links the app's
# resources with aapt v1: R.java for the app, its helper library and each AAR, and
# target/resources.ap_.
set -eu
target=$1 framework=$2
if [ "$framework" = test ]; then
  # test-only AARs (androidx.test:monitor from Robolectric): classes onto the test class path
  mkdir -p "$target/test-classes"
  for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unzip -qo "$aar" classes.jar -d "$target/test-aar"
    unzip -qo "$target/test-aar/classes.jar" -d "$target/test-classes" -x 'META-INF/*' > /dev/null 2>&1
  done
  exit 0
fi
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r"
res_args=() packages=(com.briravio.guoguo.babylib)
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null 2>&1
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' > /dev/null 2>&1; done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets -I "$framework" \
  --extra-packages "$extra" -F "$target/resources.ap_"
