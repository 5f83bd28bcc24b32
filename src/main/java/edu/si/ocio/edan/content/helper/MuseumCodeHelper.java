/*
 * Runs as a standalone program that copies one configuration row between two MySQL databases. It
 * first reads the row with app id "EDAN_CM" and type "config" from the source through the static
 * DAO. It then rewrites the "app_codes" JSON object inside that row. Each existing entry is
 * normalized, a fixed set of keys is removed, and a fixed set of application entries is added or
 * replaced. The result is written as a row with a fixed id through a second DAO bound to the
 * target database. initMysql must run before the source read, because it gives the static DAO its
 * connection and id source.
 */
package edu.si.ocio.edan.content.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.si.ocio.edan.content.objects.AppIdObject;
import edu.si.ocio.edan.core.objects.RowObject;
import edu.si.ocio.edan.dao.Content_MySql_Impl;
import edu.si.ocio.edan.repo.identity.IdFactoryImpl;
import edu.si.ocio.edan.security.ApplicationProfiles;
import edu.si.ocio.edan.util.dao.GetMysqlConfig;

import java.util.Map;

import org.apache.commons.dbcp2.BasicDataSource;

public class MuseumCodeHelper {


    /**
     * Shared source DAO; it has no data source or id factory until initMysql sets them.
     */
    public static Content_MySql_Impl siris11n = new Content_MySql_Impl();


