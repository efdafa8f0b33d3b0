package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.HashcodeUtils;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ORMLite table of titles. List and map values are stored as serialized byte arrays and decoded
 * lazily into fields that have no column.
 */
@DatabaseTable(tableName = "Title")
public final class Title implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public static final String DB_TABLE_NAME = "Title";

    // Fields
    public static final String ID_FIELD_NAME = "id";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String NAME_FIELD_NAME = "name";
    /**
     * The creation date column annotation repeats this string as a literal, so both must change
     * together.
     */
    public static final String CREATION_DATE_FIELD_NAME = "creationDate";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String ENABLE_FIELD_NAME = "enable";
    public static final String PERIODICITY_FIELD_NAME = "periodicity";
    public static final String LANGUAGE_CODE_FIELD_NAME = "languageCode";
    /**
     * Column name for the serialized header image list.
     */
    public static final String HEADER_IMAGES = "headerImages";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String ISSUES_FIELD_NAME = "issues";
    public static final String PRODUCTS_FIELD_NAME = "products";



    /**
     * The title ID
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;

    /**
     * The title name
     */
    @DatabaseField(columnName = NAME_FIELD_NAME)
    private String _name;

    /**
     * The title description
     */
    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
    private String _description;

    /**
     * The title type
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private String _type;
    /**
     * The language code
     */
    @DatabaseField(columnName = LANGUAGE_CODE_FIELD_NAME)
    private String _languageCode;
    /**
     * The pubications periodicity
     */
    @DatabaseField(columnName = PERIODICITY_FIELD_NAME)
    private String _periodicity;



    /**
     * Serialized metadatas
     */
    @DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
    protected byte[] _metadata;

    /**
     * Deserialized metadatas
     */
    public HashMap<String, Object> _metadatas;


    /**
     * The creation date.
     */
    @DatabaseField(columnName = "creationDate", dataType = DataType.DATE_LONG)
    private Date _creationDate;

    /**
     * The enable flag
     */
    @DatabaseField(columnName = ENABLE_FIELD_NAME)
    private boolean _enable;



    /**
     * Persisted form of the header images. _headerImages below has no column and caches the
     * decoded list.
     */
    @DatabaseField(columnName = HEADER_IMAGES, dataType = DataType.BYTE_ARRAY)
    private byte[] _headerImagesBin;

    protected List<String> _headerImages;

    /**
     * Issues and products are not loaded with the title. Both collections stay null on a Title
     * created with new, such as one from getTitleFromTitleInfo.
     */
    @ForeignCollectionField(columnName = ISSUES_FIELD_NAME, eager = false)
    private ForeignCollection<Issue> _issues;

    @ForeignCollectionField(columnName = PRODUCTS_FIELD_NAME, eager = false)
    private ForeignCollection<Product> _products;

    /**
	 * @return the titleId
	 */
    public String getId() {
        return _id;
    }

	/**
     * @param id the titleId to set
	 */
    public void setId(String id) {
        this._id = id;
	}

	/**
     * @return the title name
	 */
    public String getName() {
        return _name;
	}

	/**
     * @param name the title name to set
	 */
    public void setName(String name) {
        this._name = name;
	}

	/**
     * @return the titleDescription
	 */
    public String getDescription() {
        return _description;
	}

	/**
     * @param description the titleDescription to set
	 */
    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * @return the title type
     */
    public String getType() {
        return _type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this._type = type;
    }

    /**
     * @return the languageCode
     */
    public String getLanguageCode() {
        return _languageCode;
    }

    /**
     * @param languageCode the languageCode to set
     */
    public void setLanguageCode(String languageCode) {
        this._languageCode = languageCode;
    }

    /**
     * @return the periodicity
     */
    public String getPeriodicity() {
        return _periodicity;
    }

    /**
     * @param periodicity the periodicity to set
     */
    public void setPeriodicity(String periodicity) {
        this._periodicity = periodicity;
    }

    /**
     * @return the metadata
     */
    public byte[] getMetaData() {
        return _metadata;
    }

    /**
     * Get the metadatas
     *
     * @return the metadatas
     */
    public HashMap<String, Object> getMetaDatas() {
        // Decodes the stored bytes on the first call and caches the map for later calls.
        if (_metadatas == null) {
            _metadatas = (HashMap<String, Object>)FastSerializer.fromByteArray(_metadata);
        }
        return _metadatas;
    }

    /**
     * Set the metadatas
     *
     * @param metadatas the metadatas to set
     */
    public void setMetadatas(HashMap<String, Object> metadatas) {
        // The map becomes the cache even when it is null or empty. In that case the stored bytes
        // keep their previous value.
        this._metadatas = metadatas;

        if (metadatas != null && !metadatas.isEmpty()) {
            _metadata = FastSerializer.toByteArray(metadatas);
        }
    }

    /**
     * Set the metadatas
     *
     * @param metadatas the metadatas to set
     */
    public void setMetadatas(byte[] metadatas) {
        _metadata = metadatas;
    }


    /**
     * Get the creation date.
     *
     * @return the creation date
     */
    public Date getCreationDate() {
        return _creationDate;
    }

    /**
     * Set the creation date.
     *
     * @param creationDate creation date.
     */
    public void setCreationDate(Date creationDate) {
        this._creationDate = creationDate;
    }

    /**
     * @return the enable
     */
    public boolean isEnable() {
        return _enable;
    }

    /**
     * @param enable the enable to set
     */
    public void setEnable(boolean enable) {
        this._enable = enable;
    }

    public void setHeaderImagesBin(byte[] headerImagesBin) {
        _headerImagesBin = headerImagesBin;
    }

    public void setHeaderImages(List<String> headerImages) {
        this._headerImages = headerImages;
        if (headerImages != null && !headerImages.isEmpty()) {
            _headerImagesBin = FastSerializer.toByteArray(headerImages);
        }
    }

    public List<String> getHeaderImages() {
        if (_headerImages == null) {
            _headerImages = (List<String>)FastSerializer.fromByteArray(_headerImagesBin);
            if (_headerImages == null) {
                _headerImages = new ArrayList<String>();
            }
        }

        return _headerImages;
    }

	/**
     * @return the issues
	 */
    public List<Issue> getIssues() {
        // Returns a new list on every call, empty when the collection is not set. Changes to the
        // returned list do not reach the database.
        List<Issue> issueList = new ArrayList<Issue>();
        if (_issues != null) {
            issueList = new ArrayList<Issue>(_issues);
        }
        return issueList;
	}

    public void setIssues(ForeignCollection<Issue> issues) {
        this._issues = issues;
    }

	/**
     * Retrieves the product whose issue type matches the type of the given issue.
     * 
     * @param issue the issue to match
	 * @return the product
	 */
    public Product getProductForIssue(Issue issue) {
        // Returns the first product whose issue type equals the given issue's type, or null if
        // none matches. The products collection must be set, and issue must not be null.
        Product result = null;

        CloseableIterator<Product> productsCloseableIterator = _products.closeableIterator();
        try {
            try {
                // The loop stops as soon as a match is found, so later products are not read.
                while (productsCloseableIterator.hasNext() && result == null) {
                    Product testProduct = productsCloseableIterator.next();

                    if (testProduct.getTypeOfIssue() != null && testProduct.getTypeOfIssue().equals(issue.getType())) {
                        result = testProduct;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The iterator is always closed, even after an error, so the database cursor behind
            // the lazy collection is released.
            try {
                productsCloseableIterator.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public ArrayList<Product> getProducts() {
        ArrayList<Product> productList = new ArrayList<Product>();
        if (_products != null) {
            // Unlike getProductForIssue, a title without a products collection returns an empty
            // list.
            CloseableWrappedIterable<Product> productsWrappedIterable = _products.getWrappedIterable();
            try {
                try {
                    for (Product item : productsWrappedIterable) {
                        productList.add(item);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                try {
                    productsWrappedIterable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productList;

    }

    public void setProducts(ForeignCollection<Product> products) {
        _products = products;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Creates a title from the server titleInfo.
     * The created Title is not stored in db.
     *
     * @param titleInfo titleInfo from which Title will be created
     * @return the title
     */
    public static Title getTitleFromTitleInfo(TitleInfo titleInfo) {
        // The issue and product collections are left unset, so getIssues and getProducts return
        // empty lists for this title.
        Title title = new Title();
        title.setCreationDate(titleInfo.getCreationDate());
        title.setDescription(titleInfo.getDescription());
        title.setEnable(titleInfo.isEnable());
        title.setId(titleInfo.getId());
        title.setName(titleInfo.getName());
        title.setLanguageCode(titleInfo.getLanguageCode());
        title.setPeriodicity(titleInfo.getPeriodicity());
        // The cast requires the info's metadata to be a HashMap. Any other map type throws
        // ClassCastException.
        title.setMetadatas((HashMap<String, Object>) titleInfo.getMetadata());
        title.setType(titleInfo.getType());
        // A null or empty list leaves the header image bytes null, and getHeaderImages then
        // returns an empty list.
        title.setHeaderImages(titleInfo.getHeaderImages());
        return title;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder strb = new StringBuilder();
        strb.append("{Title");
        strb.append(" ").append(ID_FIELD_NAME).append(":").append(_id);
        strb.append(" ").append(NAME_FIELD_NAME).append(":").append(_name);
        strb.append("}");
        return strb.toString();
    }

    /**
     * Titles with the same id are equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof Title && _id != null && _id.equals(((Title) object)._id);
    }

    /**
     * the hashcode.
     */
    @Override
    public int hashCode() {
        // The hash combines the class hash with _id, so titles with the same id hash alike.
        return HashcodeUtils.hashcode(getClass().hashCode(), _id);
    }
}
