#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (and target/aar-test), puts their classes on the
# class path and makes every R class with Debian's aapt. Called by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
port=${1:-18108}
for kind in aar aar-test; do
  [ -d $T/$kind ] || continue
  out=$T/classes; [ $kind = aar-test ] && out=$T/test-classes
  mkdir -p $out
  for a in $T/$kind/*.aar; do
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; } 2>/dev/null
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $out -x 'META-INF/*' || [ $? = 11 ]; } 2>/dev/null; done
      touch "$d"
    fi
  done
done
# The stand-in server's address: one setting, made from the pom's stub.port.
mkdir -p $T/gen-res/values
cat > $T/gen-res/values/server.xml <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="server_base_url" translatable="false">http://127.0.0.1:$port/</string>
    <string name="sa_server_url" translatable="false">http://127.0.0.1:$port/sa?project=production&amp;token=YOUR_SA_TOKEN</string>
</resources>
XML
res=(-S src/main/res -S $T/gen-res)
pk=com.facebook.drawee:com.uc108.mobile.gamecenter.profilemodule:com.uc108.mobile.gamecenter.friendmodule:com.uc108.mobile.gamecenter.accountmodule:com.uc108.mobile.basecontent:com.uc108.mobile.gamelibrary:com.uc108.mobile.ctpermission:com.cymevo.m.hallhomemodule:com.cymevo.m.widgets
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pk" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.uc108.mobile.gamecenter
P
