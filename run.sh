#!/usr/bin/env bash
# bash run.sh test   builds the app and runs all its tests
# bash run.sh start  starts the app (SplashActivity) under Robolectric, prints the first
#                    screen's texts and writes target/start.png
# Further arguments go to Maven. Both bring up the stand-in server (stubs/server)
# first and stop it afterwards.
set -euo pipefail
cd "$(dirname "$0")"

case "${1:-}" in
  test) goal=(test) ;;
  start) goal=(test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false) ;;
  *) echo "usage: bash run.sh test|start" >&2; exit 2 ;;
esac

[ -d stubs/server/node_modules ] || (cd stubs/server && npm ci --no-audit --no-fund)
mkdir -p target
node stubs/server/server.js > target/stand-in-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  curl -sf http://localhost:8090/v2/shop/terms > /dev/null && break
  kill -0 $server 2>/dev/null || { cat target/stand-in-server.log; exit 1; }
  sleep 0.2
done

mvn -B "${goal[@]}" "${@:2}"
