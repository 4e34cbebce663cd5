#!/usr/bin/env bash
# Compile list: links every file that sources/*.txt names (paths under src/main/java, one a line,
# '#' starts a comment) into BUILDDIR/generated-sources/app, the source root that kotlinc and javac
# read. A file of the first commit that no list names stays out of the build (README says why).
# usage: sources.sh BASEDIR BUILDDIR
set -euo pipefail
BASE=$1 OUT=$2/generated-sources/app
rm -rf "$OUT"; mkdir -p "$OUT"
n=0
while read -r f; do
  [ -f "$BASE/src/main/java/$f" ] || { echo "sources: $f (listed) is not under src/main/java" >&2; exit 1; }
  [ -e "$OUT/$f" ] && continue  # named by two lists: built once
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$OUT/$f"
  n=$((n + 1))
done < <(sed 's/#.*//; s/[[:space:]]*$//; /^$/d' "$BASE"/sources/*.txt)
echo "sources: $n files of src/main/java in the build"
