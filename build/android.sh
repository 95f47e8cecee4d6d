#!/usr/bin/env bash
# Build step run by Maven (generate-sources). "unpack": unpacks the AARs onto the class paths, makes Debian's
# aapt (v1) read their resources; "aapt": packages the app's resources into target/resources.ap_, and
# writes R for the app and for each AAR's package.
set -euo pipefail
T=${2:-target}
APP=weather.local.weather.forecast.channel
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1 folder of copied AARs, $2 classes folder, $3 folder to skip those already unpacked
    for aar in "$1"/*/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$(dirname "$aar")")
        [ -n "${3:-}" ] && [ -d "$3/$name" ] && continue
        out=$T/aar-x/$name
        [ -f "$out/.done" ] && continue
        rm -rf "$out"; mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] || continue
            [ "$name" = horizontal-picker-1.1.1-aar ] && continue # re-pointed by the jarjar step
            unzip -qo "$jar" -x 'META-INF/*' -d "$2"
        done
        if [ -d "$out/res" ]; then
            find "$out/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
            find "$out/res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        touch "$out/.done"
    done
}
if [ "${1:-}" = unpack ]; then
    unpack $T/aar $T/classes
    unpack $T/aar-test $T/test-classes $T/aar
    exit 0
fi

RES=(-S src/main/res)
for d in $(ls -d $T/aar/*/ | sort); do
    name=$(basename "$d")
    [ -d "$T/aar-x/$name/res" ] && RES+=(-S "$T/aar-x/$name/res")
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${RES[@]}" "${ASSETS[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T
RJAVA=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$RJAVA"

# One R per library package; its nested classes extend the app's, so the ids are the app's.
types=$(awk '{print $2}' $T/R.txt | sort -u)
for d in $(ls -d $T/aar/*/ | sort); do
    m=$T/aar-x/$(basename "$d")/AndroidManifest.xml
    [ -f "$m" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != "$APP" ] || continue
    f=$T/generated-sources/r/${pkg//.//}/R.java
    [ -f "$f" ] && continue
    mkdir -p "$(dirname "$f")"
    { echo "package $pkg;"; echo "public final class R {"
      for t in $types; do echo "    public static class $t extends $APP.R.$t {}"; done
      echo "}"; } > "$f"
done
