#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, phase generate-sources):
#
#  1. unzips every AAR that maven-dependency-plugin:build-classpath listed, in
#     dependency order (target/aar/main.txt: runtime AARs; all.txt: + test ones),
#     and rewrites aapt2-only syntax in their res/ (aapt1-fix.pl);
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (runtime
#     AARs) or target/test-classes (test-only AARs): both directories are already
#     on Maven's compile / test class paths, so javac, kotlinc and surefire see them;
#  3. links src/main/res + every AAR's res/ with aapt (v1) against FRAMEWORK
#     -> target/aar/resources.ap_ and target/aar/R.txt (final ids), and writes
#     R.java into target/generated-sources/r for the app package, for EXTRA
#     packages (full copies) and for each library package (its own symbols);
#  4. writes com/android/tools/test_config.properties for Robolectric.
#
# usage: android-res.sh BASEDIR BUILDDIR APP_PACKAGE FRAMEWORK [EXTRA_PKGS]
#   FRAMEWORK: an apk/jar with the framework's resources.arsc for aapt -I
#              (android-all-14 jar, or Debian's /usr/share/android-framework-res/framework-res.apk)
#   EXTRA_PKGS: colon-separated further packages that get a full copy of R (may be empty)
# needs: aapt (Debian package "aapt"), unzip, perl, awk
# env: AAPT (default: aapt)
set -euo pipefail

BASE=$1 OUT=$2 PKG=$3 FRAMEWORK=$4 EXTRA=${5:-}
AAPT=${AAPT:-aapt}
TOOLS=$(cd "$(dirname "$0")" && pwd)
WORK=$OUT/aar
GEN=$OUT/generated-sources/r
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null || { echo "android-res: '$AAPT' not found (apt-get install -y aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res: framework '$FRAMEWORK' not found" >&2; exit 1; }
[ -f "$WORK/main.txt" ] && [ -f "$WORK/all.txt" ] || { echo "android-res: $WORK/main.txt / all.txt missing (dependency:build-classpath did not run)" >&2; exit 1; }

mkdir -p "$WORK/exploded" "$OUT/classes" "$OUT/test-classes"

# rewrite aapt2-only syntax that aapt (v1) rejects, in an exploded AAR's res/ (see aapt1-fix.pl)
fix_res() {
  # resources for API 31 and up name attributes that the API-29 framework lacks: dropped
  find "$1" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[0-9][^/]*' -exec rm -rf {} +
  perl "$TOOLS/aapt1-fix.pl" "$1"
}

# aapt (v1) rejects a forward @id/x before its @+id/x: declare every @+id of a res dir in values
declare_ids() {
  local res=$1 out=$2 ids
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$res" --include='*.xml' | sed 's|@+id/||' | sort -u |
        comm -23 - <(grep -rhoE '(type="id" name="[^"]*"|<id name="[^"]*")' "$res" --include='*.xml' | sed 's/.*name="//; s/"$//' | sort -u) || true)
  [ -n "$ids" ] || return 0
  mkdir -p "$(dirname "$out")"
  { echo '<resources>'; printf '  <item type="id" name="%s"/>\n' $ids; echo '</resources>'; } > "$out"
}

# explode one AAR (cached by timestamp); prints the exploded dir
explode() {
  local aar=$1 dir
  dir=$WORK/exploded/$(basename "$aar" .aar)
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ] || [ "$TOOLS/aapt1-fix.pl" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && fix_res "$dir/res"
    touch "$dir/.stamp"
  fi
  echo "$dir"
}

# put an exploded AAR's jars as classes into a class directory
add_classes() {
  local dir=$1 dest=$2 jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class"
  return 0
}

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }

res_args=() pkgs=() pkg_rtxt=()
declare -A main_set=()
n=0
while read -r aar; do
  main_set[$aar]=1
  dir=$(explode "$aar")
  add_classes "$dir" "$OUT/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # a library needs its own R class when it declares resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && { pkgs+=("$p"); pkg_rtxt+=("$dir/R.txt"); }
  fi
  n=$((n + 1))
done < <(split "$WORK/main.txt")

