/*
 * Builds the one SolrClient that Spring hands out, choosing the client type from whichever
 * connection settings were injected. Spring calls the setters first, then initialize, which builds
 * and stores the client. getObject returns that stored instance, and destroy closes it on
 * shutdown. A non-blank ZooKeeper host takes priority and needs a collection. Otherwise a
 * non-blank url gives a plain HTTP client. With neither set, startup fails.
 */
package edu.si.ocio.edan.dao;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * Factory spring bean to initialize a SolrCloud or Http client instance.
 *
 */
public class SolrFactory implements FactoryBean<SolrClient> {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  private String collection;
  private String url;
  private String zkHost;
  private SolrClient solrClient;

  @Override
  public SolrClient getObject() {
    // Returns null until initialize has stored a client. isSingleton returning true lets Spring
    // cache this one instance.
    return solrClient;
  }

  @Override
  public Class<?> getObjectType() {
    return SolrClient.class;
  }

  @Override
  public boolean isSingleton() {
    return true;
  }

  @PostConstruct
  public void initialize() {

    // A whitespace-only value counts as unset here, so zkHost "  " falls through to the url
    // branch. The collection is required because it becomes the cloud client's default collection.
    if ((zkHost != null) && (!zkHost.trim().isEmpty())) {

      if ((collection == null) || (collection.trim().isEmpty())) {
        throw new IllegalArgumentException("SolrCloud could not be initialized, the property 'collection' is not set or empty.");
      }

      try {
        initializeZkCloudSolrServer();
      } catch (final Exception e) {
        // Any build or connect failure is rethrown as IllegalArgumentException with the original
        // cause kept, so initialization fails instead of leaving solrClient null.
        throw new IllegalArgumentException("An exception occurred during the initialization of the SolrCloud client: " + e.getMessage(), e);
      }

    } else if ((url != null) && (!url.trim().isEmpty())) {

      try {
        initializeHttpSolrServer();
      } catch (final Exception e) {
        throw new IllegalArgumentException("An exception occurred during the initialization of the Http Solr client: " + e.getMessage(), e);
      }
    } else {
      // Reached when both zkHost and url are null or blank. The collection alone is not enough to
      // build a client.
      throw new IllegalStateException("No valid parameters found for initializing SolrFactory.");
    }
  }

  @PreDestroy
  public void destroy() throws IOException {
    // solrClient is still null when initialize threw or never ran, so there is nothing to close.
    if (solrClient == null) {
      return;
    }
    solrClient.close();
  }

  private void initializeZkCloudSolrServer() {
    logger.info("Initializing SolrCloud client for collection \"" + collection + "\" with ZooKeeper host: " + zkHost);
    final CloudSolrClient cloudSolrClient = new CloudSolrClient.Builder().withZkHost(zkHost).build();
    cloudSolrClient.setDefaultCollection(collection);
    // connect() runs before solrClient is assigned, so solrClient stays null if connecting throws;
    // the client is closed then.
    try {
      cloudSolrClient.connect();
    } catch (RuntimeException e) {
      IOUtils.closeQuietly(cloudSolrClient);
      throw e;
    }
    solrClient = cloudSolrClient;
    logger.info("Created SolrCloud client for collection \"" + collection + "\" with ZooKeeper host: " + zkHost);
  }

  private void initializeHttpSolrServer() {
    String solrUrl = url;
    // The collection is optional for HTTP. For example, url "base/solr" with collection "c" gives
    // "base/solr/c", and a blank collection leaves the url unchanged.
    if ((collection != null) && (!collection.trim().isEmpty())) {
      solrUrl = url + "/" + collection;
    }
    logger.info("Initializing Http Solr client with Solr URL: " + solrUrl);
    // Unlike the cloud branch, no connect call is made here before the client is stored.
    solrClient = new HttpSolrClient.Builder(solrUrl).build();
    logger.info("Created Http Solr client with Solr URL: " + solrUrl);
  }

  public void setCollection(final String collection) {
    this.collection = collection;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public void setZkHost(final String zkHost) {
    this.zkHost = zkHost;
  }

}
