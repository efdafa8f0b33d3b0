package com.ralvavan.dp.connection.annotation.model;

import java.util.HashMap;

/**
 * Annotations kept in DynamoDB: AWSAccountID, cognitoPoolID, cognitoRoleAuth, cognitoRoleUnauth.
 */
public class AmazonData extends AnnotationData
{
	public AmazonData(HashMap<String, Object> metaData)
	{
		super(metaData);
	}
}
