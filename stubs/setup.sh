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

# --- Solr over HTTP: solr-host.example / service-host.example ports 9000, 9010, 9020, 9110 ---
# One Solr (stubs/solrhttp/SolrHttpLauncher) over a copy of the shipped home src/main/solr, so the
# cores' data stays in /var/lib/edan-solr, out of the checkout; it runs from its own copy of the
# compiled classes. `bash stubs/setup.sh stop-solr` stops it by its pid (run setup again to start).
SOLR_DIR=/var/lib/edan-solr
solr_up() {
  for p in 9000 9010 9020 9110; do
    curl -sf -o /dev/null "http://127.0.0.1:$p/solr/admin/cores?action=STATUS" || return 1
  done
}
if [ -f "$SOLR_DIR/solr.pid" ] && ! kill -0 "$(cat "$SOLR_DIR/solr.pid")" 2>/dev/null; then
  rm -f "$SOLR_DIR/solr.pid"
fi
if [ "${1:-}" = stop-solr ]; then
  if [ -f "$SOLR_DIR/solr.pid" ]; then kill "$(cat "$SOLR_DIR/solr.pid")"; rm -f "$SOLR_DIR/solr.pid"; fi
elif [ ! -f "$SOLR_DIR/solr.pid" ]; then
  command -v curl >/dev/null || { apt-get update; apt-get install -y curl; }
  mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
  mkdir -p "$SOLR_DIR/home"
  rm -rf "$SOLR_DIR/classes" && cp -r target/classes "$SOLR_DIR/classes"
  cp -r src/main/solr/. "$SOLR_DIR/home/"
  printf '%s\n' 'log4j.rootLogger=WARN, out' 'log4j.appender.out=org.apache.log4j.ConsoleAppender' \
    'log4j.appender.out.layout=org.apache.log4j.PatternLayout' \
    'log4j.appender.out.layout.ConversionPattern=%d %p %c{1} %m%n' > "$SOLR_DIR/log4j.properties"
  SOLR_CP="$SOLR_DIR/classes:$(cat target/cp.txt)"
  # the pid is written by the shell that becomes the JVM (setsid may fork)
  (cd "$SOLR_DIR" && SOLR_CP="$SOLR_CP" setsid nohup bash -c 'echo $$ > solr.pid; exec java -Xmx512m \
     -Dsolr.solr.home="$PWD/home" -Dsolr.log.dir="$PWD" -Dlog4j.configuration="file:$PWD/log4j.properties" \
     -cp "$SOLR_CP" solrhttp.SolrHttpLauncher' > "$SOLR_DIR/solr.log" 2>&1 < /dev/null &)
  for i in $(seq 1 120); do solr_up && break; sleep 1; done
  solr_up || { tail -20 "$SOLR_DIR/solr.log"; echo "Solr did not start" >&2; exit 1; }
fi
