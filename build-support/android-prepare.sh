#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin); all inputs come as environment variables.
#  1. unzips each AAR copied by maven-dependency-plugin into $AAR_DIR/x/<group.artifact>/
#  2. extracts classes.jar (+ libs/*.jar) of main AARs into $CLASSES_DIR, of test AARs into $TEST_CLASSES_DIR
#  3. runs Debian's aapt over the app's res plus every AAR's res: R.java for the app package,
#     $EXTRA_APP_PACKAGES and each library package (minus $SKIP_R_PACKAGES), and the resource apk for Robolectric
set -euo pipefail
: "${MANIFEST:?}" "${APP_RES:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${R_GEN_DIR:?}" "${RESOURCE_APK:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_APP_PACKAGES=${EXTRA_APP_PACKAGES:-}
SKIP_R_PACKAGES=${SKIP_R_PACKAGES:-}
ASSETS=${ASSETS:-$(dirname "$MANIFEST")/assets}   # the font; Robolectric reads assets only from the apk

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-prepare: '$tool' missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

x=$AAR_DIR/x
rm -rf "$x"; mkdir -p "$x" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
for scope in main test; do
  dest=$CLASSES_DIR; [ $scope = test ] && dest=$TEST_CLASSES_DIR
  for aar in "$AAR_DIR/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qq -o "$jar" -x 'META-INF/*' -d "$dest" 2> >(grep -v 'excluded filename not matched' >&2)
    done
    if [ $scope = test ]; then rm -rf "$d"; fi   # test AARs contribute classes only
  done
done

if [ "${AAPT_FIXUPS:-false}" = true ]; then
  # rewrite aapt2-only syntax in the (unpacked copies of the) library resources so that aapt 1 accepts them
  for r in "$x"/*/res; do
    [ -d "$r" ] || continue
    # <id name="x"/>  ->  <item type="id" name="x"/>   ("Found tag id where item is expected")
    find "$r" -path '*/values*/*.xml' -exec perl -0pi -e 's#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g' {} +
    # <attr name="android:x" format="..."/> inside declare-styleable  ->  drop format ("has already been defined")
    find "$r" -path '*/values*/*.xml' -exec perl -0pi -e 's#(<attr\b[^>]*name="android:[^"]+"[^>]*>)#my $t=$1; $t=~s/\s+format="[^"]*"//; $t#ge' {} +
    # forward references to ids defined later: @id/x -> @+id/x ("No resource found that matches the given name")
    find "$r" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  done
fi

res_args=(-S "$APP_RES")             # leftmost -S wins in aapt, so app resources come first
pkgs=$EXTRA_APP_PACKAGES
for d in "$x"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then         # the library has resource symbols, so its code reads <package>.R
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
    case ":$SKIP_R_PACKAGES:" in *":$p:"*) continue;; esac
    pkgs=${pkgs:+$pkgs:}$p
  fi
done

rm -rf "$R_GEN_DIR"; mkdir -p "$R_GEN_DIR" "$(dirname "$RESOURCE_APK")"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}"
     -J "$R_GEN_DIR" -F "$RESOURCE_APK")
if [ -n "$pkgs" ]; then cmd+=(--extra-packages "$pkgs"); fi
if [ -d "$ASSETS" ]; then cmd+=(-A "$ASSETS"); fi
echo "android-prepare: ${cmd[*]}" > "$AAR_DIR/aapt-command.txt"
"${cmd[@]}"
echo "android-prepare: $(ls "$x" | wc -l) AARs, R for: $(cd "$R_GEN_DIR" && find . -name R.java | sed 's#^\./##; s#/R.java##; s#/#.#g' | sort | tr '\n' ' ')"
