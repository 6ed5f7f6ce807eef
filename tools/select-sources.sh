#!/usr/bin/env bash
# Links every source file under SRC into OUT, but for those named in LIST (the left-out files, a path a line,
# relative to the repository root; blank lines and lines starting with # are skipped).
# usage: select-sources.sh REPO_ROOT SRC LIST OUT
set -euo pipefail
root=$1 src=$2 list=$3 out=$4
rm -rf "$out"; mkdir -p "$out"
declare -A left=()
while IFS= read -r line || [ -n "$line" ]; do
  line=${line%%#*}; line=${line%"${line##*[![:space:]]}"}
  [ -n "$line" ] && left[$line]=1
done < "$list"
n=0
cd "$root"
while IFS= read -r -d '' f; do
  [ -n "${left[$f]+x}" ] && continue
  mkdir -p "$out/$(dirname "${f#$src/}")"
  ln -s "$root/$f" "$out/${f#$src/}"
  n=$((n + 1))
done < <(find "$src" -type f \( -name '*.kt' -o -name '*.java' \) -print0)
echo "select-sources: $n files compiled, ${#left[@]} left out"
