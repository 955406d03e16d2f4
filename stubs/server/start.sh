#!/bin/bash
# Starts the backend stand-in (server.py) in the background unless it already answers, after mapping the
# backend's host names to this machine in /etc/hosts; waits until it answers. "start.sh stop" stops it.
cd "$(dirname "$0")"
export STUB_SERVER_STATE_DIR=${STUB_SERVER_STATE_DIR:-$PWD/state}
PID=$STUB_SERVER_STATE_DIR/server.pid
if [ "$1" = stop ]; then
    [ -f "$PID" ] && kill "$(cat "$PID")" 2>/dev/null
    rm -f "$PID"
    exit 0
fi
for h in tracking.example track.example fieldserver.example otp-server.example location.example server.example push-link.com; do
    grep -Eq "^[^#]*[[:space:]]$h([[:space:]]|$)" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts \
        || { echo "cannot add $h to /etc/hosts: run as root" >&2; exit 1; }
done
up() {
    python3 -c 'import ssl, urllib.request as u; u.urlopen("https://tracking.example:8243/lg/formList", context=ssl.create_default_context(cafile="cert.pem"), timeout=2)' 2>/dev/null
}
if ! up; then
    mkdir -p "$STUB_SERVER_STATE_DIR"
    nohup python3 server.py >> "$STUB_SERVER_STATE_DIR/server.log" 2>&1 &
    echo $! > "$PID"
    for i in $(seq 50); do up && break; sleep 0.2; done
    up || { echo "the backend stand-in did not start, see $STUB_SERVER_STATE_DIR/server.log" >&2; exit 1; }
fi
echo "backend stand-in answers on https://tracking.example:8243 (log and state in $STUB_SERVER_STATE_DIR)"
