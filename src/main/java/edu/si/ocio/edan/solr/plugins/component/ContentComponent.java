/*
 * Adds content from the core resolved by the name "search" to each document of the current results
 * when content=true. For each result document without a content field, process turns its item
 * value into a one-row query, runs it on that core's default handler and copies the hit's content,
 * type, id and url into the result document. The other core and its searcher are held across the
 * loop and released together in finally.
 */
package edu.si.ocio.edan.solr.plugins.component;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.handler.component.ResponseBuilder;
import org.apache.solr.handler.component.SearchComponent;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.request.SolrRequestHandler;
import org.apache.solr.response.BasicResultContext;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.search.DocIterator;
import org.apache.solr.search.DocList;
import org.apache.solr.search.DocSet;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.search.join.ScoreJoinQParserPlugin;
import org.apache.solr.util.RefCounted;

public class ContentComponent extends SearchComponent 
{
	
	/**
	 * Item values matching this, e.g. "ab1-1234567890123-1234567890123-5", are looked up by id
	 * instead of by url.
	 */
	static Pattern idpattern = Pattern.compile("^[a-z,0-9]{3,4}-[0-9]{13}-[0-9]{13}-[0-9]{1}$");
	private static Logger logger = Logger.getLogger(ContentComponent.class);

	public ContentComponent() 
	{}

	@Override
	public void prepare(ResponseBuilder rb) throws IOException 
	{}

	@Override
	public void process(ResponseBuilder rb) throws IOException 
	{

		SolrParams params = rb.req.getParams();
		if(!params.getBool("content", false)) return;

		CoreContainer container = rb.req.getSearcher().getCore().getCoreContainer();
		String coreName= ScoreJoinQParserPlugin.getCoreName("search", container);
		// getCore takes a reference on the core, which searchCore.close() in the finally block
		// gives back.
		SolrCore searchCore = container.getCore(coreName);
		RefCounted<SolrIndexSearcher> refCounted =searchCore.getSearcher(false, true, null);
		try
		{
			DirectoryReader indexReader = refCounted.get().getIndexReader();
			Map<String,String> args = new HashMap<String,String>();
			DocSet docs = rb.getResults().docList;
			DocIterator doci = docs.iterator(); 
			while(doci.hasNext())
			{
				int id = doci.nextDoc(); 
				Document doc = rb.req.getSearcher().doc(id);
				String itemId =doc.getField("item").stringValue();

				if(doc.getField("content")==null)
				{

					Matcher m = idpattern.matcher(itemId);
					// Colons are escaped so the value stays one term: item "a:b" gives url:a\:b.
					// The checks below replace this default, and an item already starting with
					// "id:" is sent as written.
					String query = "url:"+itemId.replace(":", "\\:");  //not query . search with only id , if id is given.
					if(m.matches())
						query = "id:"+itemId;
					if(itemId.startsWith("id:"))
						query = itemId;
					// Start 0 and one row, so at most one hit is fetched for each item.
					LocalSolrQueryRequest otherReq = new LocalSolrQueryRequest(searchCore,query, "",0, 1,args);
					try 
					{
						SolrRequestHandler handler = searchCore.getRequestHandler("");
						SolrQueryResponse response = new SolrQueryResponse();
						searchCore.execute( handler, otherReq, response );
						BasicResultContext context = (BasicResultContext) response.getValues().get("response");  //get the response context
						if(context !=null)
						{
							DocList docsSub = context.getDocList();
							DocIterator iter = docsSub.iterator();  	
							while(iter.hasNext()) //only one will be returned anyway
							{
								// Hit numbers belong to the other core, so the stored document is
								// read through that core's reader, not the request searcher.
								Document subdoc = indexReader.document(iter.next());
								doc.add(new StringField("content", subdoc.getField("content").stringValue(), Field.Store.NO));
								doc.add(new StringField("contentType", subdoc.getField("type").stringValue(), Field.Store.NO));
								doc.add(new StringField("contentId", subdoc.getField("id").stringValue(), Field.Store.NO));
								doc.add(new StringField("contentUrl", subdoc.getField("url").stringValue(), Field.Store.NO));
							}
						}
						else //avoids duplicates .  no data for this item in content index
						{
							// With no result context, "{}" is stored as content for the document.
							doc.add(new StringField("content", "{}", Field.Store.NO));
						}
					}
					finally 
					{
						// Kept in finally so each per-item request is closed even when execution
						// throws.
						otherReq.close();
					}
				}
			}
		}
		catch (IOException e)
		{
			// An IOException ends processing without an error; documents already handled keep the
			// fields added to them.
			return;
		}
		finally 
		{	searchCore.close();
		if (refCounted != null)
			refCounted.decref();
		}
	}

	@Override
	public String getDescription() 
	{
		return null;
	}

	@Override
	public String getSource() 
	{
		return null;
	}


}
