#!/bin/bash
# Starts the project's MariaDB (Debian's mariadb-server) on 127.0.0.1:3306 with a data folder of
# its own (.db/), and creates the database and user that acesso.ini names. Does nothing more when
# the server already answers.
set -e
cd "$(dirname "$0")/.."
DATA="$PWD/.db"
ini() { sed -n "s/^$1=//p" acesso.ini | tr -d '\r'; }
CAMINHO=$(ini caminho); BANCO=${CAMINHO##*/}; USUARIO=$(ini usuario); SENHA=$(ini senha)
CLIENT="mariadb --protocol=tcp -h127.0.0.1 -P3306 -uroot"
if ! $CLIENT -e "select 1" >/dev/null 2>&1; then
    if [ ! -d "$DATA/mysql" ]; then
        mariadb-install-db --no-defaults --datadir="$DATA" --user="$(whoami)" \
            --auth-root-authentication-method=normal --skip-test-db >/dev/null
    fi
    mariadbd --no-defaults --datadir="$DATA" --user="$(whoami)" --bind-address=127.0.0.1 --port=3306 \
        --socket="$DATA/mysqld.sock" --pid-file="$DATA/mysqld.pid" --lower-case-table-names=1 \
        --log-error="$DATA/error.log" >/dev/null 2>&1 &
    for i in $(seq 60); do
        $CLIENT -e "select 1" >/dev/null 2>&1 && break
        sleep 1
    done
fi
$CLIENT -e "CREATE DATABASE IF NOT EXISTS \`$BANCO\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$USUARIO'@'127.0.0.1' IDENTIFIED BY '$SENHA';
CREATE USER IF NOT EXISTS '$USUARIO'@'localhost' IDENTIFIED BY '$SENHA';
GRANT ALL ON \`$BANCO\`.* TO '$USUARIO'@'127.0.0.1';
GRANT ALL ON \`$BANCO\`.* TO '$USUARIO'@'localhost';"
