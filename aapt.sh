#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and links the
# app's resources with theirs (and the PDF pager stand-in's) into target/resources.ap_ and the R classes.
set -e
cd target
res="-S ../src/main/res" pkgs="es.voghdev.pdfviewpager.library"
for f in aar/*.aar; do
  d=${f%.aar}
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -S ../stubs/res --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
