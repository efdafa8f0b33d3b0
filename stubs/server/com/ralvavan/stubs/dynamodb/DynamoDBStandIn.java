// Stand-in for DynamoDB, Cognito identity and STS: answers, on one loopback port, the calls the DynamoDB mapper and the Cognito credentials provider make, with the tables kept in memory.
package com.ralvavan.stubs.dynamodb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * DynamoDB (JSON protocol, target "DynamoDB_20120810.*"): GetItem, UpdateItem (AttributeUpdates),
 * Query (KeyConditions, QueryFilter; comparators EQ, GT, GE, LT, LE). An item is found by the
 * attributes of the request's Key. Cognito identity (target "AWSCognitoIdentityService.*"): GetId,
 * GetOpenIdToken. STS (form post): AssumeRoleWithWebIdentity, credentials valid for an hour.
 * Signatures are not checked.
 */
public final class DynamoDBStandIn implements HttpHandler
{
	private static HttpServer sServer;

	private static final Map<String, List<JSONObject>> sTables = new HashMap<String, List<JSONObject>>();

	/**
	 * Starts the server on 127.0.0.1 at the port of the endpoint ("AWSEndpoint") of the annotation
	 * settings of the back-end's catalog (folder of the property "backend.data", default
	 * stubs/server/data); does nothing when it runs already.
	 *
	 * @return the endpoint
	 */
	public static synchronized String start() throws IOException, JSONException
	{
		if (sServer == null)
		{
			String catalog = new String(Files.readAllBytes(new File(System.getProperty("backend.data", "stubs/server/data"), "catalog.json").toPath()), "UTF-8");
			String endpoint = new JSONObject(catalog).getJSONObject("application").getJSONObject("metadata").getJSONObject("annotations").getJSONObject("settings").getString("AWSEndpoint");
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(endpoint).getPort()), 0);
			sServer.createContext("/", new DynamoDBStandIn());
			sServer.start();
		}
		return "http://127.0.0.1:" + sServer.getAddress().getPort();
	}

	private static synchronized List<JSONObject> table(String name)
	{
		List<JSONObject> items = sTables.get(name);
		if (items == null)
			sTables.put(name, items = new ArrayList<JSONObject>());
		return items;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			request.write(buffer, 0, n);
		String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
		String body = request.toString("UTF-8");
		String type = "application/x-amz-json-1.0";
		String answer;
		int status = 200;
		try
		{
			if (target == null && body.contains("Action=AssumeRoleWithWebIdentity"))
			{
				type = "text/xml";
				SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
				iso.setTimeZone(TimeZone.getTimeZone("UTC"));
				answer = "<AssumeRoleWithWebIdentityResponse><AssumeRoleWithWebIdentityResult><Credentials><AccessKeyId>STANDINKEY</AccessKeyId>"
						+ "<SecretAccessKey>standin-secret</SecretAccessKey><SessionToken>standin-session</SessionToken><Expiration>"
						+ iso.format(new Date(System.currentTimeMillis() + 3600000)) + "</Expiration></Credentials></AssumeRoleWithWebIdentityResult></AssumeRoleWithWebIdentityResponse>";
			}
			else if (target != null)
				answer = answer(target.substring(target.indexOf('.') + 1), new JSONObject(body)).toString();
			else
				throw new IllegalArgumentException("unknown call");
		}
		catch (Exception e)
		{
			status = 400;
			answer = "{\"__type\":\"com.amazon.coral.validate#ValidationException\",\"message\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static JSONObject answer(String operation, JSONObject request) throws JSONException
	{
		synchronized (DynamoDBStandIn.class)
		{
			switch (operation)
			{
				case "GetId":
					// Each call makes a new random id in us-east-1, whatever pool or logins are
					// sent, while Cognito gives back the same id for the same login, in the pool's
					// region.
					return new JSONObject().put("IdentityId", "us-east-1:" + UUID.randomUUID());
				case "GetOpenIdToken":
					return new JSONObject().put("IdentityId", request.getString("IdentityId")).put("Token", "token-" + request.getString("IdentityId"));
				case "GetItem":
					JSONObject found = find(table(request.getString("TableName")), request.getJSONObject("Key"));
					return found == null ? new JSONObject() : new JSONObject().put("Item", found);
				case "UpdateItem":
					List<JSONObject> items = table(request.getString("TableName"));
					JSONObject key = request.getJSONObject("Key");
					JSONObject item = find(items, key);
					if (item == null)
						items.add(item = new JSONObject(key.toString()));
					JSONObject updates = request.getJSONObject("AttributeUpdates");
					for (Iterator<String> names = updates.keys(); names.hasNext(); )
					{
						String name = names.next();
						JSONObject update = updates.getJSONObject(name);
						// DELETE drops the whole attribute, and any other action, ADD included,
						// stores the value; in DynamoDB, DELETE with a value removes only those
						// set elements, and ADD adds to numbers and sets.
						if ("DELETE".equals(update.optString("Action")))
							item.remove(name);
						else
							item.put(name, update.getJSONObject("Value"));
					}
					// Attributes come back on every update, whereas DynamoDB returns none unless
					// ReturnValues asks for them.
					return new JSONObject().put("Attributes", item);
				case "Query":
					JSONArray result = new JSONArray();
					for (JSONObject candidate : table(request.getString("TableName")))
						if (matches(candidate, request.getJSONObject("KeyConditions")) && matches(candidate, request.optJSONObject("QueryFilter")))
							result.put(candidate);
					// Items keep their insertion order, are never paged, and ScannedCount ignores
					// QueryFilter; DynamoDB sorts by range key, pages with LastEvaluatedKey and
					// counts the items read before the filter.
					return new JSONObject().put("Items", result).put("Count", result.length()).put("ScannedCount", result.length());
				default:
					throw new IllegalArgumentException("unsupported operation " + operation);
			}
		}
	}

	private static JSONObject find(List<JSONObject> items, JSONObject key) throws JSONException
	{
		for (JSONObject item : items)
		{
			boolean same = true;
			for (Iterator<String> names = key.keys(); names.hasNext(); )
			{
				String name = names.next();
				same &= item.has(name) && item.getJSONObject(name).toString().equals(key.getJSONObject(name).toString());
			}
			if (same)
				return item;
		}
		return null;
	}

	private static boolean matches(JSONObject item, JSONObject conditions) throws JSONException
	{
		for (Iterator<String> names = conditions != null ? conditions.keys() : new ArrayList<String>().iterator(); names.hasNext(); )
		{
			String name = names.next();
			JSONObject condition = conditions.getJSONObject(name);
			JSONObject expected = condition.getJSONArray("AttributeValueList").getJSONObject(0);
			String kind = expected.keys().next();
			JSONObject value = item.optJSONObject(name);
			if (value == null || !value.has(kind))
				return false;
			int order = kind.equals("N") ? Double.compare(Double.parseDouble(value.getString(kind)), Double.parseDouble(expected.getString(kind)))
					: value.getString(kind).compareTo(expected.getString(kind));
			String comparator = condition.getString("ComparisonOperator");
			// Any other operator, such as BETWEEN or BEGINS_WITH, which DynamoDB accepts, makes no
			// item match.
			if (!(comparator.equals("EQ") ? order == 0 : comparator.equals("GT") ? order > 0 : comparator.equals("GE") ? order >= 0
					: comparator.equals("LT") ? order < 0 : comparator.equals("LE") && order <= 0))
				return false;
		}
		return true;
	}
}
