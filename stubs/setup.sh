#!/usr/bin/env bash
# Machine settings and services the programs and tests reach. Run as root from the checkout:
#   bash stubs/setup.sh        (idempotent; starts what is not running)
set -euo pipefail
cd "$(dirname "$0")/.."

# Host names the code names all point at this machine.
for h in db-source.example db-target.example mysql-dev.example mysql-stage.example \
         solr-host.example service-host.example edan-admin.example; do
  grep -qE "^127\.0\.0\.1[[:space:]].*\b$h\b" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done

# --- MariaDB: databases, anonymous user, schema, /edan/config/prop.prop ---
if ! command -v mariadbd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin -uroot ping >/dev/null 2>&1 || service mariadb start
for db in edan_prod edan_staging; do
  mariadb -uroot -e "CREATE DATABASE IF NOT EXISTS $db"
  mariadb -uroot "$db" < src/main/resources/schema.sql
done
# mysql-connector-java logs in with an empty user name: the anonymous user ''@'localhost', and
# ''@'127.0.0.1' for servers running with skip-name-resolve (TCP clients then keep their address).
for host in localhost 127.0.0.1; do
  mariadb -uroot -e "CREATE USER IF NOT EXISTS ''@'$host';
    GRANT ALL ON edan_prod.* TO ''@'$host'; GRANT ALL ON edan_staging.* TO ''@'$host';"
done
mkdir -p /edan/config
[ -f /edan/config/prop.prop ] || cp src/main/resources/prop.prop.sample /edan/config/prop.prop
