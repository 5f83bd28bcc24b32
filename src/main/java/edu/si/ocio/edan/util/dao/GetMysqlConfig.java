/*
 * Builds a config DAO (Config_MySql_Impl) on a pooled MySQL data source that validates connections
 * with "select 1" on borrow. One constructor fixes the database to edan_prod on port 3306. The
 * other two take a database name and use url as host[:port], and of these only the five-argument
 * form sets an id factory. The getter returns the DAO typed as Content_MySql_Impl, which compiles
 * because Config_MySql_Impl is a subclass of it, so callers needing config-specific methods must
 * cast.
 */
package edu.si.ocio.edan.util.dao;

import edu.si.ocio.edan.dao.Config_MySql_Impl;
import edu.si.ocio.edan.dao.Content_MySql_Impl;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;

import org.apache.commons.dbcp2.BasicDataSource;

public class GetMysqlConfig {

	
	
	/**
	 * GetMysql passes the returned DAO straight to ApplicationProfiles.setContentDao.
	 */
	public Content_MySql_Impl getDateRepoMysql() {
		return dateRepoMysql;
	}
	public void setDateRepoMysql(Config_MySql_Impl dateRepoMysql) {
		this.dateRepoMysql = dateRepoMysql;
	}
	Config_MySql_Impl dateRepoMysql = new Config_MySql_Impl();
	
	/**
	 * GetMysql's first two constructors use this form, so their profiles always come from
	 * edan_prod on port 3306 of the given host.
	 */
	public GetMysqlConfig(String url, String user, String pass )throws Exception{
		dateRepoMysql = new Config_MySql_Impl();
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://" + url + ":3306/edan_prod?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSource.setUsername(user);
		dataSource.setPassword(pass);
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		dateRepoMysql.setDataSource(dataSource);
		
	}
	/**
	 * This is the only constructor that builds an id factory from idprefix.
	 */
	public GetMysqlConfig(String url, String user, String pass, String idprefix, String db)throws Exception{
		
		dateRepoMysql = new Config_MySql_Impl();
		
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
		dateRepoMysql.setDataSource(dataSource);	}
	/**
	 * GetMysql's five-argument constructor uses this form; like the three-argument one, it sets no
	 * id factory.
	 */
	public GetMysqlConfig(String url, String user, String pass, String db)throws Exception{
		dateRepoMysql = new Config_MySql_Impl();
		
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://" + url + "/" + db + "?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSource.setUsername(user);
		dataSource.setPassword(pass);
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		dateRepoMysql.setDataSource(dataSource);
	}
	
	
	
}
