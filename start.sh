#!/usr/bin/env bash
# Starts the portal replacement (stubs/portal) on a free local port and runs the app in its host, Robolectric:
# MainActivity against that portal; prints the home screen's visible texts and writes target/home.png.
set -euo pipefail
cd "$(dirname "$0")"
command -v openssl >/dev/null || { apt-get update && apt-get install -y openssl; }  # the portal decodes AES with it
coproc PORTAL { exec python3 stubs/portal/portal.py --port 0; }
trap 'kill "$PORTAL_PID" 2>/dev/null || true' EXIT
read -r line <&"${PORTAL[0]}"
port=${line#PORTAL_PORT=}
echo "portal on http://127.0.0.1:$port/"
mvn -B -q -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dapi.base.url="http://127.0.0.1:$port/"
