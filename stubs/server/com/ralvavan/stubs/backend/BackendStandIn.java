// Stand-in for the kiosk back-end the ConnectionHelper talks to: serves the catalog of stubs/server/data, keeps accounts, entitlements, libraries, vouchers, push registrations and user data in memory.
package com.ralvavan.stubs.backend;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Protocol: each request is a POST of a JSON object to a path ("connect", "titles", "issues", ...),
 * carrying the "session" opened by "connect"; the answer is a JSON object whose "error" names a
 * ConnectionErrorType. GET "images/<id>" and "files/<path>" serve the files of data/files. The
 * text "{base}" in the data stands for the server's url. Store receipts cannot be verified here, so
 * every purchase with one is refused; there are no testers.
 */
public final class BackendStandIn implements HttpHandler
{
	private static final String CERTIFICATE = "com/ralvavan/dp/connection/resources/certificat.aveapp";

	private static HttpServer sServer;

	private static BackendStandIn sHandler;

	private final File _data;

	private final JSONObject _catalog;

	private final Map<String, String> _sessions = new HashMap<String, String>();

	private final Map<String, String> _links = new HashMap<String, String>();

	private final Map<String, JSONObject> _accounts = new HashMap<String, JSONObject>();

	private final Map<String, Owner> _owners = new HashMap<String, Owner>();

	private final Map<String, JSONObject> _pushRegistrations = new HashMap<String, JSONObject>();

	/**
	 * The rights and data of an account, or of a device that is linked with none.
	 */
	private static final class Owner
	{
		final Set<String> acquired = new LinkedHashSet<String>(), library = new LinkedHashSet<String>(), subscriptions = new LinkedHashSet<String>(),
				vouchers = new HashSet<String>();

		final Map<String, Map<String, JSONObject>> userData = new HashMap<String, Map<String, JSONObject>>();
	}

	/**
	 * A refusal: the name of the ConnectionErrorType to answer.
	 */
	private static final class Refusal extends Exception
	{
		Refusal(String errorType)
		{
			super(errorType);
		}
	}

	private BackendStandIn(File data) throws IOException, JSONException
	{
		_data = data;
		_catalog = new JSONObject(new String(Files.readAllBytes(new File(data, "catalog.json").toPath()), "UTF-8"));
	}

