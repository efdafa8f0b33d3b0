package com.ralvavan.dp.connection.education.model;

import java.util.HashMap;

/**
 * Settings of the education features (where quiz results go), sent in the application metadata.
 */
public class EducationData
{
	private final HashMap<String, Object> _metaData;

	public EducationData(HashMap<String, Object> metaData)
	{
		_metaData = metaData;
	}

	public HashMap<String, Object> getMetaData()
	{
		return _metaData;
	}
}
