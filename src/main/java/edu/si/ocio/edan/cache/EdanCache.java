/*
 * Keeps content rows in the JCS cache region "contentCache", which init looks up once after
 * construction. Each row is stored under two keys, its id and a composite "appId:type:url" key, so
 * it can be found by either. The cache field stays null until init succeeds, so every put and
 * lookup needs init to have run first. destroy releases and shuts down the process-wide composite
 * cache manager, not only this region.
 */
package edu.si.ocio.edan.cache;

import edu.si.ocio.edan.core.objects.RowObject;

import javax.annotation.PostConstruct;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.apache.jcs.engine.control.CompositeCacheManager;
import org.apache.log4j.Logger;

public class EdanCache {
	
	protected static Logger logger = Logger.getLogger( EdanCache.class );

	private String cacheName;

	
	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	
	private JCS cache = null;
	
	public void setCache(JCS cache) {
		this.cache = cache;
	}
	
	public JCS getCache() {
		return cache;
	}
	
	public void destroy(){
		
		
	    CompositeCacheManager compositeCacheManager = CompositeCacheManager.getInstance();
	    compositeCacheManager.release();
	    compositeCacheManager.shutDown();
		
	    logger.info("shutting down cache");
	}
	
	@PostConstruct
	public void init() {

		try {
			logger.info("INIT CACHE");
			// If the lookup throws, the error is logged and cache stays null.
			setCache(JCS.getInstance("contentCache"));
			
		} catch (CacheException e) {
			logger.error("Problem initializing cache for region name [" + "contentCache" + "].", e);
		}
		
	}
	
    /**
     * Both puts use the same row object; if the id put throws, the url put is skipped and the
     * exception is only printed, not passed on.
     */
    public void addRow(RowObject row) {
        try {
            String urlkey = row.getAppId() + ":" + row.getType() + ":" + row.getUrl();
            cache.put(row.getId(), row);
            cache.put(urlkey, row);
        } catch (CacheException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same key as addRow, e.g. appId "A", type "page", url "home" gives "A:page:home".
     * On a miss the argument itself is returned unchanged, so callers cannot tell a hit from a
     * miss by nullness.
     */
    public RowObject getRowByUrl(RowObject row) {

        String urlkey = row.getAppId() + ":" + row.getType() + ":" + row.getUrl();
        logger.info("Attempting FROM CACHE----"+urlkey);
        if (cache.get(urlkey)!=null) {
            logger.info("FOUND IN CACHE--return..");
            return (RowObject)cache.get(urlkey);
        } else {

            return row;

        }


    }

    /**
     * Unlike getRowByUrl, a miss returns a new empty RowObject rather than the argument.
     */
    public RowObject getRowById(RowObject row) {
        String id = row.getId();

        if (cache.get(id)!=null) {
            logger.info("FOUND IN CACHE--return..");
            return (RowObject)cache.get(id);
        } else {

            return new RowObject();

        }
    }
	

}
