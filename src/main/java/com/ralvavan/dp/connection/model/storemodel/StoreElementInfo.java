package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.view.StoreModelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for one store element parsed from a map. It is Serializable with a fixed
 * serialVersionUID, so incompatible field changes make previously serialized instances unreadable.
 */
public abstract class StoreElementInfo implements Serializable{

	private static String LOG_TAG = "StoreElementInfo";

	private static final long serialVersionUID = 1L;

	/**
	 * The id of the item
	 */
	protected String _id;

	/**
	 * The background color of the item
	 */
	protected String _backgroundColor;

	/**
	 * The boolean to use the background color or not
     */
	protected boolean _hasBackgroundColor;

	/**
	 * The height of the item
	 */
	protected int _height;

	/**
	 * Optionnal values that describes some properties of the item
	 */
	protected HashMap<String, Object> _extraFields;

	/**
	 * Optionnal values that describes some properties of the item
	 */
	protected String _extraFieldsString;

	/**
	 * Specify if the item is hidden or not
	 */
	protected boolean _hidden;

	/**
	 * Specify if the item is stick or not
	 */
	protected boolean _sticky;

	/**
	 * The type of the item
	 */
	protected StoreElementType _type;

	/**
	 * The reference of the item
	 */
	protected String _reference;

	/**
	 * The target of the item
	 */
	protected StoreElementTarget _target;

	/**
	 * The images of the item
	 */
	protected List<String> _images;
	/**
	 * The images of the item
	 */
	protected String _imagesString;


	/**
	 * The content of the item
	 */
	protected Content _content;

	/**
	 * The render of the item
	 */
	protected StoreElementRender _render;

	/**
	 * Neither constructor reads this, so it stays 0 until setOrder is called.
	 */
	private int _order;

	/**
	 * The different types of item 
	 */
	public enum StoreElementType
	{
		UNKNOWN,
		STORE_MODEL,
		CATEGORY,
		FEATURED_ITEM,
		HTML_WEB,
		VIDEO,
		VIEW,
		ISSUE,
		TITLE
	}

	/**
	 * The different targets of item 
	 */
	public enum StoreElementTarget
	{
		_self,
		_blank
	}

	/**
	 * The different renders of item 
	 */
	public enum StoreElementRender
	{
		List,
		Grid,
		Card,
		Banner,
		Pager,
		Native
	}
	
	/**
	 * Default constructor
	 */
	protected StoreElementInfo() {
		_id = "";
		_height = 0;
	}

	/**
	 * Constructor storeElementInfo with the hashmap of infos.
	 */
	protected StoreElementInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		// With a null map every field keeps its Java default, including a null id, unlike the
		// no-argument constructor.
		if (storeElementInfo != null) {

			_id = CollectionsUtils.optStringFromMap(storeElementInfo, "id", "");

			_hasBackgroundColor = CollectionsUtils.optBooleanFromMap(storeElementInfo, "hasBackgroundColor", false);
			// The color is read only when the flag is true. Otherwise it is null whatever the map
			// holds.
			_backgroundColor = _hasBackgroundColor ? CollectionsUtils.optStringFromMap(storeElementInfo, "backgroundColor", null) : null;

			// Heights are parsed in dips and stored in pixels, so callers must not convert them
			// again.
			_height = Pixels.convertDipsToPixels(StoreModelUtils.parseHeights(context, storeElementInfo));
			// The same key is read both as a map and as a string, and both results are kept.
			// Images below are read the same way.
			_extraFields = CollectionsUtils.optHashMapFromMap(storeElementInfo, "extraFields", new HashMap<String, Object>());
			_extraFieldsString = CollectionsUtils.optStringFromMap(storeElementInfo, "extraFields", "");
			_hidden = CollectionsUtils.optBooleanFromMap(storeElementInfo, "hidden", false);
			_sticky = CollectionsUtils.optBooleanFromMap(storeElementInfo, "sticky", false);
			// A missing type falls back to UNKNOWN. A present value must match a constant name
			// exactly, case included, and the same holds for target and render.
			_type = StoreElementType.valueOf(CollectionsUtils.optStringFromMap(storeElementInfo, "type", StoreElementType.UNKNOWN.name()));
			_reference = CollectionsUtils.optStringFromMap(storeElementInfo, "reference", "");
			_target = StoreElementTarget.valueOf(CollectionsUtils.optStringFromMap(storeElementInfo, "target", StoreElementTarget._self.name()));
			_images = CollectionsUtils.optStringListFromMap(storeElementInfo, "images",  new ArrayList<String>());
			_imagesString = CollectionsUtils.optStringFromMap(storeElementInfo, "images", "");


			// Content is always created. It stays 0 by 0 when the content entry is missing or
			// empty; otherwise both sizes are converted from dips to pixels.
			_content = new Content();
			final HashMap<String, Object> content = CollectionsUtils.optHashMapFromMap(storeElementInfo, "content", new HashMap<String, Object>());
			if (!content.isEmpty()) {
				_content.setWidth(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(content, "width", 0)));
				_content.setHeight(Pixels.convertDipsToPixels(CollectionsUtils.optIntFromMap(content, "height", 0)));
			}


