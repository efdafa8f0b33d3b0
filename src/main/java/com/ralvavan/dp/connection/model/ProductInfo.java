package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of a title: an issue product, or a subscription family with its subscription products.
 */
public class ProductInfo
{
	private final JSONObject _json;

	private List<ProductInfo> _subscriptionProducts;

	public ProductInfo(JSONObject json)
	{
		_json = json;
		JSONArray products = json.optJSONArray("subscriptionProducts");
		if (products != null)
		{
			_subscriptionProducts = new ArrayList<ProductInfo>();
			for (int i = 0; i < products.length(); i++)
				_subscriptionProducts.add(new ProductInfo(products.optJSONObject(i)));
		}
	}

	public String getProductId()
	{
		return _json.optString("id");
	}

	public String getSku()
	{
		return _json.optString("sku");
	}

	public String getPrice()
	{
		return _json.optString("price");
	}

	public String getLabel()
	{
		return _json.optString("label");
	}

	/**
	 * "ISSUE_PRODUCT" gives Issue, any other kind Subscription.
	 */
	public ConnectionGlobals.ProductKind getKind()
	{
		return ConnectionGlobals.ProductKind.getProductKind(_json.optString("kind"));
	}

	public String getSubscriptionInterval()
	{
		return _json.optString("interval", null);
	}

	public String getTypeOfIssue()
	{
		return _json.optString("typeOfIssue", null);
	}

	public String getTitleId()
	{
		return _json.optString("titleId");
	}

	/**
	 * @return the products of a subscription family, null for any other product
	 */
	public List<ProductInfo> getSubscriptionProducts()
	{
		return _subscriptionProducts;
	}
}
