#!/usr/bin/env bash
# Called by the pom (generate-sources). AARs listed in target/aars.txt -> classes into target/classes (on every
# Maven class path); aapt: app res + AAR res -> R.java (app + each library package) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target} FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/ids/values
res=(-S src/main/res) pkgs=() i=0
IFS=: read -r -a files < $T/aars.txt || true   # (no final newline)
for f in "${files[@]}"; do
  i=$((i + 1)); a=$T/aars/$(printf %02d $i)-$(basename "$f" .aar)
  unzip -qo "$f" -d $a
  for j in $a/classes.jar $a/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d $a/res ]; then
    res+=(-S $a/res)
    # aapt2-only syntax aapt 1 rejects: <id name=..>, format= on an android: attr, a fraction in <dimen>
    sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
      $a/res/values*/*.xml 2>/dev/null || true
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)
  if [ -s $a/R.txt ] && [ -n "$p" ]; then pkgs+=("$p"); fi
done
# aapt 1 fails on an @id/x used above the @+id/x that creates it: declare every @+id first
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aars/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/ids/values/ids.xml
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  "${res[@]}" -S $T/ids "${assets[@]}" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.renlario.adblocker.web.browser
EOP
