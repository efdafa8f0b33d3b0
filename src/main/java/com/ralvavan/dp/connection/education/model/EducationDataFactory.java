package com.ralvavan.dp.connection.education.model;

import com.ralvavan.dp.connection.model.JSONInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "education" object of the application metadata.
 */
public class EducationDataFactory
{
	private EducationDataFactory()
	{
	}

	/**
	 * @return null without metadata or without education settings
	 */
	public static EducationData createEducationData(String metadataJSON)
	{
		try
		{
			JSONObject education = new JSONObject(metadataJSON).optJSONObject("education");
			if (education != null)
				return new EducationData(JSONInfo.map(education));
		}
		catch (JSONException e)
		{
			// No metadata yet
		}
		return null;
	}
}
