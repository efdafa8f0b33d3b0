package com.ralvavan.dp.connection.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A piece of user data kept by the server under a key: reading history of an issue, favourite
 * title.
 */
public class RemoteUserDataInfo
{
	public enum Types
	{
		READING_HISTORY("ReadingHistory"),
		FAVORITE_TITLE("FavoriteTitle");

		private final String _ccKey;

		Types(String ccKey)
		{
			_ccKey = ccKey;
		}

		/**
		 * @return the name of the type in the requests and preference keys
		 */
		public String getCCKey()
		{
			return _ccKey;
		}
	}

	private final String _key;

	private final String _metadata;

	private final long _keyDate;

	public RemoteUserDataInfo(String key, String metadata, long keyDate)
	{
		_key = key;
		_metadata = metadata;
		_keyDate = keyDate;
	}

	public String getKey()
	{
		return _key;
	}

	public String getMetadata()
	{
		return _metadata;
	}

	/**
	 * @return the relative UTC time of the data
	 */
	public long getKeyDate()
	{
		return _keyDate;
	}

	public static void toJSON(StringBuilder builder, RemoteUserDataInfo info) throws JSONException
	{
		builder.append(new JSONObject().put("key", info._key).put("metadata", info._metadata).put("keyDate", info._keyDate));
	}

	public static RemoteUserDataInfo fromJSON(String json) throws JSONException
	{
		JSONObject object = new JSONObject(json);
		return new RemoteUserDataInfo(object.getString("key"), object.optString("metadata", null), object.optLong("keyDate"));
	}
}
