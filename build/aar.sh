#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes to target/classes, those of the test
# libraries in target/aar-test to target/test-classes) and makes R with aapt from the app's
# resources and theirs. Run by Maven (exec-maven-plugin, generate-sources) from the project folder.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/aapt
RES="" PKGS=""
for dir in aar aar-test; do
  out=$T/classes; [ $dir = aar-test ] && out=$T/test-classes
  for aar in $T/$dir/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    tmp=$T/aar-res/$name
    rm -rf "$tmp"; mkdir -p "$tmp"
    unzip -q -o "$aar" classes.jar AndroidManifest.xml R.txt 'res/*' -d "$tmp" 2>/dev/null || true
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d $out
    if [ -d "$tmp/res/values" ]; then
      # aapt v1 rejects the shorthand <id name="x"/>.
      sed -i 's/<id name=/<item type="id" name=/g' "$tmp"/res/values/*.xml
    fi
    [ -n "$(ls -A "$tmp/res" 2>/dev/null)" ] && RES="$RES -S $tmp/res"
    if [ -s "$tmp/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -n 1)
      PKGS="$PKGS${PKGS:+:}$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -J $T/generated-sources/aapt -F $T/resources.ap_
