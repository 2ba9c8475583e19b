#!/bin/bash
# Joins the AARs that Maven copied into target/aar: their classes go into target/classes, their res/
# folders, assets and package names go to aapt, which writes R (app and libraries) and the resource table.
set -e
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T="$2"
rm -rf $T/aar-x $T/aar-assets && mkdir -p $T/aar-x $T/aar-assets $T/classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; }
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/aar-assets/
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$EXTRA" \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A $T/aar-assets \
    -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/classes/resources.ap_
