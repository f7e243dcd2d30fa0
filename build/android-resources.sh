#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (target/aars/{main,test}), puts their classes into
# target/classes (test AARs: target/test-classes) and runs aapt over the app's res/ and theirs: R.java for the
# app and each library package, and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-unpacked
unpack() {  # $1 = main|test, $2 = classes dir
  [ -d $T/aars/$1 ] || return 0
  find $T/aars/$1 -name '*.aar' | sort | while read -r aar; do
    d=$T/aar-unpacked/$1/$(echo "${aar#$T/aars/$1/}" | tr '/' '_')
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    true
  done
}
unpack main $T/classes
unpack test $T/test-classes
RES="-S src/main/res"
PKGS=""
for d in $T/aar-unpacked/main/*; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ $RES $ASSETS --extra-packages "$PKGS"
