/*
 * Wraps a title's JSON answer. Scalar fields are read on demand from the stored object, while the
 * products array is turned into ProductInfo objects once, in the constructor, and kept. Dates,
 * header images and metadata go through JSONInfo, so an absent key gives null, an empty list or an
 * empty map.
 */
package com.ralvavan.dp.connection.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A title as the server describes it, with its products.
 */
public class TitleInfo
{
	private final JSONObject _json;

	private final List<ProductInfo> _products = new ArrayList<ProductInfo>();

	public TitleInfo(JSONObject json)
	{
		_json = json;
		// A missing products array leaves the list empty; each entry becomes a ProductInfo, which
		// parses its own subscription products.
		JSONArray products = json.optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++)
			_products.add(new ProductInfo(products.optJSONObject(i)));
	}

	public String getId()
	{
		return _json.optString("id");
	}

	public String getName()
	{
		return _json.optString("name");
	}

	public String getDescription()
	{
		return _json.optString("description");
	}

	public String getType()
	{
		return _json.optString("type");
	}

	public String getLanguageCode()
	{
		return _json.optString("languageCode");
	}

	public String getPeriodicity()
	{
		return _json.optString("periodicity");
	}

	public Date getCreationDate()
	{
		return JSONInfo.date(_json, "creationDate");
	}

	public boolean isEnable()
	{
		// A title with no enable key counts as enabled.
		return _json.optBoolean("enable", true);
	}

	/**
	 * @return a HashMap
	 */
	public Map<String, Object> getMetadata()
	{
		return JSONInfo.map(_json.optJSONObject("metadata"));
	}

	public List<String> getHeaderImages()
	{
		return JSONInfo.strings(_json.optJSONArray("headerImages"));
	}

	/**
	 * Returns the list built at construction, not a copy, so changes made through it persist in
	 * this object.
	 */
	public List<ProductInfo> getProducts()
	{
		return _products;
	}
}
