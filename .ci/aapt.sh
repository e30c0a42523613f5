#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths) and makes R with aapt.
# $1 = Maven's target folder. Called from the pom in generate-sources.
set -euo pipefail
T="$1"; B="$(dirname "$T")"
X="$T/aar-x"; mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()
for kind in main test; do
  out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="$X/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d "$out" || [ $? = 11 ]; }
    done
    if [ "$kind" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$B/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$B/res" "${res[@]}" --extra-packages "$extra" -A "$B/assets" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
