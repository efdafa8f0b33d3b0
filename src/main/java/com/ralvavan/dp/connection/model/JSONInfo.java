package com.ralvavan.dp.connection.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Conversions of the server's JSON answers shared by the info models.
 */
public final class JSONInfo
{
	private JSONInfo()
	{
	}

	public static List<String> strings(JSONArray array)
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optString(i));
		return list;
	}

	/**
	 * A JSON object as a HashMap, its arrays as ArrayLists, recursively; null gives an empty map.
	 */
	public static HashMap<String, Object> map(JSONObject json)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (json != null)
		{
			for (Iterator<String> keys = json.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				map.put(key, value(json.opt(key)));
			}
		}
		return map;
	}

	private static Object value(Object value)
	{
		if (value instanceof JSONObject)
			return map((JSONObject) value);
		if (value instanceof JSONArray)
		{
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				list.add(value(((JSONArray) value).opt(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * A date sent as milliseconds since the epoch, null when absent.
	 */
	public static Date date(JSONObject json, String key)
	{
		return json.has(key) ? new Date(json.optLong(key)) : null;
	}
}
