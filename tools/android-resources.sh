#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies
# put in target/aar, puts their classes on the class path (target/classes), and compiles the
# app's and the libraries' resources with Debian's aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
    if [ -d "$d/res" ]; then
        # Debian's aapt rejects <id name="x"/> in values; the same id as an item is accepted.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${res[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
