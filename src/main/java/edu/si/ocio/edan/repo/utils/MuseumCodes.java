/*
 * Loads unit-code and museum-name mappings from the EDAN_CM config row into two static maps, then
 * answers lookups against them with fixed fallbacks. init needs contentDao to be set first.
 * Because the maps are static, all instances and the static flip methods share one table, and a
 * key loaded again keeps its latest value.
 */
package edu.si.ocio.edan.repo.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.ContentRepoInterface;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;

public class MuseumCodes {
	static Map<String, String> repomap = new HashMap<String, String>();
	static Map<String, String> unitmap = new HashMap<String, String>();
	protected static Logger logger = Logger.getLogger(MuseumCodes.class);
	public ContentRepoInterface contentDao;

	public ContentRepoInterface getContentDao() {
		return contentDao;
	}

	public void setContentDao(ContentRepoInterface contentDao) {
		this.contentDao = contentDao;
	}

	@PostConstruct
	public void init() {
		this.logger.info("Registering MUSEUM Codes: ");
		try {
			JsonParser p = new JsonParser();
			RowObject conf = new RowObject();
			conf.setAppId("EDAN_CM");
			conf.setType("config");
			conf.setUrl("config_core");
			// The row is located by app id, type and url. A null row, content that is not a JSON
			// object, or a value that is not a string makes init log the error and throw
			// IllegalStateException, keeping any entries already put.
			conf = contentDao.getContentRow(conf);
			JsonObject jconfig = p.parse(conf.getContent()).getAsJsonObject();
			if (jconfig.has("unit_codes")) {
				JsonObject unit_codes = jconfig.get("unit_codes").getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : unit_codes.entrySet()) {
					unitmap.put(e.getKey(), e.getValue().getAsString());
					this.logger.info("Registering Unit Codes: " + e.getKey() + ", Value : "
							+ e.getValue().getAsString());
				}
			}
			this.logger.info("______________________");
			if (jconfig.has("museums")) {
				JsonObject museums = jconfig.get("museums").getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : museums.entrySet()) {
					repomap.put(e.getKey(), e.getValue().getAsString());
					this.logger.info(
							"Registering Museums: " + e.getKey() + ", Value : " + e.getValue().getAsString());
				}
			}
			this.logger.info("______________________");
		} catch (Exception ex) {
			this.logger.error(ex.toString());
			throw new IllegalStateException("Museum codes were not loaded from the EDAN_CM config row", ex);
		}
	}

	/**
	 * Unknown codes map to SI, and so does every code before init fills the map; for example, with
	 * unit_codes {"X":"Y"}, X gives Y and Z gives SI.
	 */
	public static String flipUnitCode(String unit_code) {
		if (unitmap.containsKey(unit_code)) {
			return unitmap.get(unit_code);
		}
		return "SI";
	}

	/**
	 * Looks the code up in the museums map and falls back to Smithsonian Institution when it is
	 * absent.
	 */
	public static String flipRepoCode(String unit_code) {
		if (repomap.containsKey(unit_code)) {
			return repomap.get(unit_code);
		}
		return "Smithsonian Institution";
	}

}
