#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/Material AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes,
# runs Debian's aapt over src/main/res and the AARs' res, and compiles the R classes it makes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-libs $T/aar-x $T/gen-r
res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 refuses three forms found in these AARs' resources: fix the unpacked copies.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    # Robolectric's androidx.test:monitor is for the tests only.
    case "$name" in
        monitor-*) dest=$T/test-libs ;;
        *) dest=$T/classes ;;
    esac
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dest/.aar-$name" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
        touch "$dest/.aar-$name"
    fi
    if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/gen-r && mkdir -p $T/gen-r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
    -I $FW -J $T/gen-r -F $T/resources.ap_ --extra-packages "$extra"
javac -nowarn -d $T/classes $(find $T/gen-r -name R.java)
# aapt writes no folder entries for assets; add them so AssetManager.list() sees the folders.
(cd src/main && find assets -mindepth 1 -type d -exec zip -q ../../$T/resources.ap_ {} +)
