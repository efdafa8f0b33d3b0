package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Classe intermédiaire faisant le lien entre les titres, les catégories et l'ordre défini au sein de chacune.
 */
@DatabaseTable(tableName = CategoryTitle.DB_TABLE_NAME)
public class CategoryTitle implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "CategoryTitle";

    public final static String ID_FIELD_NAME = "id";
    public final static String TITLE_ID_FIELD_NAME = "titleId";
    public final static String CATEGORY_ID_FIELD_NAME = "categoryId";
    public final static String TITLE_ORDER_FIELD_NAME = "titleOrder";

    /** Identifiant unique propre à cet objet. */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;
    /** titre correspondant au CategoryTitle. */
    @DatabaseField(columnName = TITLE_ID_FIELD_NAME, foreign = true, index = true)
    private Title _title;
    /** Catégorie correspondante au CategoryTitle. */
    @DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
    private Category _category;
    /** Ordre au sein de la catégorie. */
    @DatabaseField(columnName = TITLE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
    private int _order;

    /** Constructeur vide. */
    public CategoryTitle() {

    }

    /**
     * @param title le titre du CategoryTitle.
     * @param category la catégorie à ajouter.
     */
    public CategoryTitle(final Title title, final Category category) {
        // An order of -1 marks "no order given", whereas CategoryIssue leaves its order at 0.
        this(title, category, -1);
    }

    /**
     * @param title le titre du CategoryTitle.
     * @param category la catégorie à ajouter.
     * @param order l'ordre au sein de la catégorie.
     */
    public CategoryTitle(final Title title, final Category category, final int order) {
        _title = title;
        _category = category;

        // With a null category the id stays null and must be set through setId. Otherwise title
        // must be non-null.
        if (_category != null) {
            // The id is the category id followed by the title id, e.g. "c1" + "t7" gives "c1t7".
            _id = _category.getId() + title.getId();
        }

        _order = order;
    }

    /**
     * @return l'id
     */
    public String getId() {
        return _id;
    }

    /**
     * @param id l'id a sété
     */
    public void setId(final String id) {
        _id = id;
    }

    /**
     * @return le titre
     */
    public Title getTitle() {
        return _title;
    }

    /**
     * @param title le titre à sété
     */
    public void setTitle(final Title title) {
        _title = title;
    }

    /**
     * @return la category
     */
    public Category getCategory() {
        return _category;
    }

    /**
     * @param category la catégory a sété
     */
    public void setCategory(final Category category) {
        // The id is not recomputed when the category or title changes afterwards.
        _category = category;
    }

    /**
     * @return l'ordre
     */
    public Integer getOrder() {
        // Boxed from the int field, so this never returns null; -1 means no order was given.
        return _order;
    }

    /**
     * @param order l'ordre a sété
     */
    public void setOrder(final int order) {
        _order = order;
    }
}