			// Render defaults to Banner when the key is absent.
			_render = StoreElementRender.valueOf(CollectionsUtils.optStringFromMap(storeElementInfo, "render", StoreElementRender.Banner.name()));


		}
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int height) {
		this._height = height;
	}

	public String getBackgroundColor() {
		return _backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this._backgroundColor = backgroundColor;
	}

	public HashMap<String, Object> getExtraFields() {
		return _extraFields;
	}

	public void setExtraFields(HashMap<String, Object> extraFields) {
		this._extraFields = extraFields;
	}

	public boolean isSticky() {
		return _sticky;
	}

	/**
	 * Writes the same field as setSticky.
	 */
	public void setIsSticky(boolean isSticky) {
		this._sticky = isSticky;
	}

	public boolean isHidden() {
		return this._hidden;
	}

	public void setHidden(boolean hidden) {
		this._hidden = hidden;
	}

	public boolean hasBackgroundColor() {
		return _hasBackgroundColor;
	}

	public void setHasBackgroundColor(boolean hasBackgroundColor) {
		this._hasBackgroundColor = hasBackgroundColor;
	}

	public void setSticky(boolean sticky) {
		this._sticky = sticky;
	}

	public int getOrder() {
		return _order;
	}

	public void setOrder(int _order) {
		this._order = _order;
	}

	public Content getContent() {
		return _content;
	}

	public void setContent(Content content) {
		this._content = content;
	}

	public StoreElementType getType() {
		return _type;
	}

	public void setType(StoreElementType type) {
		this._type = type;
	}

	public String getReference() {
		return _reference;
	}

	public void setReference(String reference) {
		this._reference = reference;
	}

	public StoreElementTarget getTarget() {
		return _target;
	}

	public void setTarget(StoreElementTarget target) {
		this._target = target;
	}

	public List<String> getImages() {
		return _images;
	}

	public void setImages(List<String> images) {
		this._images = images;
	}

	public StoreElementRender getRender() {
		return _render;
	}

	public void setRender(StoreElementRender render) {
		this._render = render;
	}

	public String getImagesString() {
		return _imagesString;
	}

	public void setImagesString(String imagesString) {
		this._imagesString = imagesString;
	}

	public String getExtraFieldsString() {
		return _extraFieldsString;
	}

	public void setExtraFieldsString(String extraFieldsString) {
		this._extraFieldsString = extraFieldsString;
	}

	@Override
	public String toString() {
		// Prints "null" instead of a size when extraFields is null.
		return "{" + LOG_TAG + " - id:" + _id + " height:" + _height + " type:" + _type + " metadata size:" + (_extraFields == null ? "null" : _extraFields.size()) + "}";
	}

	/**
	 * The content of the store element
	 *
	 */
	public static class Content implements Serializable{

		/*
		 * The width of the item
		 */
		private int _width;
		/**
		 * The height of the item
		 */
		private int _height;

		/**
		 * Default constructor
		 */
		public Content() {
			_width = 0;
			_height = 0;
		}

		/**
		 * Constructor
		 */
		public Content(int width, int height) {
			_width = width;
			_height = height;
		}

		public int getWidth() {
			return _width;
		}

		public void setWidth(int width) {
			this._width = width;
		}

		public int getHeight() {
			return _height;
		}

		public void setHeight(int height) {
			this._height = height;
		}

	}

}
