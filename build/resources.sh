#!/usr/bin/env bash
# Android's resource step for the Maven build (run by exec-maven-plugin at generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (META-INF kept, for Kotlin's module files), their res/ and the app's are compiled
# and linked by Debian's aapt2 into target/resources.ap_, which Robolectric loads. The library R
# classes go to target/generated-sources/r; the app's R.java stays as written, its ids kept by
# --stable-ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-flat" "$T/generated-sources/r" "$T/classes"

packages=()
overlays=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    if [ -d "$dir/libs" ]; then
        for jar in "$dir"/libs/*.jar; do unzip -qo "$jar" -d "$T/classes"; done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # API 29's framework-res lacks android:lStar (API 31); a local attr keeps the R field.
        grep -rl '<attr name="android:lStar"/>' "$dir/res" | xargs -r sed -i \
            's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' || true
        aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
        overlays+=(-R "$T/res-flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"

# The app's R.java gives each resource its id: "com.talterex.app:type/name = 0x7f..".
awk '
    /static final class/ { type = $5 }
    /public static int/ {
        name = $4; id = $6; sub(/;/, "", id)
        if (type == "style") gsub(/_/, ".", name)
        print "com.talterex.app:" type "/" name " = " id
    }
' src/main/java/com/talterex/app/R.java > "$T/stable-ids.txt"

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    -o "$T/resources.ap_" --java "$T/generated-sources/r" \
    --extra-packages "$extra" --auto-add-overlay --stable-ids "$T/stable-ids.txt" \
    "${overlays[@]}" "$T/res-flat/app.zip"
rm -f "$T/generated-sources/r/com/talterex/app/R.java"
