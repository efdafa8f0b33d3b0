package com.ralvavan.dp.connection.annotation.model;

import com.ralvavan.dp.connection.model.JSONInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the annotation settings of the application metadata:
 * {"annotations": {"service": "amazon", "settings": {...}}}.
 */
public class AnnotationDataFactory
{
	private AnnotationDataFactory()
	{
	}

	/**
	 * @return null without metadata, without annotation settings or for an unknown service
	 */
	public static AnnotationData createAnnotationData(String metadataJSON)
	{
		try
		{
			JSONObject annotations = new JSONObject(metadataJSON).optJSONObject("annotations");
			if (annotations != null && "amazon".equals(annotations.optString("service")))
				return new AmazonData(JSONInfo.map(annotations.optJSONObject("settings")));
		}
		catch (JSONException e)
		{
			// No metadata yet
		}
		return null;
	}
}
