#!/usr/bin/env bash
# usage: [ROOT=dir] all-errors.sh [REGEX]
# Compiles the app with every source file in, but for the library copies and other versions of
# /work/dev/curated.txt, and prints the kotlinc errors of the files whose path matches REGEX
# (paths relative to src/main/java). left-out.txt is restored afterwards. Full log: $ROOT/app/target/all-errors.log
ROOT=${ROOT:-$PWD}
cd "$ROOT" || exit 1
cp left-out.txt /tmp/left-out.$$
{ echo "# all-errors probe"; find src/main/java -type f | sort | while read -r f; do
    case "$f" in *LibraryCopies.kt|*LibraryCopies.java) echo "$f"; continue;; esac
    cut -f1 /work/dev/curated.txt | while read -r pre; do case "$f" in "$pre"*) echo "$f"; break;; esac; done
  done; } > left-out.txt
rm -rf app/target/classes
mvn -o -q -pl app compile > /tmp/all-errors.$$ 2>&1
cp /tmp/left-out.$$ left-out.txt; rm -f /tmp/left-out.$$
mkdir -p app/target
sed -e 's/\x1b\[[0-9;]*m//g' -e "s#file://$ROOT/app/target/selected-src/##; s#$ROOT/app/target/selected-src/##" /tmp/all-errors.$$ \
  | grep -E "^\[ERROR\] [^ ]+\.(kt|java)" | awk '!seen[$0]++' > app/target/all-errors.log
rm -f /tmp/all-errors.$$
echo "all-errors: $(wc -l < app/target/all-errors.log) errors in $(cut -d: -f1 app/target/all-errors.log | sort -u | wc -l) files"
# REGEX is matched anywhere in the path (relative to src/main/java); ^ anchors it at the path's start
if [ -n "$1" ]; then awk -v re="$1" '{ p = $2; sub(/:.*/, "", p); if (p ~ re) print }' app/target/all-errors.log | head -${LIMIT:-150}; fi
