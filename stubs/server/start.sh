#!/usr/bin/env bash
# Starts the backend stand-in (server.js) unless it already answers; `start.sh stop` stops it.
# Makes the certificate (cert/stub.p12, also the tests' trust store) and installs the npm packages
# when they are missing.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
PORT="${PORT:-18080}"

healthy() {
    node -e "require('http').get('http://localhost:$PORT/health', r => process.exit(r.statusCode === 200 ? 0 : 1))
        .on('error', () => process.exit(1))" 2>/dev/null
}

if [ "${1:-}" = "stop" ]; then
    if [ -f server.pid ]; then
        kill "$(cat server.pid)" 2>/dev/null || true
        rm -f server.pid
    fi
    exit 0
fi
if healthy; then
    echo "stand-in server already answers on port $PORT"
    exit 0
fi

if [ ! -f cert/stub.p12 ]; then
    mkdir -p cert
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=meeting.example" \
        -ext "SAN=dns:meeting.example,dns:api.example,dns:meeting-api.example,dns:conference.example,dns:localhost" \
        -storetype PKCS12 -keystore cert/stub.p12 -storepass changeit -keypass changeit
fi
[ -d node_modules/socket.io ] || npm install --no-audit --no-fund

PORT="$PORT" nohup node server.js </dev/null >server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 1 30); do
    if healthy; then
        echo "stand-in server started (pid $(cat server.pid), port $PORT)"
        exit 0
    fi
    sleep 0.5
done
echo "stand-in server did not come up; the end of server.log:" >&2
tail -n 20 server.log >&2
exit 1
