#!/usr/bin/env bash
# Does what Maven can't: unpack AARs, put their classes on the class path, compile Android resources.
# Run by maven-antrun-plugin in generate-sources (see pom.xml). Needs: unzip, aapt, javap (JDK),
# Debian's framework-res.apk (API 29).
#   $1 build dir (target)   $2 project dir   $3 framework-res.apk   $4 android-all jar (for newer attr ids)
set -euo pipefail
T=$1; BASE=$2; FW=$3; ANDROID_ALL=$4
OUT=$T/android            # work dir: unpacked AARs, patched res, framework extension, resource APK
GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/aar" "$OUT/res" "$GEN" "$T/classes" "$T/test-classes"

# 1. AAR -> classes. Maven can't put an AAR on the class path, so every classes.jar (and libs/*.jar)
#    is unzipped into target/classes (main AARs) or target/test-classes (test-only AARs), which are
#    on kotlinc's, javac's and surefire's class paths anyway. *.kotlin_module files are renamed per
#    AAR, since two AARs may ship the same file name (kotlinc reads every META-INF/*.kotlin_module).
unpack() { # $1 = aars/<scope> dir, $2 = classes dir
  local f n d j e
  for f in "$T/aars/$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$OUT/aar/$n
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -q -o "$j" -d "$2"
      for e in $(unzip -Z1 "$j" | grep '^META-INF/.*\.kotlin_module$' || true); do
        mv "$2/$e" "$2/META-INF/$n-$(basename "$e")"
      done
    done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# 2. Resources. aapt (Debian, Android 10) differs from the aapt2 the AARs were built for:
#    a) it doesn't know <id name="x"/>: rewrite to <item name="x" type="id"/>;
#    b) framework-res.apk is API 29: attrs added later (androidx.core uses android:lStar, API 31)
#       are declared, with their real ids from android-all's android.R$attr, in a tiny extra
#       "android" package (aapt -x) that is passed as a second -I.
S_ARGS=(); PKGS=()
for d in "$OUT"/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$OUT/res/$n"; S_ARGS+=(-S "$OUT/res/$n")
  fi
  # every library whose R.txt is non-empty gets its own R class (its code reads <package>.R)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
#    c) nor a format on a framework attr inside <declare-styleable> (constraintlayout has them).
find "$OUT/res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +

# framework attrs used as <item name="android:x">, <attr name="android:x"/>, android:x="..." or ?android:attr/x
used=$(grep -rhoE 'name="android:[A-Za-z_]+"|android:[A-Za-z_]+=|\?android:attr/[A-Za-z_]+' "$BASE/src/main/res" "$OUT/res" \
       | sed -E 's/^name="android:([A-Za-z_]+)"$/\1/; s/^android:([A-Za-z_]+)=$/\1/; s#^\?android:attr/##' | sort -u)
known=$(aapt dump resources "$FW" | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z_]*\):.*#\1#p' | sort -u)
missing=$(comm -23 <(echo "$used") <(echo "$known"))
INCLUDES=(-I "$FW")
if [ -n "$missing" ]; then
  X=$OUT/framework-ext; mkdir -p "$X/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
  consts=$(javap -constants -cp "$ANDROID_ALL" 'android.R$attr')
  { echo '<resources>'
    for a in $missing; do
      id=$(echo "$consts" | sed -n "s/.* int $a = \([0-9]*\);/\1/p")
      [ -n "$id" ] || { echo "attr android:$a not in android-all either" >&2; exit 1; }
      printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$a" "$id"
      echo "framework attr android:$a -> 0x$(printf %08x "$id") (not in $FW)" >&2
    done
    echo '</resources>'; } > "$X/res/values/attrs.xml"
  aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$OUT/framework-ext.apk"
  INCLUDES+=(-I "$OUT/framework-ext.apk")
fi

# 3. One aapt run: R.java for the app and for every library package, and the resource APK
#    (binary manifest + resources.arsc + compiled res/) that Robolectric loads (test_config.properties).
#    App res comes first: with several -S the first one wins.
# the app's own code reads R from each of its former modules' packages: one R each, same ids
PKGS+=(com.fensaren.phone_order com.fensaren.phone_printer com.fensaren.phone_checkout com.fensaren.phone_common
       com.fensaren.module_data com.fensaren.phone_report com.fensaren.phone_login com.fensaren.phone_table
       com.fensaren.print_template com.fensaren.hardware com.pos.printerlib)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  "${INCLUDES[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/app.ap_" 2>&1 | { grep -v 'ResourceType W .*entry' || true; }
test "${PIPESTATUS[0]}" -eq 0
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java, $OUT/app.ap_ ($(stat -c %s "$OUT/app.ap_") bytes)"
