#!/usr/bin/env bash
# usage: [ROOT=dir] try.sh FILE... : take the files off ROOT/left-out.txt, compile the app module, print the errors
ROOT=${ROOT:-$PWD}
cd "$ROOT" || exit 1
for f in "$@"; do f=${f#$ROOT/}; grep -vxF "$f" left-out.txt > /tmp/lo.$$; cat /tmp/lo.$$ > left-out.txt; done
rm -f /tmp/lo.$$
rm -rf app/target/classes app/target/test-classes
mvn -o -q -pl app compile 2>&1 | grep -E "ERROR|^e:|error:" | sed -e "s#file://$ROOT/app/target/selected-src/##; s#$ROOT/app/target/selected-src/##" -e 's/\x1b\[[0-9;]*m//g' | grep -v -e "^\[ERROR\] *$" -e "Failed to execute goal" -e "To see the full" -e "Re-run Maven" -e "For more information" -e "Help 1" -e "After correcting" -e "mvn <args>" -e "Command execution failed" | awk '!seen[$0]++' | head -${LIMIT:-80}
echo "try.sh: done"
