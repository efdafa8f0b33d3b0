/*
 * ORMLite-mapped category entity. Image id lists and metadata are stored as JSON text columns and
 * parsed lazily into cached lists and a map on first access. Categories form a tree through an
 * indexed foreign parent reference and a lazily loaded foreign collection of subcategories. The
 * item type is kept both as an int column and as a cached enum. Equality and hashing depend on the
 * id alone, and updateFromCategory copies another instance's persisted fields into this one.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.utils.HashcodeUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.observer.AFIObserver;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Modèle des catégories.
 */
@DatabaseTable(tableName = Category.DB_TABLE_NAME)
public final class Category implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String DB_TABLE_NAME = "Category";

	public final static String ID_FIELD_NAME = "id";
	public final static String NAME_FIELD_NAME = "name";
	public final static String DESCRIPTION_FIELD_NAME = "description";
	public final static String HEADER_TEXT_FIELD_NAME = "headerText";
	public final static String TYPE_OF_ITEMS_FIELD_NAME = "typeOfItems";
	public final static String SUBCATEGORIES_COUNT_FIELD_NAME = "subcategoriesCount";
	public final static String ITEMS_COUNT_FIELD_NAME = "itemsCount";
	public final static String CATEGORIES_FIELD_NAME = "categories";
	public final static String CATEGORY_PARENT_ID_FIELD_NAME = "categoryParentId";
	public final static String IMAGES_IDS_FIELD_NAME = "imagesIds";
	public final static String HEADER_IMAGES_IDS_FIELD_NAME = "headerImagesIds";
	public final static String METADATA_FIELD_NAME = "metadata";

	/**
	 * Primary key column; equals and hashCode use only this value.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;
	/** Nom de la catégorie. */
	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String _name;
	/** Description de la catégorie. */
	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
	private String _description;
	/** Texte de l'images d'entête. */
	@DatabaseField(columnName = HEADER_TEXT_FIELD_NAME)
	private String _headerText;
	/** Type d'éléments contenus dans la catégorie. */
	@DatabaseField(columnName = TYPE_OF_ITEMS_FIELD_NAME)
	private int _typeOfItems;
	/** Nombres de sous-catégories contenues dans cette catégorie. */
	@DatabaseField(columnName = SUBCATEGORIES_COUNT_FIELD_NAME)
	private int _subcategoriesCount;
	/** Nombres d'éléments contenus dans cette catégorie. */
	@DatabaseField(columnName = ITEMS_COUNT_FIELD_NAME)
	private int _itemsCount;
	/**
	 * With eager = false, ORMLite fetches child rows when the collection is iterated, not when the
	 * parent row is loaded.
	 */
	@ForeignCollectionField(columnName = CATEGORIES_FIELD_NAME, eager = false)
	private ForeignCollection<Category> _subcategories;
	/**
	 * Stored as the parent's id in an indexed column; this is the child side of the subcategory
	 * collection above.
	 */
	@DatabaseField(columnName = CATEGORY_PARENT_ID_FIELD_NAME, foreign = true, index = true)
	protected Category _categoryParent;
	// Liste des ids des médias pour ce type dans cette catégorie
	@DatabaseField(columnName = IMAGES_IDS_FIELD_NAME)
	private String _imagesIdsString;
	/**
	 * JSON array text of header image ids, parsed on demand by getHeaderImagesIds.
	 */
	@DatabaseField(columnName = HEADER_IMAGES_IDS_FIELD_NAME)
	private String _headerImagesIdsString;
	/**
	 * JSON object text, turned into a map on demand by getMetaDatas.
	 */
	@DatabaseField(columnName = METADATA_FIELD_NAME)
	private String _metadatasString;

	/**
	 * Cache built from the matching JSON column. Once built it stays in place even if the string
	 * is later replaced through its setter.
	 */
	private List<String> _imageIdsList;
	private List<String> _headerImageIdsList;
	/** Dictionnaire des métadonnées de la catégories. */
	private HashMap<String, Object> _metadatas;
	private List<Issue> _issues;
	private List<Title> _titles;
	/**
	 * Marked transient, so it is left out of Java serialization of the category.
	 */
	private transient List<AFIObserver> _observers;
	/**
	 * Enum form of _typeOfItems, filled by getTypeOfItems or setTypeOfItems.
	 */
	private CategoryTypeOfItems _categoryTypeOfItems;

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public String getHeaderText()
	{
		return _headerText;
	}

	public void setHeaderText(String headerText)
	{
		_headerText = headerText;
	}

	public String getImagesIdsString()
	{
		return _imagesIdsString;
	}

	public void setImagesIdsString(String imagesIdsString)
	{
		this._imagesIdsString = imagesIdsString;
	}

	/**
	 * Converts the stored int code to the enum only on the first call, then returns the cached
	 * value.
	 */
	public CategoryTypeOfItems getTypeOfItems()
	{
		if (_categoryTypeOfItems == null)
		{
			_categoryTypeOfItems = CategoryTypeOfItems.valueOf(_typeOfItems);
		}
		return _categoryTypeOfItems;
	}

	/**
	 * Keeps both forms in step: the enum for callers and its integer code for the database column.
	 * A null argument throws NullPointerException on getCode.
	 */
	public void setTypeOfItems(CategoryTypeOfItems typeOfItems)
	{
		_categoryTypeOfItems = typeOfItems;
		_typeOfItems = typeOfItems.getCode();
	}

	public String getHeaderImagesIdsString()
	{
		return _headerImagesIdsString;
	}

	public void setHeaderImagesIdsString(String headerImagesIdsString)
	{
		this._headerImagesIdsString = headerImagesIdsString;
	}

	public int getSubcategoriesCount()
	{
		return _subcategoriesCount;
	}

	public void setSubcategoriesCount(int subcategoriesCount)
	{
		_subcategoriesCount = subcategoriesCount;
	}

	public int getItemsCount()
	{
		return _itemsCount;
	}

	public void setItemsCount(int issuesCount)
	{
		_itemsCount = issuesCount;
	}

	public String getMetaDatasString()
	{
		return _metadatasString;
	}

	public void setMetaDatasString(String metadatasString)
	{
		this._metadatasString = metadatasString;
	}

	public ForeignCollection<Category> getSubcategories()
	{
		return _subcategories;
	}

	public void setSubcategories(ForeignCollection<Category> subcategories)
	{
		this._subcategories = subcategories;
	}

	public Category getCategoryParent()
	{
		return _categoryParent;
	}

	public void setCategoryParent(Category categoryParent)
	{
		this._categoryParent = categoryParent;
	}

	/**
	 * Parses the JSON text once. If the column is null or holds the text "null" in any letter
	 * case, the result is a new empty mutable list. Later calls return that same list instance.
	 */
	public List<String> getImagesIds()
	{
		if (_imageIdsList == null)
		{
			if (_imagesIdsString != null && !_imagesIdsString.equalsIgnoreCase("null"))
			{
				_imageIdsList = JSONUtils.createListFromJsonArray(_imagesIdsString);
			}
			else
			{
				_imageIdsList = new ArrayList<String>();
			}
		}
		return _imageIdsList;
	}

	/**
	 * Same lazy parsing and empty-list fallback as getImagesIds, applied to the header image
	 * column.
	 */
	public List<String> getHeaderImagesIds()
	{
		if (_headerImageIdsList == null)
		{
			if (_headerImagesIdsString != null && !_headerImagesIdsString.equalsIgnoreCase("null"))
			{
				_headerImageIdsList = JSONUtils.createListFromJsonArray(_headerImagesIdsString);
			}
			else
			{
				_headerImageIdsList = new ArrayList<String>();
			}
		}
		return _headerImageIdsList;
	}

	/**
	 * Lazily builds the metadata map, or an empty map when the column is null or "null". toString
	 * prints this field directly, so it shows null until this method has run.
	 */
	public HashMap<String, Object> getMetaDatas()
	{
		if (_metadatas == null)
		{
			if (_metadatasString != null && !_metadatasString.equalsIgnoreCase("null"))
			{
				_metadatas = JSONUtils.dictionaryWithJSONString(_metadatasString);
			}
			else
			{
				_metadatas = new HashMap<String, Object>();
			}
		}

		return _metadatas;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		return "{Category id:" + _id + " name:" + _name + " metadatas:" + _metadatas + "}";
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Category))
		{
			return false;
		}
		Category c = (Category) o;
		return (c.getId().equals(this._id));
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Mixes the class hash with the id, so it agrees with equals, which also looks only at the
		// id.
		return HashcodeUtils.hashcode(getClass().hashCode(), _id);
	}

	/**
	 * Copies every persisted field from the given category, including the id, the parent and the
	 * subcategory collection reference. The cached image lists and metadata map are not cleared,
	 * so values parsed earlier keep their old content. Reading the source's type through
	 * getTypeOfItems also fills that source's enum cache.
	 */
	public void updateFromCategory(Category category)
	{
		setCategoryParent(category.getCategoryParent());
		setDescription(category.getDescription());

		setHeaderImagesIdsString(category.getHeaderImagesIdsString());
		setHeaderText(category.getHeaderText());

		setId(category.getId());

		setImagesIdsString(category.getImagesIdsString());
		setItemsCount(category.getItemsCount());
		setMetaDatasString(category.getMetaDatasString());
		setName(category.getName());
		setSubcategories(category.getSubcategories());
		setSubcategoriesCount(category.getSubcategoriesCount());
		setTypeOfItems(category.getTypeOfItems());

	}
}