    /**
     * Sets up a pooled source connection; testOnBorrow with "select 1" checks each connection
     * before it is handed out, and new ids from this DAO carry the prefix "test".
     */
    public static void initMysql() throws Exception{
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName("com.mysql.jdbc.Driver");
        dataSource.setUrl("jdbc:mysql://db-source.example:3306/edan_prod?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
        dataSource.setUsername("");
        dataSource.setPassword("");
        dataSource.setValidationQuery("select 1");
        dataSource.setTestOnBorrow(true);
        IdFactoryImpl idFactory =  new IdFactoryImpl("test");
        siris11n.setIdFactory(idFactory);
        siris11n.setDataSource(dataSource);


    }





    public static void main(String[] args) throws Exception{

        initMysql();


        // Target DAO, built the same way as the source but with id prefix "dbe"; its app codes
        // come from ApplicationProfiles, which is loaded through a separate config DAO and must
        // have setContentDao called before init.
        Content_MySql_Impl dateRepoMysql = new Content_MySql_Impl();
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName("com.mysql.jdbc.Driver");
        dataSource.setUrl("jdbc:mysql://db-target.example:3306/edan_prod?rewriteBatchedStatements=true&useUnicode=yes&characterEncoding=UTF-8&failOverReadOnly=false&secondsBeforeRetryMaster=5&zeroDateTimeBehavior=convertToNull");
        dataSource.setUsername("");
        dataSource.setPassword("");
        dataSource.setValidationQuery("select 1");
        dataSource.setTestOnBorrow(true);
        IdFactoryImpl idFactory =  new IdFactoryImpl("dbe");
        dateRepoMysql.setIdFactory(idFactory);
        dateRepoMysql.setDataSource(dataSource);
        ApplicationProfiles apps = new ApplicationProfiles();
        apps.setContentDao(new GetMysqlConfig("db-target.example", "", "").getDateRepoMysql());
        apps.init();
        dateRepoMysql.setAppCodes(apps);

        RowObject row = new RowObject();

        row.setAppId("EDAN_CM");

        row.setType("config");

        // The lookup uses only the app id and type set above, and the returned row replaces the
        // local one; getAsJsonObject throws if its content is not a JSON object.
        row = siris11n.getContentRow(row);

        JsonObject jsonContent = new JsonParser().parse(row.getContent()).getAsJsonObject();



        Gson gson = new Gson();
        JsonObject appCodes = jsonContent.getAsJsonObject("app_codes");

        // Each entry is parsed into AppIdObject and serialized back, so only the fields
        // AppIdObject maps survive. Adding under the same key replaces the entry instead of adding
        // a second one.
        for(Map.Entry<String,JsonElement> e:appCodes.entrySet()){


            AppIdObject a = gson.fromJson(e.getValue(), AppIdObject.class);

            JsonObject json = (JsonObject) gson.toJsonTree(a);

            appCodes.add(e.getKey(),json);
            System.out.println(json);
        }

        // This fresh EDAN_CM entry replaces the normalized one: the key is removed below and then
        // added again with this object.
        AppIdObject a = new AppIdObject();
        a.setApplicationId("EDAN_CM");
        a.setName("EDAN");
        a.setStatus(0);
        a.setPublicSearch(false);
        JsonObject json = (JsonObject) gson.toJsonTree(a);

        // JsonObject.remove returns null for an absent key, so listing a key that is not present
        // has no effect.
        appCodes.remove("EDAN_CM");
        appCodes.remove("NPGOGMT_TEST");
        appCodes.remove("NPGOGMT_TEST2");
        appCodes.remove("OGMT_TEST");
        appCodes.remove("TESTER");
        appCodes.remove("AAA_TEST");
        appCodes.remove("NMNH_TEST");
        appCodes.remove("SIAOGMT_TEST");
        appCodes.remove("PERSONAL_CI");
        appCodes.remove("MISS_NMAAHC");
        appCodes.remove("NMAAHCOGMT_TEST");

        appCodes.add("EDAN_CM",json);

        // appCodes is the same instance that jsonContent holds, so this re-attaches it, and the
        // entries added to appCodes afterwards still reach the saved content.
        jsonContent.remove("app_codes");
        jsonContent.add("app_codes", appCodes);

        // Each block below builds a new entry with status 0 and its own publicSearch flag; adding
        // under a key already present overwrites it. For example, MISS_NMAAHC was removed above
        // and comes back here with publicSearch false.
        a = new AppIdObject();
        a.setApplicationId("NAAOGMT");
        a.setName("NAA");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("NAAOGMT",json);

        a = new AppIdObject();
        a.setApplicationId("MISS_NMAAHC");
        a.setName("NMAAHC");
        a.setStatus(0);
        a.setPublicSearch(false);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("MISS_NMAAHC",json);

        a = new AppIdObject();
        a.setApplicationId("NPGOGMT");
        a.setName("NPG");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("NPGOGMT",json);

        a = new AppIdObject();
        a.setApplicationId("QUOTIENTPROD");
        a.setName("QUOTIENT");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("QUOTIENTPROD",json);

        a = new AppIdObject();
        a.setApplicationId("QUOTIENTTEST");
        a.setName("QUOTIENT");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("QUOTIENTTEST",json);

        a = new AppIdObject();
        a.setApplicationId("QUOTIENT");
        a.setName("QUOTIENT");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("QUOTIENT",json);

        a = new AppIdObject();
        a.setApplicationId("NMAAHCPROD");
        a.setName("NMAAHC");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("NMAAHCPROD",json);

        a = new AppIdObject();
        a.setApplicationId("AAA");
        a.setName("AAA");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("AAA",json);

        a = new AppIdObject();
        a.setApplicationId("SIEDU");
        a.setName("SIEDU");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("SIEDU",json);

        a = new AppIdObject();
        a.setApplicationId("SIMUSIC");
        a.setName("SIMUSIC");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("SIMUSIC",json);


        a = new AppIdObject();
        a.setApplicationId("EDAN2_BASE");
        a.setName("EDAN2_BASE");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("EDAN2_BASE",json);


        a = new AppIdObject();
        a.setApplicationId("SIRIS");
        a.setName("SIRIS");
        a.setStatus(0);
        a.setPublicSearch(true);
        json = (JsonObject) gson.toJsonTree(a);

        appCodes.add("SIRIS",json);

        System.out.println(jsonContent);

        // The loaded row is reused, and its content, url, title, id and status are overwritten
        // before the write; the fixed id decides which target record editContentRow changes.
        row.setContent(jsonContent.toString());
        row.setUrl("config_core");
        row.setTitle("The core configuration");
        row.setId("dbe-1454345295836-1454345298923-0");
        row.setStatus(1);
        dateRepoMysql.editContentRow(row);



    }

}
