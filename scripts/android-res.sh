#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the androidx / Material AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path, makes the
# libraries' resources readable by Debian's aapt (v1), and runs aapt to make R and the resources
# files Robolectric loads: target/netplus.ap_ (src/main/res) and target/netplus-test.ap_ (with
# src/test/res laid over it: same names, so the same ids).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes"

unpack_classes() {  # $1 = unpacked AAR, $2 = class folder
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    return 0
}

for aar in "$T"/aars/test/*.aar; do
    d=$T/aar/test-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unpack_classes "$d" "$T/test-classes"
done

RES_ARGS=()
PACKAGES=()
for aar in "$T"/aars/main/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    unpack_classes "$d" "$T/classes"
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] || continue
    # Folders for API 31 and up use attributes that API 29's framework lacks.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    values=$(find "$d/res" -path '*/values*/*.xml')
    if [ -n "$values" ]; then
        perl -0777 -i -pe '
            s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
            s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
            s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
            s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
        ' $values
        # <macro> (Material): put each value in place of its @macro/ reference, drop the definitions.
        if grep -q '<macro ' $values; then
            VALUES="$values" perl -0777 -i -pe '
                BEGIN { for my $f (split /\s+/, $ENV{VALUES}) { open my $h, "<", $f or next;
                    local $/; my $s = <$h>;
                    while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1} = $2 } } }
                1 while s/\@macro\/([\w.]+)/$m{$1}/g;
                s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
            ' $(grep -rl '@macro/\|<macro ' "$d/res")
        fi
    fi
    layouts=$(find "$d/res" -path '*/layout*/*.xml')
    [ -n "$layouts" ] && perl -i -pe 's/"\@id\//"\@+id\//g' $layouts
    RES_ARGS+=(-S "$d/res")
done

AAPT=(aapt package -f --auto-add-overlay --no-version-vectors -I "$FRAMEWORK"
      -M src/main/AndroidManifest.xml)
"${AAPT[@]}" -m -J "$GEN" -S src/main/res "${RES_ARGS[@]}" -F "$T/netplus.ap_"
"${AAPT[@]}" -S src/test/res -S src/main/res "${RES_ARGS[@]}" -F "$T/netplus-test.ap_"

# The app's R with open inner classes; each library package gets an R whose classes extend them.
APP_R=$GEN/com/mibevik/netplus/R.java
perl -i -pe 's/public static final class/public static class/' "$APP_R"
inner=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for pkg in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
    [ "$pkg" = com.mibevik.netplus ] && continue
    dir=$GEN/${pkg//.//}
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $inner; do
            echo "    public static class $c extends com.mibevik.netplus.R.$c {}"
        done
        echo "}"
    } > "$dir/R.java"
done
