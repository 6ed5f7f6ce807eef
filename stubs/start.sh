#!/usr/bin/env bash
# Starts the stand-in servers of stubs/ that are not running yet, all on 127.0.0.1 at the ports of
# servers.properties, and prints where each listens:
#   PostgreSQL (Debian's) with its cluster in .run/pg, database and role "parse", for the Parse server;
#   parse.js, parse-server from npm, at /parse;
#   server.js, the app's own servers (config CDN and the other launch fetches).
# Installs what is missing first (install.sh). Logs and pid files go to .run/; stop.sh stops all.
set -euo pipefail
cd "$(dirname "$0")"
STUBS=$PWD
. ./servers.properties
bash ./install.sh

RUN=$STUBS/.run
mkdir -p "$RUN"
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)

# PostgreSQL won't run as root: there the cluster belongs to the user postgres.
as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

# up URL: true when an HTTP server answers URL with a status below 500.
up() {
  node -e '
    const r = require("http").get(process.argv[1], { timeout: 2000 }, (res) => process.exit(res.statusCode < 500 ? 0 : 1));
    r.on("error", () => process.exit(1)); r.on("timeout", () => { r.destroy(); process.exit(1); });' "$1"
}

# wait_up NAME URL LOG: waits up to 60 s for URL, else prints the end of LOG and fails.
wait_up() {
  for _ in $(seq 120); do up "$2" && return 0; sleep 0.5; done
  echo "$1 did not come up; end of $3:" >&2; tail -20 "$3" >&2; exit 1
}

# start_node NAME SCRIPT URL: runs `node SCRIPT` in the background unless URL already answers.
start_node() {
  if ! up "$3"; then
    if [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; then
      kill "$(cat "$RUN/$1.pid")" 2>/dev/null || true; sleep 1
    fi
    setsid nohup node "$STUBS/$2" >>"$RUN/$1.log" 2>&1 </dev/null &
    echo $! >"$RUN/$1.pid"
    wait_up "$1" "$3" "$RUN/$1.log"
  fi
}

# PostgreSQL
PGDATA=$RUN/pg
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA" "$RUN/pgsock"
  touch "$RUN/pg.log"
  if [ "$(id -u)" = 0 ]; then chown postgres:postgres "$PGDATA" "$RUN/pgsock" "$RUN/pg.log"; fi
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --no-locale >"$RUN/initdb.log"
fi
# A cluster already answering on the port (this one, or another clone's) is used as it is.
if ! "$PGBIN/pg_isready" -q -h "$HOST" -p "$PG_PORT" && ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN/pg.log" -w -t 60 \
    -o "-c listen_addresses=$HOST -p $PG_PORT -k $RUN/pgsock" start >/dev/null
fi
psql_pg() { "$PGBIN/psql" -h "$HOST" -p "$PG_PORT" -U postgres -d postgres -tAq "$@"; }
[ "$(psql_pg -c "select 1 from pg_roles where rolname = 'parse'")" = 1 ] || psql_pg -c "create role parse login"
[ "$(psql_pg -c "select 1 from pg_database where datname = 'parse'")" = 1 ] || psql_pg -c "create database parse owner parse"

start_node parse parse.js "http://$HOST:$PARSE_PORT/parse/health"
start_node server server.js "http://$HOST:$APP_PORT/config.json"

echo "postgresql:  $HOST:$PG_PORT, database parse, role parse (cluster $PGDATA)"
echo "parse:       http://$HOST:$PARSE_PORT/parse (app id $PARSE_APP_ID, client key $PARSE_CLIENT_KEY, master key $PARSE_MASTER_KEY)"
echo "app servers: http://$HOST:$APP_PORT/ (config: /config.json, files: stubs/files/)"
