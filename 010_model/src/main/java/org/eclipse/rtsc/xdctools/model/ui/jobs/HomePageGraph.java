/*
 * Resolves the home module of a product by trying the products that link to it before falling back
 * to its own entry.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class HomePageGraph
{	
	private HashMap<String,String> product2HomeModuleMap = new HashMap<String,String>();
	// maps a product to the products that link to it
	private HashMap<String,Set<String>> refMap = new HashMap<String,Set<String>>();
	
	public String getHomeModule(String productPath)
	{
		return getHomeModule(productPath, new HashSet<String>());
	}
	
	/**
	 * One visited set is shared across every branch of a lookup, which stops cycles. For example,
	 * if A and B link to each other, looking up A reaches B, finds A already visited, and returns
	 * B's own home module.
	 */
	private String getHomeModule(String productPath, Set<String> visited)
	{
		if(!visited.add(productPath)){
			return null;
		}
		Set<String> links = refMap.get(productPath);
		
		// a home module found through a referring product takes precedence
		if(links != null){
			for(String next: links){
				String nextPath = getHomeModule(next, visited);
				if(nextPath != null){
					return nextPath;
				}
			}
		}
		
		String homeModPath = product2HomeModuleMap.get(productPath);
		return homeModPath;		
	}
	
	public void setHomeModule(String productPath,String xdcHomePath)
	{
		this.product2HomeModuleMap.put(productPath,xdcHomePath);
	}
	
	public void setProductLinks(String productPath, Set<String> links)
	{
		if(links != null){
			for(String next: links){
				Set<String> sources = refMap.get(next);
				if(sources == null){
					// A LinkedHashSet keeps referrers in registration order, and getHomeModule
					// tries them in that order.
					sources = new LinkedHashSet<String>();
				}
				sources.add(productPath);
				refMap.put(next,sources);
			}
		}
	}
}
