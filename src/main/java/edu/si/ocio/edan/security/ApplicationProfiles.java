/*
 * Keeps an in-memory map from application id to ApplicationProfile and answers lookups of a
 * profile's name, the profile itself and its secret key, with fallbacks for unknown ids. The map
 * is filled at startup from two sources: JSON content rows of type "application_profile" read
 * through contentDao, and a classpath properties file that maps ids to secret keys. Both loaders
 * write into the same appmap, so a later put for the same id replaces the earlier profile. Either
 * loader logs any exception and keeps what it loaded before the failure.
 */
package edu.si.ocio.edan.security;

import com.google.gson.Gson;

import edu.si.ocio.edan.content.objects.ApplicationProfile;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.core.objects.RowObjectList;
import edu.si.ocio.edan.dao.ContentRepoInterface;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;

public class ApplicationProfiles {
	public static Logger logger = Logger.getLogger(ApplicationProfiles.class);



	/**
	 * Keyed by each profile's applicationId; every lookup method below reads only this map.
	 */
	public Map<String,ApplicationProfile> appmap = new HashMap<String,ApplicationProfile>();


	public ContentRepoInterface contentDao;


	public Map<String, ApplicationProfile> getAppmap() {
		return appmap;
	}
	public void setAppmap(Map<String, ApplicationProfile> appmap) {
		this.appmap = appmap;
	}
	public ContentRepoInterface getContentDao() {
		return contentDao;
	}
	public void setContentDao(ContentRepoInterface contentDao) {
		this.contentDao = contentDao;
	}

	@PostConstruct
	public void init(){
		logger.info("Registering Application Profiles: ");
		try {
			Gson gson = new Gson();
			RowObject conf = new RowObject();
			conf.setAppId("EDAN_CM");
			conf.setType("application_profile");
			// contentDao must be injected before init runs; if it is null, the
			// NullPointerException is caught below and nothing is loaded from the repository.
			RowObjectList rows =  contentDao.getContentRows(conf);
			for (RowObject r:rows.getRows()){
				ApplicationProfile profile = gson.fromJson(r.getContent(), ApplicationProfile.class);
				// Each row is parsed as JSON; a repeated id overwrites the earlier profile.
				appmap.put(profile.getApplicationId(), profile);
				logger.debug("Registering App Codes: " + profile.getApplicationId() + ", Value : " + r.getContent());
			}
		} catch (Exception ex){
			logger.error(ex.toString());
		}
	}
	@PostConstruct
	public void initFromProperties(){
		logger.info("Registering Application Profiles from properties");
		try {
			Properties properties = new Properties();
	        // getResourceAsStream returns null when the file is absent, and Properties.load then
	        // throws, which the outer catch logs.
	        try (InputStream fis = getClass().getClassLoader().getResourceAsStream("applicationProfiles.properties")) {
	            properties.load(fis);
	        }
	     
			for (String key:properties.stringPropertyNames()){
				ApplicationProfile profile =  new ApplicationProfile();
				profile.setApplicationId(key);
				// Profiles from this file carry only the id and secret key; name and status stay
				// unset, so flipAppCode returns whatever getName gives for such a profile.
				profile.setSecretKey(properties.getProperty(key));
				appmap.put(profile.getApplicationId(), profile);
				logger.debug("Registering App Codes: " + profile.getApplicationId());
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	/**
	 * Returns the stored profile's name, or "SI" for an id not in the map.
	 */
	public String flipAppCode(String appId){

		if (appmap.containsKey(appId)){
			return appmap.get(appId).getName();
		}
		else
			return "SI";

	}
	
	public ApplicationProfile getAppObject(String appId){

		if (appmap.containsKey(appId)){
			return appmap.get(appId);
		}
		// Unknown ids get a fresh profile with status 1 and name "SI", which is returned but not
		// added to the map.
		ApplicationProfile a = new ApplicationProfile();
		a.setApplicationId(appId);
		a.setStatus(1);
		a.setName("SI");
		return a;
	}

	public String getPassCode(String appId){

		// An empty string marks an unknown id; EdanAuthNonceFilter treats "" as a failed lookup
		// and does not authorize the request.
		String code ="";
		if (appmap.containsKey(appId))	{
			return appmap.get(appId).getSecretKey();
		}
		return code;
	}
}
