/*
 * When linkedContent=true, attaches to each result document a JSON array of up to five documents
 * from the same core that point back to it. A link is a field named "r." plus the id's prefix
 * before its first hyphen, holding the full id, and linkedContentType can narrow hits to one type.
 * Each hit adds its id, type and parsed content, and the array is stored as a linkedContent
 * string, or "[]" when nothing links.
 */
package edu.si.ocio.edan.solr.plugins.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.handler.component.ResponseBuilder;
import org.apache.solr.handler.component.SearchComponent;
import org.apache.solr.search.DocIterator;
import org.apache.solr.search.DocSet;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;

public class LinkedContentComponent extends SearchComponent 
{

	public LinkedContentComponent() 
	{}

	@Override
	public void prepare(ResponseBuilder rb) throws IOException 
	{}

	@Override
	public void process(ResponseBuilder rb) throws IOException 
	{

		SolrParams params = rb.req.getParams();
		if(!params.getBool("linkedContent", false)) return;

		// This searcher reference is reference-counted, and the decref in finally balances it.
		RefCounted<SolrIndexSearcher> refCounted =rb.req.getCore().getSearcher();
		try
		{
			SolrIndexSearcher searcher = refCounted.get();
			DocSet docs = rb.getResults().docList;
			DocIterator doci = docs.iterator();	
			// Any value other than "all" must match the linked documents' type field exactly.
			String filterLC = params.get("linkedContentType", "all");
			while(doci.hasNext())
			{
				int id = doci.nextDoc();	
				Document doc = rb.req.getSearcher().doc(id);

				// Removing first means the document carries only the linkedContent value added
				// below.
				doc.removeField("linkedContent");  //first remove all linked content
				String uid =doc.getField("id").stringValue();
				// E.g. id "abc-123-9" gives field r.abc with value "abc-123-9"; an id with no
				// hyphen uses the whole id after "r.".
				String fld = StringUtils.substringBefore(uid, "-");
				TermQuery termquery = new TermQuery(new Term("r."+fld, uid));
				TopDocs topDocs;

				if(filterLC.equals("all"))
					topDocs = searcher.search(termquery, 5);
				else
				{
					BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();
					booleanQuery.add(termquery, BooleanClause.Occur.MUST);
					booleanQuery.add(new TermQuery(new Term("type", filterLC)), BooleanClause.Occur.MUST);
					topDocs = searcher.search(booleanQuery.build(), 5);
				}		

				// totalHits can exceed five, but only the top five hits are read, so the array has
				// at most five entries.
				if(topDocs.totalHits > 0)  //there are content items connected for this item
				{
					JsonArray linkedConArray = new JsonArray();
					for (ScoreDoc scoreDoc : topDocs.scoreDocs) 
					{   //loop over all content docs. e.g. recipes , blogs etc. for this item.	
						Document subdoc = searcher.doc(scoreDoc.doc);					
						JsonObject subDocJson = new JsonObject();
						try 
						{
							JsonParser p= new JsonParser();
							// Content must parse as a JSON object; a hit with other content, or
							// lacking content, type or id, has its stack trace printed and is left
							// out of the array.
							JsonObject subContent=p.parse(subdoc.getField("content").stringValue()).getAsJsonObject();
							String type= subdoc.getField("type").stringValue();
							String sid= subdoc.getField("id").stringValue();

							subDocJson.addProperty("id", sid);
							subDocJson.addProperty("type", type);
							subDocJson.add("content", subContent);
							linkedConArray.add(subDocJson);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}						
					}
					doc.add(new StringField("linkedContent", linkedConArray.toString(), Field.Store.NO));
				}
				else //avoids duplicates .  
				{
					doc.add(new StringField("linkedContent", "[]", Field.Store.NO));
				}
			}
		}			
		catch (IOException e)
		{
			throw e;
		}
		finally 
		{	
			refCounted.decref();
		}
	}

	@Override
	public String getDescription() 
	{
		return "linked content connector";
	}

	@Override
	public String getSource() 
	{
		return "version 1.0";
	}


}
