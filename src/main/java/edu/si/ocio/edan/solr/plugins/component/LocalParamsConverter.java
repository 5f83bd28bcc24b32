/*
 * Rewrites filter queries from a lookup table. init reads the tab-separated file named by the
 * localParams argument into a map, and prepare replaces each fq that exactly equals a key with its
 * mapped value before the query runs.
 */
package edu.si.ocio.edan.solr.plugins.component;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.handler.component.ResponseBuilder;
import org.apache.solr.handler.component.SearchComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalParamsConverter extends SearchComponent
{
	/**
	 * Stays empty when no file is configured or the file cannot be read, and then prepare passes
	 * every fq through unchanged.
	 */
	private HashMap<String, String> localParams = new HashMap<String, String>();

	protected NamedList initParams;
	private static final Logger LOG =LoggerFactory.getLogger(LocalParamsConverter.class);

	public LocalParamsConverter()
	{
		super();
	}

	@Override
	public void prepare(ResponseBuilder rb) throws IOException 
	{  
		ModifiableSolrParams solrParams  =	new ModifiableSolrParams(rb.req.getParams());      
		try
		{
			if(solrParams.getParams("fq")!=null)
			{
				String[] fqs = solrParams.getParams("fq");
				List<String> newvals = new ArrayList<String>();
				for(String fq :fqs)
				{
					// Matching is on the whole fq string; e.g. the file line "b1<TAB>type:x" turns
					// fq=b1 into fq=type:x, and the order of the fq values is kept.
					if(localParams.containsKey(fq))
						newvals.add( localParams.get(fq));
					else
						newvals.add(fq);
				}
				solrParams.set("fq", newvals.toArray(new String[0]));
				rb.req.setParams(solrParams);
			}
		}
		catch(Exception e)
		{
			LOG.error("Exception for locaParmsConverter:" + e.toString());
		}
	}

	@Override
	public void process(ResponseBuilder rb) throws IOException {}

	@Override
	public void init(NamedList args) 
	{
		super.init(args);
		initParams = args;
		String localParamsFile = (String)args.get("localParams");
		if(localParamsFile!=null)
			loadParams(localParamsFile);
		else
			LOG.error("No local params found");
	}
	private void loadParams(String localParamsFile)
	{
		localParams = new HashMap<String, String>();
		try
		{
			File file = new File(localParamsFile);
			Scanner scanner = new Scanner(file);
			while(scanner.hasNextLine()) 
			{
				String[]line = scanner.nextLine().split("\t");
				// Only lines with exactly one tab are kept, and a repeated key keeps its last
				// value.
				if(line.length==2)
					localParams.put(line[0], line[1]);
			}
			scanner.close();
		} 
		catch (Exception e) 
		{
			LOG.error("File not found:" + e.toString());
		}
	}

	@Override
	public String getDescription() 
	{
		return "Used to configure complicated bucket filter queries";
	}

}
