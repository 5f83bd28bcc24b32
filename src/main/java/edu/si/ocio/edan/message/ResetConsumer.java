/*
 * Command-line consumer that reads partitions 0 through 15 of one fixed stream topic forever. For
 * each poll it prints the record count and then each value. It uses group "1" with auto commit
 * enabled and also commits explicitly after every poll, so offsets advance both ways. With no
 * committed offsets, it starts from the earliest records.
 */
package edu.si.ocio.edan.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;

public class ResetConsumer {

    public static void main(String[] args) {

        //All configurations in property
        Properties configProperties = new Properties();
        configProperties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "service-host.example:9092");
        configProperties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
        configProperties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
        configProperties.put(ConsumerConfig.GROUP_ID_CONFIG, "1");
        // Auto commit runs about every second, as set below, alongside the commitSync in the loop.
        // Both commit the positions already consumed.
        configProperties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "true");
        configProperties.put(ConsumerConfig.HEARTBEAT_INTERVAL_MS_CONFIG, "2000");
        configProperties.put(ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG, "1000");
        configProperties.put(ConsumerConfig.CLIENT_ID_CONFIG, new Date().getTime() + "");
        configProperties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        // 30000 ms is the time without heartbeats before the session is considered dead. Because
        // partitions are assigned directly, this does not trigger a group rebalance.
        configProperties.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, 30000);

        //Read from all 16 partitions of the topic
        KafkaConsumer<String, String> kafkaConsumer;
        kafkaConsumer = new KafkaConsumer<String, String>(configProperties);
        String topic = "core_index_processor_test_stream";
        Collection<TopicPartition> list = new ArrayList<TopicPartition>();
        // The count of 16 is fixed. Partition numbers 0 to 15 are built without checking how many
        // partitions the topic actually has.
        for(int i=0;i<16;i++)
        {
            TopicPartition partition = new TopicPartition(topic, i);
            list.add(partition);
        }
        kafkaConsumer.assign(list);
        //Start processing messages
        while (true) {
            // Waits up to 2000 ms, so an idle topic prints "pull count for pull-0" about every two
            // seconds.
            ConsumerRecords<String, String> records = kafkaConsumer.poll(2000);
            System.out.println("pull count for pull-"+records.count());
            for (ConsumerRecord<String, String> record : records) {
            	System.out.println(record.value());
            }
            // Commits after every poll, including empty ones, so a restart resumes after the last
            // printed value.
            kafkaConsumer.commitSync();
        }
        
    }
}
