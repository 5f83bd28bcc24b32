package edu.si.ocio.edan.solr.plugins.component;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.ReaderUtil;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.docvalues.IntDocValues;
import org.apache.solr.index.SlowCompositeReaderWrapper;

public class ObjectListValueSource extends ValueSource 
{
	protected final String field;
	protected final Map<String, Integer> sortedMap ;
	/**
	 * Rank for documents whose url is not in the list. It sorts after every listed item when the
	 * list has at most 5001 entries.
	 */
	protected final Integer maxsort = 5001;

	public ObjectListValueSource(String field, Map<String, Integer> sortedMap ) 
	{
		this.field=field;
		this.sortedMap = sortedMap;
	}

	@Override
	public String description() 
	{
		// A sort by this source is cached under its description, so it names the list as well.
		return "list(" + field + ',' + sortedMap.hashCode() + ')';
	}

	@Override
	public FunctionValues getValues(Map context, LeafReaderContext readerContext) throws IOException 
	{
		// r wraps the whole top-level reader, so segment doc ids are shifted by docBase. For
		// example, doc 7 in a segment starting at 1000 is read as 1007.
		int off = readerContext.docBase;
		IndexReader topReader = ReaderUtil.getTopLevelContext(readerContext).reader();
		final LeafReader r = SlowCompositeReaderWrapper.wrap(topReader);
		return new IntDocValues(this) 
		{
			protected String toTerm(String readableValue) {
				return readableValue;
			}
			@Override
			public int intVal(int doc) 
			{
				try 
				{
					Document d=r.document(doc+off);
					// Rank is looked up by the stored url field, not by the field name this source
					// was built with. A document without a url ranks last.
					String val = d.get("url");  
					if(sortedMap.containsKey(val))
							return sortedMap.get(val);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				return maxsort;
			}
		};
	}

	@Override
	public boolean equals(Object o) 
	{
		// Equality and hash depend on field and on the rank map, so sorts by different lists
		// differ.
		return o != null && o.getClass() == ObjectListValueSource.class
				&& this.field.equals(((ObjectListValueSource) o).field)
				&& this.sortedMap.equals(((ObjectListValueSource) o).sortedMap);
	}

	private static final int hcode = ObjectListValueSource.class.hashCode();

	@Override
	public int hashCode()  {
		return hcode + field.hashCode() + sortedMap.hashCode();
	}

}