t=0
while read -r aar; do
  [ -n "${main_set[$aar]:-}" ] && continue
  dir=$(explode "$aar")
  add_classes "$dir" "$OUT/test-classes"
  t=$((t + 1))
done < <(split "$WORK/all.txt")

rm -rf "$GEN" "$WORK/app-ids" "$WORK/aapt-r" "$WORK/pins"; mkdir -p "$GEN" "$WORK/aapt-r"
app_ids=()
declare_ids "$RES" "$WORK/app-ids/values/ids.xml"
# the code's resource tables (R$id.java, R$drawable.java) keep their numbers: pins.pl
for d in "$RES" "${res_args[@]}"; do [ "$d" = -S ] || echo "$d"; done | while read -r d; do
  find "$d" -path '*/drawable*/*' -type f | sed 's|.*/||; s|\..*||'
  grep -rhoE '<(drawable|item type="drawable") name="[^"]+"' "$d" --include='*.xml' | sed 's/.*name="//; s/"$//' || true
done | sort -u > "$WORK/defined-drawables.txt"
find "$BASE/src/main/java" -name 'R$*.java' -print0 | xargs -0 perl "$TOOLS/pins.pl" "$WORK/pins" "$WORK/defined-drawables.txt"
app_ids+=(-S "$WORK/pins")
[ -d "$WORK/app-ids" ] && app_ids+=(-S "$WORK/app-ids")
assets_args=()
[ -d "$ASSETS" ] && assets_args=(-A "$ASSETS")
"$AAPT" package -f --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${app_ids[@]}" "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK" \
  -m -J "$WORK/aapt-r" --output-text-symbols "$WORK" \
  -F "$WORK/resources.ap_" > "$WORK/aapt.log" 2>&1 || { cat "$WORK/aapt.log" >&2; echo "android-res: aapt failed" >&2; exit 1; }
grep -v -e '^\s*$' -e 'has no default translation' "$WORK/aapt.log" | head -20 || true

# (aapt writes R.txt only beside an R.java: that one, with javadoc, is left unused in $WORK/aapt-r)
# R.java from the linked R.txt (final ids): the app package and EXTRA packages get
# every symbol; a library package gets the symbols of its own R.txt (as AGP does)
gen_r() {  # gen_r PACKAGE [LIBRARY_R_TXT]
  local pkg=$1 filter=${2:-} dir=$GEN/${1//.//}
  mkdir -p "$dir"
  awk -v pkg="$pkg" -v filter="$filter" '
    BEGIN { if (filter != "") while ((getline l < filter) > 0) { split(l, f, " "); want[f[2] " " f[3]] = 1 } }
    {
      if (filter != "" && !(($2 " " $3) in want)) next
      t = $2
      if ($1 == "int[]") { v = $0; sub(/^[^{]*[{] */, "", v); sub(/ *[}].*$/, "", v); line = "    public static final int[] " $3 " = { " v " };" }
      else line = "    public static final int " $3 " = " $4 ";"
      if (!(t in cnt)) types[++nt] = t
      lines[t, ++cnt[t]] = line
    }
    END {
      print "package " pkg ";\n\n/** Generated by tools/android-res.sh from aapt R.txt. */\npublic final class R {"
      for (i = 1; i <= nt; i++) { t = types[i]; print "  public static final class " t " {"; for (j = 1; j <= cnt[t]; j++) print lines[t, j]; print "  }" }
      print "}"
    }' "$WORK/R.txt" > "$dir/R.java"
}
gen_r "$PKG"
IFS=: read -r -a extra_given <<< "$EXTRA"
for p in "${extra_given[@]}"; do [ -n "$p" ] && [ "$p" != "$PKG" ] && gen_r "$p"; done
for i in "${!pkgs[@]}"; do
  p=${pkgs[$i]}
  [ -f "$GEN/${p//.//}/R.java" ] || gen_r "$p" "${pkg_rtxt[$i]}"
done

# Robolectric (4.x) reads this from the test class path
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$WORK/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$PKG
EOF
echo "android-res: $n runtime AARs ($(( ${#res_args[@]} / 2 )) with res), $t test-only AARs, R.java for $(find "$GEN" -name R.java | wc -l) packages"
