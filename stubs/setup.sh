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

# --- application profile form: admin host stand-in and Xvfb ---
# Xvfb gives the Swing form a display in CI (surefire sets DISPLAY=:99).
command -v Xvfb >/dev/null || { apt-get update; DEBIAN_FRONTEND=noninteractive apt-get install -y xvfb; }
if ! { [ -f /run/xvfb-99.pid ] && kill -0 "$(cat /run/xvfb-99.pid)" 2>/dev/null; }; then
  setsid nohup Xvfb :99 -screen 0 1024x768x24 -nolisten tcp >/var/log/xvfb-99.log 2>&1 &
  echo $! > /run/xvfb-99.pid
fi
# The admin host stand-in (stubs/adminhost/AdminHostStandIn.java) on port 8096, run from source.
if ! { [ -f /run/admin-host-stand-in.pid ] && kill -0 "$(cat /run/admin-host-stand-in.pid)" 2>/dev/null; }; then
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
  setsid nohup java -cp "$(cat target/cp.txt)" stubs/adminhost/AdminHostStandIn.java \
    >/var/log/admin-host-stand-in.log 2>&1 &
  echo $! > /run/admin-host-stand-in.pid
fi
for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/8096) 2>/dev/null && break; sleep 1; done

# --- Kafka ---
# Kafka broker on 127.0.0.1:9092 (service-host.example) with the topics the message tools read.
bash stubs/kafka/kafka.sh start

# --- MariaDB: databases, anonymous user, schema, /edan/config/prop.prop ---
if ! command -v mariadbd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin -uroot ping >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 30); do mariadb-admin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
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

# --- API security, caches and virus scanning ---
# Debian's clamd on 127.0.0.1:3310 (VirusScanner's default), with its own config and only the
# project's signature (stubs/clamd/); never freshclam or the network. Stop: kill $(cat /run/clamd-project.pid)
if ! command -v clamd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends clamav-daemon
fi
mkdir -p /var/lib/clamd-project
cp stubs/clamd/project.ndb /var/lib/clamd-project/
clamd_up() ( exec 3<>/dev/tcp/127.0.0.1/3310 && printf 'zPING\0' >&3 && IFS= read -r -d '' -t 2 r <&3; [ "$r" = PONG ] ) 2>/dev/null
if ! clamd_up; then
  setsid nohup clamd --config-file="$PWD/stubs/clamd/clamd.conf" >/var/log/clamd-project.log 2>&1 </dev/null &
  echo $! > /run/clamd-project.pid
  for i in $(seq 60); do clamd_up && break; sleep 1; done
  clamd_up || { echo "clamd did not start, see /var/log/clamd-project.log" >&2; exit 1; }
fi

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
