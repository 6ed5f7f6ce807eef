#!/usr/bin/env bash
# Stops what start.sh started: server.js, parse.js (by their pid files in .run/) and the
# PostgreSQL cluster in .run/pg. The cluster's data stays for the next start.
set -euo pipefail
cd "$(dirname "$0")"
RUN=$PWD/.run

for name in server parse; do
  pidfile=$RUN/$name.pid
  if [ -f "$pidfile" ]; then
    pid=$(cat "$pidfile")
    # Only the node process start.sh recorded, should the id have been reused since.
    if grep -q "$name.js" "/proc/$pid/cmdline" 2>/dev/null; then
      kill "$pid" && echo "stopped $name.js ($pid)"
    fi
    rm -f "$pidfile"
  fi
done

if [ -f "$RUN/pg/PG_VERSION" ]; then
  PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
  as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
  if as_pg "$PGBIN/pg_ctl" -D "$RUN/pg" status >/dev/null 2>&1; then
    as_pg "$PGBIN/pg_ctl" -D "$RUN/pg" -m fast -w stop >/dev/null && echo "stopped postgresql"
  fi
fi
