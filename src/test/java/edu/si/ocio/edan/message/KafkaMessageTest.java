/*
 * Runs the messaging programs and ProduceMessage against a running Kafka broker, checking what
 * they print or write to topics. capture tees System.out and System.err into seen, so waitFor can
 * search everything printed while it still shows on the console. Programs that never return run on
 * daemon threads started by runMain; stopConsumers interrupts and joins them, then restores the
 * original streams. Topic contents are read back with fromStart.
 */
package edu.si.ocio.edan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.core.objects.RowObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.output.TeeOutputStream;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.TimeoutException;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Needs the broker of stubs/kafka/kafka.sh on service-host.example:9092. */
public class KafkaMessageTest {

	/**
	 * Collects output of every test in the class and is never reset, so a pattern can match text
	 * printed by an earlier test.
	 */
	static final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	static final PrintStream out = System.out, err = System.err;
	static final List<Thread> consumers = new ArrayList<Thread>();

	@BeforeClass
	public static void capture() {
		System.setOut(new PrintStream(new TeeOutputStream(out, seen), true));
		System.setErr(new PrintStream(new TeeOutputStream(err, seen), true));
	}

	@AfterClass
	public static void stopConsumers() throws InterruptedException {
		// poll() throws InterruptException on an interrupted thread, which ends the endless main
		for (Thread t : consumers) {
			t.interrupt();
			// Waits at most 10 s per thread; being daemons, any still running do not keep the JVM
			// alive.
			t.join(10000);
		}
		System.setOut(out);
		System.setErr(err);
	}

	static void runMain(Runnable main) {
		Thread t = new Thread(main);
		t.setDaemon(true);
		// Uncaught exceptions, such as the one ending a consumer at shutdown, are dropped so they
		// do not print into seen.
		t.setUncaughtExceptionHandler((th, e) -> { });
		consumers.add(t);
		t.start();
	}

	/** Waits until what the programs printed holds a match of p satisfying ok. */
	static Matcher waitFor(Pattern p, java.util.function.Predicate<Matcher> ok) throws InterruptedException {
		// Rescans the whole captured text every 200 ms for up to 60 s and returns the first match
		// ok accepts; otherwise the test fails.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Matcher m = p.matcher(seen.toString());
			while (m.find())
				if (ok.test(m))
					return m;
		}
		fail("not printed: " + p);
		return null;
	}

	/** A plain consumer on all partitions of topic, from their first records. */
	static KafkaConsumer<String, String> fromStart(String topic) {
		Properties props = new Properties();
		props.put("bootstrap.servers", "service-host.example:9092");
		props.put("key.deserializer", StringDeserializer.class.getName());
		props.put("value.deserializer", StringDeserializer.class.getName());
		props.put("auto.offset.reset", "earliest");
		// assign, not subscribe, takes every partition directly, and "earliest" starts reading at
		// the first records.
		KafkaConsumer<String, String> c = new KafkaConsumer<String, String>(props);
		List<TopicPartition> parts = new ArrayList<TopicPartition>();
		for (PartitionInfo i : c.partitionsFor(topic))
			parts.add(new TopicPartition(topic, i.partition()));
		c.assign(parts);
		return c;
	}

	@Test
	public void testerThenReadPartitionPrintsTheQuery() throws Exception {
		final long before;
		TopicPartition tp = new TopicPartition("core_index_processor_test", 0);
		try (KafkaConsumer<String, String> c = fromStart("core_index_processor_test")) {
			// End offset of partition 0 before tester runs. A printed offset at or above it marks
			// a record written by this run.
			before = c.endOffsets(Collections.singleton(tp)).get(tp);
		}
		tester.main(new String[0]);
		runMain(() -> ReadPartition.main(new String[0]));
		// the same query may be there from earlier runs: ours is at or after the end seen before
		waitFor(Pattern.compile("offset = (\\d+), key = null, value = hash:1\\*\\+AND\\+type:ead_component\\*"),
				m -> Long.parseLong(m.group(1)) >= before);
	}

	@Test
	public void resetConsumerPrintsEveryStreamValue() throws Exception {
		// The nanoTime prefix makes the three values unique, so the anchored ^...$ patterns match
		// only lines from this run.
		String run = "stream-" + System.nanoTime() + "-";
		ProduceMessage p = new ProduceMessage();
		for (int i = 0; i < 3; i++)
			p.sendMessage("core_index_processor_test_stream", run + i);
		p.destroy();
		runMain(() -> ResetConsumer.main(new String[0]));
		for (int i = 0; i < 3; i++)
			waitFor(Pattern.compile("(?m)^" + run + i + "$"), m -> true);
		// Requires a pull count line for "pull-" followed by a nonzero digit.
		waitFor(Pattern.compile("pull count for pull-[1-9]"), m -> true);
	}

	@Test
	public void rowObjectMessageCarriesIdUrlAndTypeOnly() throws Exception {
		RowObject row = new RowObject();
		row.setId("row-" + System.nanoTime());
		row.setUrl("edanmdm:test_1");
		row.setType("edanmdm");
		row.setTitle("not sent");
		ProduceMessage p = new ProduceMessage();
		p.sendMessage("mysql_index_processor", row);
		p.destroy();
		try (KafkaConsumer<String, String> c = fromStart("mysql_index_processor")) {
			// Polls for up to 30 s and picks the record containing the unique id. The title set on
			// the row comes back as "", so only id, url and type carry over.
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
				for (ConsumerRecord<String, String> r : c.poll(java.time.Duration.ofMillis(500))) {
					if (r.value().contains(row.getId())) {
						JsonObject j = JsonParser.parseString(r.value()).getAsJsonObject();
						assertEquals(row.getId(), j.get("id").getAsString());
						assertEquals("edanmdm:test_1", j.get("url").getAsString());
						assertEquals("edanmdm", j.get("type").getAsString());
						assertEquals("", j.get("title").getAsString());
						return;
					}
				}
			}
		}
		fail("row message not read back");
	}

	@Test
	public void sendWithoutBrokerFailsAfterMaxBlock() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a local port with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ProduceMessage p = new ProduceMessage("127.0.0.1:" + port);
		RowObject row = new RowObject();
		row.setId("never-sent");
		try {
			for (Runnable send : new Runnable[] { () -> p.sendMessage("core_index_processor_test", "never sent"),
					() -> p.sendMessage("mysql_index_processor", row) }) {
				long start = System.currentTimeMillis();
				try {
					send.run();
					fail("a send without broker passed as sent");
				} catch (KafkaException e) {
					assertTrue(e.getCause() instanceof TimeoutException);
				}
				long took = System.currentTimeMillis() - start;
				// Each send must fail with a KafkaException caused by a TimeoutException, and must
				// take from 4.5 s up to 30 s.
				assertTrue("took " + took, took >= 4500 && took < 30000);
			}
		} finally {
			p.destroy();
		}
	}
}
