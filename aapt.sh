#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that Maven copied, puts their classes
# into target/classes and makes R and the resource apk with aapt from src/main/res and their res.
# Usage: aapt.sh <folder of .aar files> <target>
set -euo pipefail
aars=$1
target=$2
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r"
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$target/classes"
  fi
  if [ -d "$aar/res" ]; then
    # aapt 1 can't read three forms that aapt2 takes; the copies under target/ are rewritten.
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$aar/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/app.apk"
