#!/usr/bin/env bash
# Android resources in a plain Maven build. Run by exec-maven-plugin in generate-sources, after
# dependency:copy-dependencies has put every AAR (all scopes) in TARGET/aars.
#  1. explode each AAR; unzip its classes.jar (+ libs/*.jar) into TARGET/classes
#     (Maven puts no AAR on a class path; target/classes is on every compile and test class path);
#  2. aapt links src/main/res + each AAR's res/ against the framework -> R.java for R_PACKAGE,
#     for EXTRA packages, and for each library whose classes use their own R (androidx.core.R, ...);
#     plus TARGET/app-resources.ap_, the resource package Robolectric loads.
# usage: android-res.sh BASEDIR TARGET FRAMEWORK_JAR R_PACKAGE [EXTRA:PACKAGES]
set -euo pipefail
basedir=$1 target=$2 framework=$3 rpkg=$4 extra=${5:-}
aars=$target/aar gen=$target/generated-sources/r
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$target/classes"
res=() pkgs=(${extra//:/ })
for f in "$target"/aars/*.aar; do
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$" >/dev/null; then pkgs+=("$p"); fi
done
# aapt (v1) knows <item type="id" name=.../>, not the <id name=.../> shorthand of newer AARs
grep -rlZ '<id ' "$aars"/*/res 2>/dev/null | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g'
assets=(); [ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
aapt package -f -m --auto-add-overlay -I "$framework" \
  -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res[@]}" "${assets[@]}" \
  --custom-package "$rpkg" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" -F "$target/app-resources.ap_"
