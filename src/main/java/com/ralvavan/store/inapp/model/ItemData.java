package com.ralvavan.store.inapp.model;

/**
 * Store details of one product, as the store describes it.
 */
public class ItemData {

	private String _sku;
	private String _title;
	private String _description;
	private String _price;
	private String _iconUrl;
	private String _type;

	public ItemData(String sku, String title, String description, String price, String iconUrl, String type) {
		_sku = sku;
		_title = title;
		_description = description;
		_price = price;
		_iconUrl = iconUrl;
		_type = type;
	}

	public String getSku() {
		return _sku;
	}

	/**
	 * The price formatted by the store, currency included.
	 */
	public String getPrice() {
		return _price;
	}

}
