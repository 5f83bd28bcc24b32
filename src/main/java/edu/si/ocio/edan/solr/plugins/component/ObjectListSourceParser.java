package edu.si.ocio.edan.solr.plugins.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.solr.search.FunctionQParser;
import org.apache.solr.search.SolrCache;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.search.SyntaxError;
import org.apache.solr.search.ValueSourceParser;

public class ObjectListSourceParser extends ValueSourceParser 
{
	public ObjectListSourceParser() 
	{}

	@SuppressWarnings("unchecked")
	@Override
	public ValueSource parse(FunctionQParser fqp) throws SyntaxError
	{
		try
		{
			String field = fqp.parseId();
			String url = fqp.getParam("listUrl");  //supply the url of the json list of items in this term.

			Map<String, Integer> sortMap =  new HashMap<String, Integer>(); 
			SolrIndexSearcher searcher = fqp.getReq().getSearcher();
			// Rank maps are cached per listUrl in the "listsortcache" searcher cache.
			SolrCache cache = searcher.getCache("listsortcache");
			if(cache.get(url)==null) //initialize the sort order map
			{
				//get the list of items for this url
				Query query = new TermQuery(new Term("url", url));
				// Only the first document whose url term equals listUrl is used.
				TopDocs td = searcher.search(query, 1);

				for (ScoreDoc scoreDoc : td.scoreDocs) 
				{
					Document doc = searcher.doc(scoreDoc.doc);
					String content=doc.get("content");
					JsonParser p = new JsonParser();
					// Content must be {"items":[…]}. Position becomes rank, e.g. ["x","y"] gives
					// x=0, y=1; a repeated item keeps its last position.
					JsonArray array=p.parse(content).getAsJsonObject().get("items").getAsJsonArray();
					for(int i=0;i<array.size();i++)
						sortMap.put(array.get(i).getAsString(), i);
				}
				cache.put(url,sortMap);
			}
			else
			{
				// The cached map is copied into sortMap before use.
				sortMap.putAll((Map<String,Integer>) cache.get(url));
			}
			return new ObjectListValueSource(field, sortMap); 
		}
		catch(Exception e)
		{
			// A missing listUrl or cache, or list content that is not {"items":[...]}, fails the
			// query with the cause.
			throw new SyntaxError("list(): " + e, e);
		}
	}

}
