#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources):
# unzips the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# compiles src/main/res with the libraries' res/ through Debian's aapt v1 into R classes and
# target/resources.ap_, writes Robolectric's test_config.properties, and copies the sources with
# the library stand-ins of stubs/ to target/app-src.
# Argument: the extra R packages (colon separated).
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk

# The sources, with the library stand-ins
rm -rf $t/app-src; mkdir -p $t/app-src
cp -r src/main/java/. $t/app-src/
for stub in stubs/*/src; do
  [[ $stub == stubs/server/* ]] || cp -r "$stub"/. $t/app-src/
done

stamp=$t/aapt.stamp
if [[ -f $stamp && -z $(find src/main/res src/main/AndroidManifest.xml $t/aar-files "$0" -newer $stamp 2>/dev/null | head -1) ]]; then
  exit 0
fi

rm -rf $t/aars $t/generated-sources/r; mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=$1
for aar in $t/aar-files/main/*.aar $t/aar-files/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/classes
  if [[ $aar == */test/* ]]; then
    [[ -f $t/aar-files/main/$name.aar ]] && continue
    dest=$t/test-classes
  fi
  dir=$t/aars/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$dest"
  done
  [[ $dest == */test-classes || ! -d $dir/res ]] && continue
  # aapt v1 rejects three aapt2-only forms: rewrite them with the same meaning
  find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # an R class for each library whose code reads its own
  if [[ $(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\\$") != 0 ]]; then
    pkgs+=":$pkg"
  fi
done

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -I $framework "${res[@]}" \
  --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.elvinor.scar
PROPS
touch $stamp
