#!/bin/sh
# Compiles the app's resources together with every AAR's into one resource apk (read by Robolectric) and writes
# R.java for the app and for each AAR package. The app's R.java is the hand-written one in src/main/java, whose ids
# res/values/public.xml pins, so the generated copy of it is dropped.
# Usage: aapt.sh <unpacked AARs> <generated sources> <build dir> <src/main> <framework-res.apk>
set -e
aars=$1; gen=$2; build=$3; main=$4; framework=$5
rm -rf "$gen" && mkdir -p "$gen" "$build/aapt"
cp "$main/AndroidManifest.xml" "$build/aapt/AndroidManifest.xml"
set -- -S "$main/res"
packages=""
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
done
assets=""
[ -d "$main/assets" ] && assets="-A $main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$build/aapt/AndroidManifest.xml" -I "$framework" "$@" $assets \
  -J "$gen" --extra-packages "$packages" -F "$build/resources.ap_"
# Every id of the hand-written R.java must be the one aapt gave (public.xml pins them).
ids() { awk '/class [a-z_]+ /{c=$0; sub(/.*class /,"",c); sub(/ .*/,"",c)} match($0,/int [A-Za-z0-9_]+ *= *0x[0-9a-f]+/){x=substr($0,RSTART+4,RLENGTH-4); gsub(/ /,"",x); print c "." x}' "$1" | sort; }
ids "$gen/uk/belrira/app/R.java" > "$build/aapt/ids"
missing=$(ids "$main/java/uk/belrira/app/R.java" | comm -23 - "$build/aapt/ids")
[ -z "$missing" ] || { echo "aapt gave other ids than R.java: $missing" >&2; exit 1; }
rm -f "$gen/uk/belrira/app/R.java"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, whose attribute aapt1 can't compile.
grep -rl "ColorStateListItem_lStar" "$gen" | while read -r f; do
  sed -i 's/^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar\(\s*=.*\)$/&\n\1android_lStar\3/' "$f"
done
