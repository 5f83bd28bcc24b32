/*
 * Builds a MySQL-backed content DAO on a pooled data source that validates each connection with
 * "select 1" before lending it. It then loads application profiles through a separate config DAO
 * and attaches them to the content DAO as app codes. The three constructors differ only in where
 * the host, database, credentials and id prefix come from. All setup, including loading the
 * profiles, runs inside the constructor, so a database failure throws before any DAO is handed
 * out; neither data source is closed here.
 */
package edu.si.ocio.edan.util.dao;

import edu.si.ocio.edan.dao.Content_MySql_Impl;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;
import edu.si.ocio.edan.security.ApplicationProfiles;

import org.apache.commons.dbcp2.BasicDataSource;

public class GetMysql {

	
	
	public Content_MySql_Impl getDateRepoMysql() {
		return dateRepoMysql;
	}
	public void setDateRepoMysql(Content_MySql_Impl dateRepoMysql) {
		this.dateRepoMysql = dateRepoMysql;
	}
	/**
	 * Every constructor replaces this instance with a freshly configured one.
	 */
	Content_MySql_Impl dateRepoMysql = new Content_MySql_Impl();
	
	/**
	 * Host, database name, credentials and id prefix come from the config, with the port fixed at
	 * 3306.
	 */
	public GetMysql(GlobalEdanConfig ec)throws Exception{
		dateRepoMysql=new Content_MySql_Impl();
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://" + ec.getDatabaseurl() + ":3306/" + ec.getDbname() + "?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSource.setUsername(ec.getDbuser());
		dataSource.setPassword(ec.getDbpassword());
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		IdFactoryImpl idFactory = new IdFactoryImpl(ec.getPrefixkey());
		dateRepoMysql.setIdFactory(idFactory);
		dateRepoMysql.setDataSource(dataSource);
		// The profiles are read through GetMysqlConfig's three-argument form, which always targets
		// edan_prod on port 3306 regardless of ec.getDbname().
		GetMysqlConfig sql_config = new GetMysqlConfig(ec.getDatabaseurl(), ec.getDbuser(), ec.getDbpassword());
		ApplicationProfiles apps = new ApplicationProfiles();
		apps.setContentDao(sql_config.getDateRepoMysql());
		apps.init();
		// The content DAO receives the profiles already loaded, so init's database read happens
		// here rather than on first use.
		dateRepoMysql.setAppCodes(apps);		
	}
	/**
	 * The database is fixed to edan_prod and the port to 3306 for both the content DAO and the
	 * profiles.
	 */
	public GetMysql(String url, String user, String pass, String idprefix )throws Exception{
		dateRepoMysql=new Content_MySql_Impl();
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://" + url + ":3306/edan_prod?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSource.setUsername(user);
		dataSource.setPassword(pass);
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		IdFactoryImpl idFactory = new IdFactoryImpl(idprefix);
		dateRepoMysql.setIdFactory(idFactory);
		dateRepoMysql.setDataSource(dataSource);
		GetMysqlConfig sql_config = new GetMysqlConfig(url, user, pass);
		ApplicationProfiles apps = new ApplicationProfiles();
		apps.setContentDao(sql_config.getDateRepoMysql());
		apps.init();
		dateRepoMysql.setAppCodes(apps);		
	}
	/**
	 * Here url is used with no port appended, so a non-default port must be written into url as
	 * host:port; both DAOs use db.
	 */
	public GetMysql(String url, String user, String pass, String idprefix, String db)throws Exception{
		dateRepoMysql=new Content_MySql_Impl();
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://" + url + "/" + db + "?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSource.setUsername(user);
		dataSource.setPassword(pass);
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		IdFactoryImpl idFactory = new IdFactoryImpl(idprefix);
		dateRepoMysql.setIdFactory(idFactory);
		dateRepoMysql.setDataSource(dataSource);
		GetMysqlConfig sql_config = new GetMysqlConfig(url, user, pass, db);
		ApplicationProfiles apps = new ApplicationProfiles();
		apps.setContentDao(sql_config.getDateRepoMysql());
		apps.init();
		dateRepoMysql.setAppCodes(apps);		
	}
	
	
	
}
