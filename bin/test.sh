#!/bin/bash
# Builds the program and runs every test: starts the project's MariaDB and, when there is no
# display, an Xvfb one (the tests drive real Swing windows).
set -e
cd "$(dirname "$0")/.."
bash bin/db-start.sh
if [ -z "$DISPLAY" ]; then
    export DISPLAY=:99
    if ! { [ -e /tmp/.X99-lock ] && kill -0 "$(tr -d ' ' < /tmp/.X99-lock)" 2>/dev/null; }; then
        Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
        sleep 2
    fi
fi
mvn -B verify "$@"
