#!/bin/bash
# Starts the program: the project's MariaDB first, then the jar (built when missing).
set -e
cd "$(dirname "$0")/.."
bash bin/db-start.sh
[ -f target/obtanix.jar ] || mvn -B -q package -DskipTests
exec java -jar target/obtanix.jar "$@"
