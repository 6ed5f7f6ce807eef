#!/usr/bin/env bash
# Builds the stand-in of the native audio engine (audioapi.c) as libAudioAPI.so for this machine.
# usage: build.sh OUT_DIR [JAVA_HOME]  (the build runs it; tests and the start load the library
# from OUT_DIR through -Djava.library.path). Rebuilds only when the source is newer.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=${1:?OUT_DIR}
jdk=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
mkdir -p "$out"
if [ ! -f "$out/libAudioAPI.so" ] || [ "$here/audioapi.c" -nt "$out/libAudioAPI.so" ]; then
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libAudioAPI.so" "$here/audioapi.c"
fi
