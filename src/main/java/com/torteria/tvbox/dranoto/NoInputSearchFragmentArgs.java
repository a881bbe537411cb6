/*
 * Keeps the search's arguments in a raw map keyed by name, filled by Builder or read from a
 * Bundle, and writes them back to a Bundle as strings.
 */
package com.torteria.tvbox.dranoto;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Arguments of the search opened with a query and no input field (show similar, a person).
 */
public class NoInputSearchFragmentArgs
{
	public final HashMap arguments;

	public NoInputSearchFragmentArgs(HashMap arguments)
	{
		// Copies the map, so later puts on a Builder do not change args that were already built.
		this.arguments = new HashMap(arguments);
	}

	public static class Builder
	{
		public final HashMap arguments = new HashMap();

		public Builder setSearchQuery(String searchQuery)
		{
			arguments.put("searchQuery", searchQuery);
			return this;
		}

		public NoInputSearchFragmentArgs build()
		{
			return new NoInputSearchFragmentArgs(arguments);
		}
	}

	public String getSearchQuery()
	{
		return (String) arguments.get("searchQuery");
	}

	public String getNoInputHint()
	{
		// Builder has no setter for this key, so args it builds give null here.
		return (String) arguments.get("noInputHint");
	}

	public Bundle toBundle()
	{
		final Bundle bundle = new Bundle();
		for (Object key : arguments.keySet())
		{
			final Object value = arguments.get(key);
			// Every non-null value is stored as its String.valueOf text.
			bundle.putString((String) key, (value == null) ? null : String.valueOf(value));
		}
		return bundle;
	}

	public static NoInputSearchFragmentArgs fromBundle(Bundle bundle)
	{
		final HashMap arguments = new HashMap();
		for (String key : bundle.keySet()) arguments.put(key, bundle.get(key));
		return new NoInputSearchFragmentArgs(arguments);
	}
}
