#!/usr/bin/env bash
# The start: the stand-in servers, then the app under Robolectric from its launcher activity (StartApp).
# Prints the activity that shows and its texts, and writes app/target/start/screen.png where native graphics load;
# the app's data stays in app/target/start/data for the next start (remove it to start as a new user).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start.sh
args="-Dstart.data=$PWD/app/target/start/data"
# Robolectric's native graphics (for the PNG) ship for x86_64 Linux only
[ "$(uname -m)" = x86_64 ] && args="$args -Drobolectric.graphicsMode=NATIVE"
mvn -B -q --no-transfer-progress test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.args="$args" -DtrimStackTrace=false 2>&1 | grep -v '^\[INFO\]' || true
