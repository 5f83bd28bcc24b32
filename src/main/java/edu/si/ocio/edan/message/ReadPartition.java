/*
 * Command-line consumer that reads partition 0 of one fixed topic in an endless loop, printing
 * each record's offset, key and value. The partition is taken with assign rather than subscribe,
 * so there is no group rebalancing. The group id is still used to store offsets. Auto commit is
 * off, so offsets move only through the commitSync after each poll. On a restart, reading resumes
 * at the last committed offset, or at the earliest offset if the group has none.
 */
package edu.si.ocio.edan.message;

import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;

public class ReadPartition {

    public static void main(String[] args) {

        //All configurations in property
        Properties configProperties = new Properties();
        configProperties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "service-host.example:9092");
        configProperties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
        configProperties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
        configProperties.put(ConsumerConfig.GROUP_ID_CONFIG, "siris11n");
        configProperties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        configProperties.put(ConsumerConfig.HEARTBEAT_INTERVAL_MS_CONFIG, "2000");
        // Has no effect here, because auto commit is disabled.
        configProperties.put(ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG, "1000");
        // Current milliseconds make the client id differ from run to run.
        configProperties.put(ConsumerConfig.CLIENT_ID_CONFIG, new Date().getTime() + "");
        // Applies only when group "siris11n" has no committed offset for the partition. After the
        // first commit, runs resume from the committed position.
        configProperties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        configProperties.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, 10000);

        //Read from the first partition of the topic
        KafkaConsumer<String, String> kafkaConsumer;
        kafkaConsumer = new KafkaConsumer<String, String>(configProperties);
        String topic = "core_index_processor_test";
        TopicPartition partition0 = new TopicPartition(topic, 0);
        // Only partition 0 is read. Records in any other partition of the topic are never seen by
        // this consumer.
        kafkaConsumer.assign(Arrays.asList(partition0));

        //Start processing messages
        while (true) {
            // Waits up to 100 ms and may return an empty batch, in which case the loop simply
            // commits and polls again.
            ConsumerRecords<String, String> records = kafkaConsumer.poll(100);
            for (ConsumerRecord<String, String> record : records) {
                System.out.printf("offset = %d, key = %s, value = %s", record.offset(), record.key(), record.value());
            }
            // Commits the positions reached by the last poll, so a record counts as consumed once
            // it has been printed.
            kafkaConsumer.commitSync();
        }
    }
}