	/**
	 * Starts the server on 127.0.0.1 at the port of the server url of the certificate, with the data
	 * of the folder named by the property "backend.data" (default stubs/server/data); does nothing
	 * when it runs already.
	 *
	 * @return the server url
	 */
	public static synchronized String start() throws Exception
	{
		InputStream in = BackendStandIn.class.getClassLoader().getResourceAsStream(CERTIFICATE);
		Properties certificate = new Properties();
		certificate.load(in);
		in.close();
		String server = certificate.getProperty("server");
		if (sServer == null)
		{
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(server).getPort()), 0);
			sHandler = new BackendStandIn(new File(System.getProperty("backend.data", "stubs/server/data")));
			sServer.createContext("/", sHandler);
			sServer.start();
		}
		return server;
	}

	/**
	 * Stops the server; its state is lost.
	 */
	public static synchronized void stop()
	{
		if (sServer != null)
			sServer.stop(0);
		sServer = null;
	}

	/**
	 * A copy of the push registrations (token, channels, location) by device, for tests.
	 */
	public static Map<String, JSONObject> getPushRegistrations()
	{
		synchronized (sHandler)
		{
			return new HashMap<String, JSONObject>(sHandler._pushRegistrations);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().substring(1);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		byte[] body;
		String type = "application/json";
		int status = 200;
		try
		{
			if ("GET".equals(exchange.getRequestMethod()))
			{
				File file = path.startsWith("images/") ? new File(_data, "files/images/" + image(path.substring(7)) + ".png") : new File(_data, path);
				if (!path.contains("..") && (path.startsWith("images/") || path.startsWith("files/")) && file.isFile())
				{
					body = Files.readAllBytes(file.toPath());
					type = path.startsWith("images/") ? "image/png" : file.getName().endsWith(".html") ? "text/html" : "application/octet-stream";
				}
				else
				{
					body = "not found".getBytes("UTF-8");
					type = "text/plain";
					status = 404;
				}
			}
			else
			{
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
					request.write(buffer, 0, n);
				JSONObject answer;
				synchronized (this)
				{
					try
					{
						answer = answer(path, new JSONObject(request.toString("UTF-8"))).put("error", "NoError");
					}
					catch (Refusal refusal)
					{
						answer = new JSONObject().put("error", refusal.getMessage());
					}
				}
				body = answer.toString().replace("{base}", base).getBytes("UTF-8");
			}
		}
		catch (JSONException e)
		{
			body = ("{\"error\":\"BadParameterError\"}").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(String path, JSONObject p) throws JSONException, Refusal
	{
		if ("connect".equals(path))
			return connect(p);
		String device = _sessions.get(p.optString("session"));
		if (device == null)
			throw new Refusal("NoSessionError");
		String mail = _links.get(device);
		Owner owner = owner(mail != null ? mail : "device:" + device);
		JSONObject a = new JSONObject();
		switch (path)
		{
			case "account/create":
				if (p.optString("mail").isEmpty() || p.optString("password").isEmpty())
					throw new Refusal("BadParameterError");
				if (_accounts.containsKey(p.getString("mail")))
					throw new Refusal("ActionFailedError");
				_accounts.put(p.getString("mail"), new JSONObject().put("password", p.getString("password"))
						.put("metadatas", p.optJSONObject("metadatas") != null ? p.getJSONObject("metadatas").toString() : "{}"));
				return a;
			case "account/lookup":
				account(p.optString("mail"));
				return a;
			case "account/link":
				if (!account(p.optString("mail")).getString("password").equals(p.optString("password")))
					throw new Refusal("BadLoginError");
				_links.put(device, p.getString("mail"));
				return a;
			case "account/unlink":
				if (!p.optString("mail").equals(mail))
					throw new Refusal("BadParameterError");
				_links.remove(device);
				return a;
			case "account/status":
				return a.put("linked", p.optString("user").equals(mail));
			case "account/metadatas":
				return a.put("metadatas", account(mail).getString("metadatas"));
			case "account/rights":
				return a.put("subscriptions", new JSONArray(owner.subscriptions));
			case "account/subscriptions":
				JSONArray products = new JSONArray();
				for (JSONObject title : list("titles"))
					for (JSONObject family : list(title.optJSONArray("products")))
						for (JSONObject product : list(family.optJSONArray("subscriptionProducts")))
							if (owner.subscriptions.contains(product.getString("id")) && (!p.has("titleId") || title.getString("id").equals(p.getString("titleId"))))
								products.put(product);
				return a.put("products", products);
			case "titles":
				List<JSONObject> titles = new ArrayList<JSONObject>();
				for (JSONObject title : list("titles"))
					if (matches(title, p.optString("term")) && (!p.optBoolean("purchasedOnly") || hasAcquired(owner, title.getString("id"))))
						titles.add(title);
				return page(a, "titles", titles, p);
			case "title":
				return a.put("title", find("titles", p.optString("id"), "NoTitlesError"));
			case "issues":
				return page(a, "issues", issues(p, owner), p);
			case "issue":
				List<JSONObject> latest = issues(p.has("id") ? new JSONObject().put("ids", new JSONArray().put(p.getString("id"))) : p, owner);
				if (latest.isEmpty())
					throw new Refusal("NoIssuesError");
				return a.put("issue", latest.get(0).put("title", find("titles", latest.get(0).getString("titleId"), "NoTitlesError")));
			case "issue/source":
				JSONObject issue = issue(find("issues", p.optString("issueId"), "BadParameterError"), owner);
				for (JSONObject source : list(issue.getJSONArray("sources")))
				{
					if (p.has("sourceId") ? source.getString("id").equals(p.getString("sourceId")) : "CONTENT".equals(source.optString("type")))
					{
						if (!p.has("sourceId") && !issue.getBoolean("acquired"))
							throw new Refusal("ActionFailedError");
						return a.put("source", source);
					}
				}
				throw new Refusal("BadParameterError");
			case "purchases":
				return page(a, "issues", purchases(owner, p.optJSONObject("filter"), p.optJSONObject("order")), p);
			case "library":
				return page(a, "issues", issues(new JSONObject().put("ids", new JSONArray(owner.library)), owner), p);
			case "library/add":
			case "library/remove":
				for (String id : strings(p.optJSONArray("ids")))
				{
					find("issues", id, "BadParameterError");
					if (path.endsWith("add"))
						owner.library.add(id);
					else
						owner.library.remove(id);
				}
				return a;
			case "purchase/issue":
			case "purchase/selected":
				JSONObject wanted = issue(find("issues", p.optString("issueId"), "BadParameterError"), owner);
				if (wanted.getBoolean("acquired"))
					throw new Refusal("IssueAlreadyBoughtError");
				boolean free = wanted.optString("sku").isEmpty() && p.optString("receipt").isEmpty() && "ReadyForSale".equals(wanted.optString("availability"));
				if (path.endsWith("selected") ? !wanted.getBoolean("acquirableViaSubscription") : !free)
					throw new Refusal("ActionFailedError");
				owner.acquired.add(wanted.getString("id"));
				owner.library.add(wanted.getString("id"));
				return a;
			case "purchase/subscription":
			case "purchase/restore":
				throw new Refusal("ActionFailedError");
			case "purchases/reset":
				owner.acquired.clear();
				owner.library.clear();
				owner.subscriptions.clear();
				return a;
			case "voucher":
				JSONObject voucher = find("vouchers", p.optString("code"), "BadParameterError");
				if (!owner.vouchers.add(voucher.getString("id")))
					throw new Refusal("ActionFailedError");
				for (String id : strings(voucher.optJSONArray("issues")))
				{
					if (!p.has("issueIds") || strings(p.getJSONArray("issueIds")).contains(id))
					{
						owner.acquired.add(id);
						owner.library.add(id);
					}
				}
				if (voucher.has("subscription"))
					owner.subscriptions.add(voucher.getString("subscription"));
				return a;
			case "categories":
			case "navigation":
				JSONArray categories = new JSONArray();
				for (JSONObject category : list("categories"))
					if (path.equals("categories") ? matches(category, p.optString("term")) : !category.has("parent"))
						categories.put(category(category));
				return a.put("categories", categories);
			case "category":
				return a.put("category", category(find("categories", p.optString("id"), "BadParameterError")));
			case "category/items":
				String[] idPath = p.optString("id").split("/");
				JSONObject category = find("categories", idPath[idPath.length - 1], "BadParameterError");
				JSONArray subcategories = new JSONArray();
				for (JSONObject subcategory : list("categories"))
					if (category.getString("id").equals(subcategory.optString("parent")))
						subcategories.put(category(subcategory));
				a.put("typeOfItems", category.getString("typeOfItems")).put("categories", subcategories);
				if (!"category".equals(category.getString("typeOfItems")))
				{
					boolean ofIssues = "issue".equals(category.getString("typeOfItems"));
					List<JSONObject> items = ofIssues ? issues(new JSONObject().put("ids", category.getJSONArray("items"))
							.put("availability", p.optString("availability", "1111")), owner) : new ArrayList<JSONObject>();
					for (String id : ofIssues ? new ArrayList<String>() : strings(category.getJSONArray("items")))
						items.add(find("titles", id, "BadParameterError"));
					if (page(a, ofIssues ? "issues" : "titles", items, p).getJSONArray(ofIssues ? "issues" : "titles").length() == 0)
						a.remove(ofIssues ? "issues" : "titles");
				}
				return a;
			case "featured":
				JSONObject featured = null;
				for (JSONObject candidate : list("featured"))
					if (candidate.getString("key").equals(p.optString("key")) && (featured == null || candidate.getString("locale").equals(p.optString("locale"))))
						featured = candidate;
				return featured != null ? new JSONObject(featured.toString()) : a.put("key", p.optString("key")).put("locale", p.optString("locale")).put("items", new JSONArray());
			case "storemodel":
				JSONArray storeModels = new JSONArray();
				JSONObject storeModel = null;
				for (JSONObject candidate : list("storeModels"))
				{
					if (candidate.getString("key").equals(p.optString("key")))
					{
						storeModels.put(candidate);
						if (candidate.getString("locale").equals(p.optString("locale")) || (storeModel == null && candidate.optBoolean("isDefault")))
							storeModel = candidate;
					}
				}
				if (!p.has("locale"))
					return a.put("storeModels", storeModels);
				if (storeModel == null)
					throw new Refusal("BadParameterError");
				return a.put("storeModel", storeModel);
			case "push/subscribe":
				if (p.optString("token").isEmpty())
					throw new Refusal("PushServiceInvalid");
				_pushRegistrations.put(device, new JSONObject().put("token", p.getString("token")).put("channels", p.optJSONArray("channels")));
				return a;
			case "push/channels":
			case "push/location":
				JSONObject registration = _pushRegistrations.get(device);
				if (registration == null)
					throw new Refusal("ActionFailedError");
				if (path.endsWith("channels"))
					registration.put("channels", p.optJSONArray("channels"));
				else
					registration.put("location", p.has("latitude") ? new JSONArray().put(p.getDouble("latitude")).put(p.getDouble("longitude")) : null);
				return a;
			case "push/unsubscribe":
				_pushRegistrations.remove(device);
				return a;
			case "userdata":
			case "userdata/put":
			case "userdata/delete":
				Map<String, JSONObject> data = owner.userData.get(p.optString("type"));
				if (data == null)
					owner.userData.put(p.optString("type"), data = new LinkedHashMap<String, JSONObject>());
				for (JSONObject item : list(p.optJSONArray("items")))
					data.put(item.getString("key"), item.put("updated", System.currentTimeMillis()));
				for (String key : path.endsWith("delete") ? strings(p.optJSONArray("keys")) : new ArrayList<String>())
					data.remove(key);
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject item : data.values())
					if (item.getLong("updated") >= p.optLong("since") && (!p.has("keys") || strings(p.getJSONArray("keys")).contains(item.getString("key"))))
						items.add(item);
				return path.equals("userdata") ? page(a, "items", items, p) : a;
			default:
				throw new Refusal("BadParameterError");
		}
	}

	private JSONObject connect(JSONObject p) throws JSONException, Refusal
	{
		JSONObject application = _catalog.getJSONObject("application");
		if (!application.getString("id").equals(p.optString("applicationId")) || !"10".equals(p.optString("dpConnectionVersion")) || p.optString("device").isEmpty())
			throw new Refusal("ConnectionCouldNotBeEstablishedError");
		List<String> licences = strings(p.optJSONArray("licences"));
		licences.retainAll(strings(application.getJSONArray("licences")));
		if (licences.isEmpty() || !strings(application.getJSONArray("markets")).contains(p.optString("market")))
			throw new Refusal("BadMarketPlaceError");
		_links.remove(p.getString("device"));
		if (p.has("user"))
		{
			if (!_accounts.containsKey(p.getString("user")) || !_accounts.get(p.getString("user")).getString("password").equals(p.optString("password")))
				throw new Refusal("BadLoginError");
			_links.put(p.getString("device"), p.getString("user"));
		}
		String session = UUID.randomUUID().toString();
		_sessions.put(session, p.getString("device"));
		return new JSONObject().put("session", session).put("tester", false).put("demo", application.optBoolean("demo"))
				.put("serverTime", System.currentTimeMillis()).put("metadata", application.getJSONObject("metadata").toString());
	}

	private Owner owner(String key)
	{
		if (!_owners.containsKey(key))
			_owners.put(key, new Owner());
		return _owners.get(key);
	}

	private JSONObject account(String mail) throws Refusal
	{
		if (mail == null || !_accounts.containsKey(mail))
			throw new Refusal("UserNotFoundError");
		return _accounts.get(mail);
	}

	/**
	 * The issues asked for, as the owner sees them, newest first: by ids, title, term, publication
	 * dates ("from" included, "before" excluded) and availability code (digits for ReadyForSale,
	 * ComingSoon, RemoveFromSale, SoldOut).
	 */
	private List<JSONObject> issues(JSONObject p, Owner owner) throws JSONException
	{
		List<String> ids = p.has("ids") ? strings(p.getJSONArray("ids")) : null;
		String code = p.optString("availability", "1111");
		List<String> availabilities = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
			if (code.charAt(i) == '1')
				availabilities.add(new String[]{"ReadyForSale", "ComingSoon", "RemoveFromSale", "SoldOut"}[i]);
		List<JSONObject> issues = new ArrayList<JSONObject>();
		for (JSONObject issue : list("issues"))
		{
			long date = issue.getLong("publicationDate");
			if ((ids == null || ids.contains(issue.getString("id"))) && (!p.has("titleId") || issue.getString("titleId").equals(p.getString("titleId")))
					&& matches(issue, p.optString("term")) && date >= p.optLong("from", Long.MIN_VALUE) && date < p.optLong("before", Long.MAX_VALUE)
					&& availabilities.contains(issue.getString("availability")))
				issues.add(issue(issue, owner));
		}
		Collections.sort(issues, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject first, JSONObject second)
			{
				return Long.compare(second.optLong("publicationDate"), first.optLong("publicationDate"));
			}
		});
		return issues;
	}

	/**
	 * An issue with the owner's flags; each source has the url of its zave, the issue's for its content (the app downloads
	 * it once acquired), its own for a preview.
	 */
	private JSONObject issue(JSONObject catalogIssue, Owner owner) throws JSONException
	{
		JSONObject issue = new JSONObject(catalogIssue.toString());
		String id = issue.getString("id");
		boolean subscribed = false;
		for (JSONObject family : list(find("titles", issue.getString("titleId")).optJSONArray("products")))
			for (JSONObject product : list(family.optJSONArray("subscriptionProducts")))
				subscribed |= owner.subscriptions.contains(product.getString("id"));
		issue.put("acquired", owner.acquired.contains(id)).put("inLibrary", owner.library.contains(id))
				.put("acquirableViaSubscription", subscribed && issue.optBoolean("subscription")).remove("subscription");
		for (JSONObject source : list(issue.optJSONArray("sources")))
			source.put("url", "{base}files/zave/" + ("CONTENT".equals(source.optString("type")) ? id : source.getString("id")) + ".zip");
		return issue;
	}

	/**
	 * The acquired issues by the filter (name, year, month, titleIds, availability,
	 * isExternalAcquisition: taken through a subscription) and order (field names, asc).
	 */
	private List<JSONObject> purchases(Owner owner, JSONObject filter, final JSONObject order) throws JSONException
	{
		filter = filter != null ? filter : new JSONObject();
		List<JSONObject> purchases = new ArrayList<JSONObject>();
		for (final JSONObject issue : issues(new JSONObject().put("ids", new JSONArray(owner.acquired)), owner))
		{
			String date = new java.text.SimpleDateFormat("yyyy MM").format(new java.util.Date(issue.getLong("publicationDate")));
			if ((!filter.has("name") || issue.getString("name").equals(filter.getString("name"))) && date.startsWith(filter.optString("year"))
					&& (!filter.has("month") || date.endsWith(filter.getString("month")))
					&& (!filter.has("titleIds") || strings(filter.getJSONArray("titleIds")).contains(issue.getString("titleId")))
					&& (!filter.has("availability") || issue.getString("availability").equalsIgnoreCase(filter.getString("availability")))
					&& (!filter.has("isExternalAcquisition") || issue.getBoolean("acquirableViaSubscription") == filter.getBoolean("isExternalAcquisition")))
				purchases.add(issue);
		}
		if (order != null && order.has("field"))
		{
			final List<String> fields = strings(order.getJSONArray("field"));
			Collections.sort(purchases, new Comparator<JSONObject>()
			{
				@Override
				public int compare(JSONObject first, JSONObject second)
				{
					int result = 0;
					for (String field : fields)
					{
						String key = field.equals("publication_date") ? "publicationDate" : field;
						if (result == 0)
							result = String.valueOf(first.opt(key)).compareTo(String.valueOf(second.opt(key)));
					}
					return order.optBoolean("asc", true) ? result : -result;
				}
			});
		}
		return purchases;
	}

	private JSONObject category(JSONObject catalogCategory) throws JSONException
	{
		JSONObject category = new JSONObject(catalogCategory.toString());
		int subcategories = 0;
		for (JSONObject other : list("categories"))
			if (category.getString("id").equals(other.optString("parent")))
				subcategories++;
		category.put("subcategoriesCount", subcategories).put("itemsCount", category.getJSONArray("items").length()).remove("items");
		return category;
	}

	private boolean hasAcquired(Owner owner, String titleId) throws JSONException
	{
		for (String id : owner.acquired)
			if (find("issues", id).getString("titleId").equals(titleId))
				return true;
		return false;
	}

	private static boolean matches(JSONObject item, String term)
	{
		String text = (item.optString("name") + " " + item.optString("description")).toLowerCase();
		return term.isEmpty() || text.contains(term.toLowerCase());
	}

	/**
	 * Puts the page of the items (offset, limit of 0 or less for all) under the name, with
	 * "moreToLoad".
	 */
	private static JSONObject page(JSONObject answer, String name, List<JSONObject> items, JSONObject p) throws JSONException
	{
		int offset = Math.max(0, p.optInt("offset")), limit = p.optInt("limit");
		int end = limit > 0 ? Math.min(items.size(), offset + limit) : items.size();
		return answer.put(name, new JSONArray(items.subList(Math.min(offset, end), end))).put("moreToLoad", end < items.size());
	}

	/**
	 * A picture id of the url path: "<id>[,<id>...]" (the first one the data has), "title/<id>" or
	 * "issue/<id>/<IssueImageType>".
	 */
	private String image(String path) throws JSONException
	{
		String[] parts = path.split("/");
		if (parts[0].equals("title"))
			return find("titles", parts[1]).getJSONArray("headerImages").optString(0);
		if (parts[0].equals("issue"))
		{
			JSONObject issue = find("issues", parts[1]);
			return parts[2].endsWith("Preview") ? issue.optJSONArray("previewIds").optString(0)
					: parts[2].endsWith("Summary") ? issue.optJSONArray("summaryIds").optString(0) : issue.getString("coverId");
		}
		for (String id : parts[0].split(","))
			if (new File(_data, "files/images/" + id + ".png").isFile())
				return id;
		return parts[0];
	}

	private JSONObject find(String name, String id, String error) throws JSONException, Refusal
	{
		JSONObject item = find(name, id);
		if (item == null)
			throw new Refusal(error);
		return item;
	}

	private JSONObject find(String name, String id) throws JSONException
	{
		for (JSONObject item : list(name))
			if (item.getString("id").equals(id))
				return item;
		return null;
	}

	private List<JSONObject> list(String name) throws JSONException
	{
		return list(_catalog.getJSONArray(name));
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static List<String> strings(JSONArray array) throws JSONException
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.getString(i));
		return list;
	}
}
