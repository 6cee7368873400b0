#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources).
#  1. unpack every AAR Maven resolved into target/aar/<groupId>.<artifactId>/
#  2. unzip the classes.jar (and libs/*.jar) of compile-scope AARs into target/classes,
#     of test-only AARs (e.g. androidx.test:monitor) into target/test-classes
#  3. run Debian's aapt over the app's res/ plus every compile-scope AAR's res/:
#     R.java for the manifest package, the extra app packages and every AAR package that has
#     resources -> target/generated-sources/r ; binary resources -> target/resources.ap_
# Needs: unzip, aapt (apt-get install -y aapt android-framework-res)
set -euo pipefail

BASEDIR=$1          # project base dir
TARGET=$2           # project build dir
REPO=$3             # local maven repository (to name unpacked dirs by groupId.artifactId)
FRAMEWORK=$4        # framework-res.apk to link against
APP_EXTRA=$5        # ':'-separated packages that also get the app's R class

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
AP=$TARGET/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# build-classpath writes ':'-separated paths
tr ':' '\n' < "$TARGET/aars-main.txt" | sed '/^$/d' | sort -u > "$TARGET/aars-main.lst"
tr ':' '\n' < "$TARGET/aars-all.txt"  | sed '/^$/d' | sort -u > "$TARGET/aars-all.lst"
comm -13 "$TARGET/aars-main.lst" "$TARGET/aars-all.lst" > "$TARGET/aars-test.lst"

# <repo>/a/b/c/artifact/version/artifact-version.aar -> a.b.c.artifact
aar_name() {
  local rel=${1#"$REPO"/}
  rel=$(dirname "$(dirname "$rel")")
  echo "${rel//\//.}"
}

unpack() {   # $1 aar, $2 where its jars go
  local aar=$1 dest=$2 name dir
  name=$(aar_name "$aar"); dir=$AAR_DIR/$name
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.stamp"
  fi
  mkdir -p "$dest"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  return 0
}

mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES"
n_main=0; n_test=0
while read -r aar; do unpack "$aar" "$CLASSES"; n_main=$((n_main+1)); done < "$TARGET/aars-main.lst"
while read -r aar; do unpack "$aar" "$TEST_CLASSES"; n_test=$((n_test+1)); done < "$TARGET/aars-test.lst"
echo "[android-prep] unpacked $n_main compile AARs into target/classes, $n_test test-only AARs into target/test-classes"

# aapt inputs: app res first (it wins), then each compile AAR that has resources.
# AndroidX 1.0.0 AARs (pulled in by Firebase) are the support library 28.0.0 renamed: their res/
# redefine the same attrs with another format ("already defined with incompatible format" in aapt),
# so their res/ is left out while the support library is present; their packages still get an R
# class (same names, same ids). SKIP_RES_RE can override that rule.
SKIP_RES_RE=${SKIP_RES_RE:-'^androidx\.'}
grep -q '/com/android/support/' "$TARGET/aars-main.lst" || SKIP_RES_RE='^$'
S_ARGS=(-S "$APP_RES")
PKGS=$APP_EXTRA
SKIPPED=""
while read -r aar; do
  name=$(aar_name "$aar"); dir=$AAR_DIR/$name
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  has_res=0; [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && has_res=1
  # classes of an AAR refer to <its package>.R when its R.txt lists symbols (own or inherited)
  if [ -n "$pkg" ] && { [ -s "$dir/R.txt" ] || [ $has_res -eq 1 ]; }; then PKGS="$PKGS:$pkg"; fi
  if [ $has_res -eq 1 ]; then
    if [[ $name =~ $SKIP_RES_RE ]]; then SKIPPED="$SKIPPED $name"; else S_ARGS+=(-S "$dir/res"); fi
  fi
done < "$TARGET/aars-main.lst"
[ -n "$SKIPPED" ] && echo "[android-prep] res/ left out of aapt:$SKIPPED"
PKGS=$(echo "$PKGS" | tr ':' '\n' | sed '/^$/d' | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
echo "[android-prep] aapt: $(( ${#S_ARGS[@]} / 2 )) res dirs; R packages: $PKGS"
A_ARGS=(); [ -d "$BASEDIR/src/main/assets" ] && A_ARGS=(-A "$BASEDIR/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${S_ARGS[@]}" "${A_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$PKGS" \
  -F "$AP" 2>&1 | tee "$TARGET/aapt.log"
rc=${PIPESTATUS[0]}
[ "$rc" -eq 0 ] || { echo "[android-prep] aapt failed ($rc), see target/aapt.log" >&2; exit "$rc"; }
echo "[android-prep] wrote $(find "$GEN" -name R.java | wc -l) R.java files and $AP"
