/*
 * Turns RowObjects into SolrInputDocuments and sends them to a SolrCloud collection through one
 * CloudSolrClient held in a field. The constructors build that client; setZkhost closes and
 * rebuilds it, and setCollection changes its default collection. Each document carries a fixed set
 * of row fields, and in deep-index mode it also gets one "p.<type>.<key>" field per key that
 * JsonKeyIndexer finds in the JSON content. Solr failures are logged rather than thrown, and none
 * of these methods commits.
 */
package edu.si.ocio.edan.dao;

import edu.si.ocio.edan.content.utils.JsonKeyIndexer;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.repo.identity.Hash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrInputDocument;

public class ContentIndexDao {
    protected static Logger logger = Logger.getLogger(ContentIndexDao.class);
    public String getZkhost() {
        return zkhost;
    }

    /**
     * The old client is closed before the new one replaces it, and the current collection is
     * reapplied, so setZkhost and setCollection can be called in either order.
     */
    public void setZkhost(String zkhost) {
        this.zkhost = zkhost;
        IOUtils.closeQuietly(solrCloudServer);
        solrCloudServer = new CloudSolrClient.Builder().withZkHost(zkhost).build();
        solrCloudServer.setDefaultCollection(collection);
    }

    private String zkhost = "";

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
        solrCloudServer.setDefaultCollection(collection);
    }

    /**
     * Default target collection when no collection is given.
     */
    private String collection = "search";

    protected CloudSolrClient solrCloudServer;
    public CloudSolrClient getSolrCloudServer() {
        return solrCloudServer;
    }

    public void setSolrCloudServer(CloudSolrClient solrCloudServer) {
        this.solrCloudServer = solrCloudServer;
    }

    /**
     * Field initializers run before this body, so the client is built from zkhost "" and
     * collection "search". setZkhost rebuilds it and setCollection changes its collection.
     */
    public ContentIndexDao() {
        if (solrCloudServer == null) {
            solrCloudServer = new CloudSolrClient.Builder().withZkHost(zkhost).build();
            solrCloudServer.setDefaultCollection(collection);
        }
    }
    /**
     * The field has no initializer, so the check always passes and a client is built from the
     * given arguments.
     */
    public ContentIndexDao(String zkhost, String collection) {
        this.zkhost = zkhost;
        this.collection = collection;

        if (solrCloudServer == null) {
            solrCloudServer = new CloudSolrClient.Builder().withZkHost(zkhost).build();
            solrCloudServer.setDefaultCollection(collection);
        }
    }

    /**
     * The query is logged before it is sent; a failure is logged and swallowed, so callers cannot
     * tell whether anything was deleted.
     */
    public void deleteByQuery(String queryString) {
        try {
            logger.info(queryString);
            solrCloudServer.deleteByQuery(queryString);
        }
        catch (Exception e) {
            logger.error(e.toString());
        }
    }

    public void addListData(SolrInputDocument d) {
        try {
            solrCloudServer.add(d);
        }
        catch (Exception e) {
            logger.error(e.toString());
        }
    }


    /**
     * Builds the document without sending it; the batch addData uses this. Timestamps in the JDBC
     * text form "yyyy-MM-dd HH:mm:ss.0" become "yyyy-MM-ddTHH:mm:ssZ", the form Solr date fields
     * accept.
     */
    public SolrInputDocument addDataFromRows(RowObject row, boolean deepindex) {
        SolrInputDocument doc = new SolrInputDocument();
        String content = row.getContent();
        doc.addField("app_id", row.getAppId());
        doc.addField("type", row.getType());
        doc.addField("content", row.getContent());
        doc.addField("linked_id", row.getLinkedId());
        doc.addField("url", row.getUrl());
        doc.addField("hash", row.getHash());
        doc.addField("id", row.getId());
        doc.addField("status", row.getStatus());
        doc.addField("version", row.getVersion());
        doc.addField("timestamp", row.getTimestamp().replace(" ", "T").replace(".0", "Z"));
        doc.addField("last_time_updated", row.getLastTimeUpdated().replace(" ", "T").replace(".0", "Z"));
        doc.addField("public_search", row.isPublicSearch());
        doc.addField("unit_code", row.getUnitCode());
        // doc_signature is rebuilt here as url, '_' and the MD5 of the content, not copied from
        // the row.
        doc.addField("doc_signature", row.getUrl() + "_" + Hash.md5(row.getContent()));
        String type = row.getType();
        if (deepindex) {
            JsonKeyIndexer jki = new JsonKeyIndexer(200);
            Map<String, List<String>> jim = jki.getMapKeys(content);
            List<String> pFields = new ArrayList();
            Map<String, Object> rowmap = new HashMap();
            for (Map.Entry<String, List<String>> entry : jim.entrySet()) {
                for (String s : entry.getValue()) {
                    // rowmap stays empty, so addEntry returns a one-element list each time, and
                    // repeated addField calls on the same lowercased name give that field one
                    // value per string found.
                    List<Object> addentry = addEntry(rowmap, "p." + type + "." + entry.getKey().toLowerCase(), s);
                    doc.addField("p." + type + "." + entry.getKey().toLowerCase(), addentry);
                }
                pFields.add(entry.getKey().toLowerCase());
            }
        }
        return doc;
    }


    /**
     * Builds the same document as addDataFromRows and sends it right away.
     */
    public void addData(RowObject row, boolean deepindex) {
        SolrInputDocument doc = new SolrInputDocument();
        String content = row.getContent();
        doc.addField("app_id", row.getAppId());
        doc.addField("type", row.getType());
        doc.addField("content", row.getContent());
        doc.addField("linked_id", row.getLinkedId());
        doc.addField("url", row.getUrl());
        doc.addField("hash", row.getHash());
        doc.addField("id", row.getId());
        doc.addField("status", row.getStatus());
        doc.addField("version", row.getVersion());
        doc.addField("timestamp", row.getTimestamp().replace(" ", "T").replace(".0", "Z"));
        doc.addField("last_time_updated", row.getLastTimeUpdated().replace(" ", "T").replace(".0", "Z"));
        doc.addField("public_search", row.isPublicSearch());
        doc.addField("unit_code", row.getUnitCode());
        doc.addField("doc_signature", row.getUrl() + "_" + Hash.md5(row.getContent()));
        String type = row.getType();
        if (deepindex) {
            JsonKeyIndexer jki = new JsonKeyIndexer(200);
            Map<String, List<String>> jim = jki.getMapKeys(content);
            List<String> pFields = new ArrayList();
            Map<String, Object> rowmap = new HashMap();
            for (Map.Entry<String, List<String>> entry : jim.entrySet()) {
                for (String s : entry.getValue()) {
                    List<Object> addentry = addEntry(rowmap, "p." + type + "." + entry.getKey().toLowerCase(), s);
                    doc.addField("p." + type + "." + entry.getKey().toLowerCase(), addentry);
                }
                pFields.add(entry.getKey().toLowerCase());
            }
        }

        // Only the two checked Solr exceptions are caught; a runtime exception from add
        // propagates.
        try {
            solrCloudServer.add(doc);
        }
        catch (SolrServerException e) {
            logger.error(e.toString());
        }
        catch (IOException e) {
            logger.error(e.toString());
        }
    }


    /**
     * Building happens outside the try, so an exception while converting any row (for example a
     * null timestamp) propagates before anything is sent; otherwise all documents go in one add
     * call.
     */
    public void addData(List<RowObject> rows, boolean deepindex) {
        Collection<SolrInputDocument> docs = new ArrayList();
        for (RowObject row : rows) {
            docs.add(addDataFromRows(row, deepindex));
        }
        try {
            solrCloudServer.add(docs);
        }
        catch (SolrServerException e) {
            logger.error(e.toString());
        }
        catch (IOException e) {
            logger.error(e.toString());
        }
    }

    /**
     * Appends to the list already stored under key and returns it, or else returns a new list
     * holding only entry; the map itself is never changed here.
     */
    private List<Object> addEntry(Map<String, Object> row, String key, Object entry) {
        List<Object> addentry = new ArrayList();
        if (row.containsKey(key)) {
            List<Object> appenentry = (List)row.get(key);
            appenentry.add(entry);
            return appenentry;
        }
        addentry.add(entry);
        return addentry;
    }

}
