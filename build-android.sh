#!/usr/bin/env bash
# Makes R.java and target/resources.ap_ with Debian's aapt from the app's res and each unpacked AAR's res,
# and puts each AAR's classes on the class path (target/classes).
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/classes
res_args=()
packages=()
for file in $T/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    if [ -d "$aar/res" ]; then
        # Debian's aapt rejects <id name="x"/> and the API 29 framework lacks android:lStar.
        grep -rl '<id name=' "$aar/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
        grep -rl 'android:lStar' "$aar/res" | xargs -r sed -i '/android:lStar/d'
        res_args+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
