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

# --- Kafka ---
# Kafka broker on 127.0.0.1:9092 (service-host.example) with the topics the message tools read.
bash stubs/kafka/kafka.sh start
