/*
 * Reads a store category from the server's JSON object. Each getter looks up its key at call time,
 * and optString and optInt give an empty string or 0 for an absent key, so a missing field never
 * throws.
 */
package com.ralvavan.dp.connection.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * A category of the store: it holds either subcategories, or issues, or titles.
 */
public class CategoryInfo
{
	/**
	 * Kept as given and read on every call; it is not copied, so later changes to the object show
	 * in the getters.
	 */
	private final JSONObject _json;

	public CategoryInfo(JSONObject json)
	{
		_json = json;
	}

	public String getCategoryId()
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

	public int getItemsCount()
	{
		return _json.optInt("itemsCount");
	}

	public int getSubcategoriesCount()
	{
		return _json.optInt("subcategoriesCount");
	}

	/**
	 * Each call builds a new list through JSONInfo.strings; an absent array yields an empty list.
	 */
	public List<String> getHeaderImagesIds()
	{
		return JSONInfo.strings(_json.optJSONArray("headerImagesIds"));
	}

	public List<String> getImagesIds()
	{
		return JSONInfo.strings(_json.optJSONArray("imagesIds"));
	}

	public String getHeaderText()
	{
		return _json.optString("headerText");
	}

	/**
	 * A fresh map on each call, empty when metadata is absent, with nested objects and arrays
	 * turned into maps and lists.
	 */
	public HashMap<String, Object> getMetadata()
	{
		return JSONInfo.map(_json.optJSONObject("metadata"));
	}

	/**
	 * @return "issue", "title" or "category"
	 */
	public String getTypeOfItems()
	{
		return _json.optString("typeOfItems");
	}
}
