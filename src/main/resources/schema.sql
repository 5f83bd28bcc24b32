-- Tables of the MySQL content repository (edan_prod, edan_staging). Loaded by stubs/setup.sh.
CREATE TABLE IF NOT EXISTS CONTENT_OBJECTS (
  id varchar(64) NOT NULL,
  app_id varchar(50) NOT NULL DEFAULT '',
  type varchar(45) NOT NULL DEFAULT '',
  content longtext NOT NULL,
  linked_id varchar(64) NOT NULL DEFAULT '',
  url varchar(255) NOT NULL,
  hash varchar(255) DEFAULT NULL,
  status int NOT NULL DEFAULT 0,
  doc_signature varchar(255) DEFAULT NULL,
  unit_code varchar(45) DEFAULT NULL,
  public_search tinyint(1) NOT NULL DEFAULT 1,
  version varchar(255) DEFAULT NULL,
  title varchar(425) DEFAULT '',
  loader_id varchar(36) DEFAULT NULL,
  timestamp timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  last_time_updated timestamp NULL DEFAULT NULL,
  PRIMARY KEY (id), UNIQUE KEY (url), UNIQUE KEY (hash), KEY (linked_id), KEY (app_id, type)
);
CREATE TABLE IF NOT EXISTS CONTENT_CONFIG LIKE CONTENT_OBJECTS;
CREATE TABLE IF NOT EXISTS CONTENT_EVENTS LIKE CONTENT_OBJECTS;
CREATE TABLE IF NOT EXISTS CONTENT_OBJECTS_TEMP LIKE CONTENT_OBJECTS;
ALTER TABLE CONTENT_OBJECTS_TEMP ADD COLUMN IF NOT EXISTS match_id varchar(255) DEFAULT NULL;

-- The layout of CONTENT_REPO_TEMP in Content_MySql_Bulk_Impl.
CREATE TABLE IF NOT EXISTS CONTENT_REPO (`_mysql_id` int(11) unsigned NOT NULL AUTO_INCREMENT,`app_id` varchar(50) COLLATE utf8_bin NOT NULL DEFAULT 'edan',`type` varchar(45) COLLATE utf8_bin NOT NULL DEFAULT 'edan',`content` longtext COLLATE utf8_bin NOT NULL,`linked_id` varchar(36) COLLATE utf8_bin NOT NULL,`url` varchar(255) COLLATE utf8_bin NOT NULL,`hash` varchar(255) COLLATE utf8_bin NOT NULL DEFAULT '',`id` varchar(36) COLLATE utf8_bin NOT NULL, `timestamp` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,`status` int(10) NOT NULL DEFAULT '0',`doc_signature` varchar(255) COLLATE utf8_bin DEFAULT NULL,`version` varchar(255) COLLATE utf8_bin DEFAULT NULL,`unit_code` varchar(45) COLLATE utf8_bin DEFAULT 'edan', `public_search` tinyint(1) DEFAULT '1', `title` varchar(425) COLLATE utf8_bin DEFAULT '',`last_time_updated` timestamp NULL DEFAULT NULL,`loader_id` varchar(36) COLLATE utf8_bin DEFAULT NULL,`extension` longtext COLLATE utf8_bin NOT NULL, PRIMARY KEY (`_mysql_id`), UNIQUE KEY `hash_UNIQUE` (`hash`),UNIQUE KEY `url_UNIQUE` (`url`), UNIQUE KEY `uuid_UNIQUE` (`id`),KEY `deltas` (`last_time_updated`),KEY `doc_signature` (`doc_signature`),KEY `type` (`type`,`url`), KEY `loader_id` (`loader_id`)) ENGINE=InnoDB DEFAULT CHARSET=utf8 COLLATE=utf8_bin;

CREATE TABLE IF NOT EXISTS CONTENT_PROPERTIES (
  linked_id varchar(64) NOT NULL,
  k varchar(255) NOT NULL,
  v varchar(255) NOT NULL,
  UNIQUE KEY (linked_id, k, v), KEY (k, v)
);
CREATE TABLE IF NOT EXISTS CONTENT_DRAFTS (
  id varchar(64) NOT NULL PRIMARY KEY,
  content longtext NOT NULL
);
CREATE TABLE IF NOT EXISTS CONTENT_VERSIONS (
  id varchar(64) NOT NULL PRIMARY KEY,
  linked_id varchar(64) NOT NULL,
  content longtext NOT NULL,
  timestamp timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY (linked_id)
);

-- Transcription projects (TransDatabaseDao_Mysql).
CREATE TABLE IF NOT EXISTS T_Projects (
  project_id int NOT NULL PRIMARY KEY,
  project_name varchar(255) DEFAULT NULL,
  project_owner varchar(255) DEFAULT NULL,
  project_metadata longtext,
  project_display int NOT NULL DEFAULT 0,
  project_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS T_Assets (
  asset_name varchar(255) NOT NULL,
  project_id int NOT NULL,
  asset_status int NOT NULL DEFAULT 0,
  asset_image varchar(255) DEFAULT NULL,
  asset_metadata longtext,
  asset_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS T_Transcripts (
  asset_name varchar(255) NOT NULL,
  project_id int NOT NULL,
  transcript_data longtext
);

-- Lists migrated by MigrateOgmt.getLists.
CREATE TABLE IF NOT EXISTS lists (
  listID varchar(64) NOT NULL PRIMARY KEY,
  name varchar(255) DEFAULT NULL,
  applicationID varchar(64) DEFAULT NULL
);
CREATE TABLE IF NOT EXISTS listItems (
  listID varchar(64) NOT NULL,
  recordID varchar(255) NOT NULL,
  itemOrder int NOT NULL DEFAULT 0
);
