#!/usr/bin/env bash
# Starts the stand-in backend (server.js) for the meeting app; idempotent, callable from anywhere.
#   start.sh        make cert/stub.p12 if missing, npm install if needed, start the server unless
#                   http://localhost:$PORT/health already answers, then wait until it does
#   start.sh stop   stop the server started here (pid in server.pid)
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
PORT="${PORT:-18080}"

healthy() {
    node -e "require('http').get('http://localhost:$PORT/health', r => process.exit(r.statusCode === 200 ? 0 : 1))
        .on('error', () => process.exit(1)).setTimeout(2000, () => process.exit(1))" 2>/dev/null
}

is_our_server() {
    [ -n "${1:-}" ] && kill -0 "$1" 2>/dev/null && tr '\0' ' ' < "/proc/$1/cmdline" 2>/dev/null | grep -q 'server.js'
}

if [ "${1:-}" = "stop" ]; then
    pid="$(cat server.pid 2>/dev/null || true)"
    if is_our_server "$pid"; then
        kill "$pid"
        for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        echo "stand-in server $pid stopped"
    else
        echo "no stand-in server running from server.pid"
    fi
    rm -f server.pid
    exit 0
fi

# Fast path: already up (cert and modules exist then).
if [ -f cert/stub.p12 ] && healthy; then
    echo "stand-in server already answers on port $PORT"
    exit 0
fi

mkdir -p cert
# Serialise concurrent callers (e.g. CI and the Maven build) while files are made; the lock fd is
# closed for the server process below, and a stale lock is waited for at most 60 s.
if command -v flock >/dev/null 2>&1; then
    exec 9>cert/.start.lock
    flock -w 60 9 || echo "start.sh: lock busy, going on without it" >&2
fi

# (1) Server key + certificate; the same PKCS12 file is the tests' JVM trust store.
if [ ! -f cert/stub.p12 ]; then
    rm -f cert/stub.p12.tmp
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=meeting.example" \
        -ext "SAN=dns:meeting.example,dns:api.example,dns:meeting-api.example,dns:conference.example,dns:localhost" \
        -storetype PKCS12 -keystore cert/stub.p12.tmp -storepass changeit -keypass changeit
    mv cert/stub.p12.tmp cert/stub.p12
fi

# (2) Dependencies.
if [ ! -d node_modules/socket.io ]; then
    npm install --no-audit --no-fund 9>&-
fi

# (3) The server itself (another caller may have started it while we waited for the lock).
if healthy; then
    echo "stand-in server already answers on port $PORT"
    exit 0
fi
PORT="$PORT" nohup node server.js </dev/null >server.log 2>&1 9>&- &
echo $! > server.pid
for _ in $(seq 1 30); do
    if healthy; then
        echo "stand-in server started (pid $(cat server.pid), port $PORT, log $(pwd)/server.log)"
        exit 0
    fi
    if ! kill -0 "$(cat server.pid)" 2>/dev/null; then break; fi
    sleep 0.5
done
echo "stand-in server did not come up; last lines of server.log:" >&2
tail -n 20 server.log >&2 || true
exit 1
