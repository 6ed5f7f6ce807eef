#!/usr/bin/env bash
# Installs what the stand-in servers of stubs/ need and what is missing of it: PostgreSQL from
# Debian's packages (as root) and parse-server from the npm registry (npm ci into node_modules/,
# by package-lock.json). Called by start.sh; .ci/run may call it on its own.
set -euo pipefail
cd "$(dirname "$0")"

if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi

# A node_modules/ older than the lock file is brought up to it.
if [ ! -d node_modules/parse-server ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
  npm ci --no-audit --no-fund --loglevel=error
fi
