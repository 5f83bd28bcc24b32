/*
 * Sends string messages without keys to Kafka topics through one producer that each instance owns.
 * Both constructors fill the same settings, differing only in the bootstrap server, and then call
 * init to build the producer. Each sendMessage waits for the broker's result before returning. The
 * RowObject overload reduces the object to id, url and type and sends it as JSON. destroy closes
 * the producer, and sends after that fail.
 */
package edu.si.ocio.edan.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import edu.si.ocio.edan.core.objects.RowObject;

import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.KafkaException;

public class ProduceMessage {

	public Properties getConfigProperties() {
		return configProperties;
	}
	public void setConfigProperties(Properties configProperties) {
		this.configProperties = configProperties;
	}
	public KafkaProducer<String, String> getProducer() {
		return producer;
	}
	public void setProducer(KafkaProducer<String, String> producer) {
		this.producer = producer;
	}

	/**
	 * These settings are read only when init builds the producer. Changing them, or calling
	 * setConfigProperties, after construction does not affect a producer that already exists.
	 */
	Properties configProperties = new Properties();
	KafkaProducer<String,String> producer ;
	public void init(){
		// The null check makes repeated init calls harmless, as in tester, which calls init again
		// after the constructor already built the producer.
		if(producer == null){
			producer = new KafkaProducer<String, String>(configProperties );
		}
	}

	public ProduceMessage(){
		try {
			// The serializers are given as Class objects, which Kafka accepts as well as class
			// names.
			configProperties.put("key.serializer", Class.forName("org.apache.kafka.common.serialization.StringSerializer"));
			configProperties.put("value.serializer", Class.forName("org.apache.kafka.common.serialization.StringSerializer"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		configProperties.put("bootstrap.servers", "service-host.example:9092");
		// max.block.ms of 5000 limits how long send may block for metadata or buffer space before
		// it throws. acks "1" waits only for the partition leader, and retries "1" allows one
		// resend.
		configProperties.put("max.block.ms", 5000);
		configProperties.put("acks", "1");
		configProperties.put("retries", "1");
		configProperties.put("linger.ms", 5);
		init();
	}

	/**
	 * The caller's value becomes bootstrap.servers, in Kafka's host:port form, optionally
	 * comma-separated. Every other setting matches the no-argument constructor.
	 */
	public ProduceMessage(String kafkaBootstrapServer){
		try {
			configProperties.put("key.serializer", Class.forName("org.apache.kafka.common.serialization.StringSerializer"));
			configProperties.put("value.serializer", Class.forName("org.apache.kafka.common.serialization.StringSerializer"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		configProperties.put("bootstrap.servers", kafkaBootstrapServer );
		configProperties.put("max.block.ms", 5000);
		configProperties.put("acks", "1");
		configProperties.put("retries", "1");
		configProperties.put("linger.ms", 5);
		init();
	}
	public void sendMessage(String topicName,String line){
		// With no key, the producer's partitioner chooses the partition.
		final ProducerRecord<String, String> record = new ProducerRecord<String, String>(topicName, line);
		try {
			// get() makes each send synchronous, so no batching happens across calls. Failures are
			// printed and thrown on as a KafkaException, so the caller knows the message was not sent.
			producer.send(record).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restoring the interrupt flag lets code further up the call stack still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new KafkaException("Interrupted while sending to " + topicName, e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			// The ExecutionException is unwrapped so the KafkaException carries the broker or
			// client error directly.
			throw new KafkaException("Message to " + topicName + " was not sent", e.getCause());
		}
	}
	public void destroy(){
		producer.close();
	}
	public void sendMessage(String topic,RowObject object){
		// Only id, url and type are copied, so no other RowObject field reaches the message.
		// Gson's default builder also leaves out any of these three that are null.
		RowObject messagerow = new RowObject();
		messagerow.setId(object.getId());
		messagerow.setUrl(object.getUrl());
		messagerow.setType(object.getType());
		Gson gson = new GsonBuilder().create();
		JsonObject message = gson.toJsonTree(messagerow, RowObject.class).getAsJsonObject();
		sendMessage(topic, message.toString());
	}

}
