/*
 * Builds a bulk content DAO (Content_MySql_Bulk_Impl) on a pooled MySQL data source that tests
 * each connection with "select 1" on borrow. The DAO gets an id factory from the given prefix and
 * no application profiles. The two constructors differ only in whether the database name is fixed
 * or passed in.
 */
package edu.si.ocio.edan.util.dao;

import edu.si.ocio.edan.dao.Content_MySql_Bulk_Impl;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;

import org.apache.commons.dbcp2.BasicDataSource;

public class GetMysqlBulk {

	
	
	public Content_MySql_Bulk_Impl getDateRepoMysql() {
		return dateRepoMysql;
	}
	public void setDateRepoMysql(Content_MySql_Bulk_Impl dateRepoMysql) {
		this.dateRepoMysql = dateRepoMysql;
	}
	Content_MySql_Bulk_Impl dateRepoMysql = new Content_MySql_Bulk_Impl();
	
	/**
	 * The URL appends "/edan_prod" directly to url with no port added, unlike GetMysql's
	 * four-argument form, which adds :3306; include the port in url if needed.
	 */
	public GetMysqlBulk(String url, String user, String pass, String idprefix )throws Exception{
		dateRepoMysql=new Content_MySql_Bulk_Impl();
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://" + url + "/edan_prod?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
		dataSource.setUsername(user);
		dataSource.setPassword(pass);
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		IdFactoryImpl idFactory = new IdFactoryImpl(idprefix);
		dateRepoMysql.setIdFactory(idFactory);
		// The DAO keeps the pool for its whole life; nothing here closes it.
		dateRepoMysql.setDataSource(dataSource);
		
	}
	/**
	 * Same as the four-argument form, except that db selects the database.
	 */
	public GetMysqlBulk(String url, String user, String pass, String idprefix, String db)throws Exception{
		dateRepoMysql=new Content_MySql_Bulk_Impl();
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
		
	}
	
	
	
}
