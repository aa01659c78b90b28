#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, compiles
# the app's and the libraries' resources with Debian's aapt (into target/resources.ap_), generates
# the libraries' R classes, and writes the test_config.properties that Robolectric reads.
# The app's own R.java is the committed one; res/values/public.xml pins its ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-ids" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-ids/values" "$T/generated-sources/r" "$T/classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    [ -d "$dir/res" ] || continue
    # aapt 1 with the API 29 framework can't read some newer resource forms: drop API 30+
    # folders, and rewrite <id> tags, fraction dimens and format= on android: attrs.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' \
        -e 's/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# Every id referenced anywhere is declared up front, so forward @id/ references resolve.
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' src/main/res "$T/aar-x"/*/res 2>/dev/null \
        | sed -E 's/@\+?id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$T/res-ids/values/ids.xml"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$T/res-ids" "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/renmebex/verify/internal/R.java"

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renmebex.verify.internal
PROPS
