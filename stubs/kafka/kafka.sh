#!/usr/bin/env bash
# Starts/stops the Kafka broker (org.apache.kafka:kafka_2.13 3.9.2 from Maven Central, KRaft, one
# process on 127.0.0.1:9092) that the message tools and ProduceMessage reach as
# service-host.example:9092. Classpath from stubs/kafka/pom.xml, settings in server.properties.
#   bash stubs/kafka/kafka.sh start    (formats the log folder once, starts it, creates the topics)
#   bash stubs/kafka/kafka.sh stop     (kills it by its process id)
set -euo pipefail
cd "$(dirname "$0")"
DIR=/var/lib/edan-kafka            # log folder (data/), pid file and broker output
PID=$DIR/kafka.pid
CLUSTER_ID=Oprx9yaFTpegNTQtqKRY6w

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; }
answers() { (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; }
topic() { java -Dlog4j.configuration=file:log4j.properties -cp "$CP" org.apache.kafka.tools.TopicCommand --bootstrap-server 127.0.0.1:9092 "$@"; }

case "${1:-}" in
start)
	mkdir -p "$DIR"
	[ -s target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
	CP=$(cat target/cp.txt)
	if ! running && ! answers; then
		java -Dlog4j.configuration=file:log4j.properties -cp "$CP" kafka.tools.StorageTool \
			format -t "$CLUSTER_ID" -c server.properties --ignore-formatted
		setsid nohup java -Xms256m -Xmx512m -Dlog4j.configuration=file:"$PWD"/log4j.properties \
			-cp "$CP" kafka.Kafka "$PWD"/server.properties >>"$DIR/server.log" 2>&1 </dev/null &
		echo $! >"$PID"
	fi
	for i in $(seq 1 120); do answers && break; running || { tail -20 "$DIR/server.log"; exit 1; }; sleep 0.5; done
	answers || { echo "kafka: 127.0.0.1:9092 does not answer" >&2; exit 1; }
	# ReadPartition reads partition 0 of core_index_processor_test; ResetConsumer reads 0 to 15 of the stream topic.
	topic --create --if-not-exists --topic core_index_processor_test --partitions 1 --replication-factor 1
	topic --create --if-not-exists --topic core_index_processor_test_stream --partitions 16 --replication-factor 1
	n=$(topic --describe --topic core_index_processor_test_stream | grep -o 'PartitionCount: *[0-9]*' | grep -o '[0-9]*$')
	[ "$n" -ge 16 ] || topic --alter --topic core_index_processor_test_stream --partitions 16
	echo "kafka: running, pid $(cat "$PID"), output in $DIR/server.log"
	;;
stop)
	if running; then
		kill "$(cat "$PID")"
		for i in $(seq 1 60); do running || break; sleep 0.5; done
		running && kill -9 "$(cat "$PID")"
	fi
	rm -f "$PID"
	echo "kafka: stopped"
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
