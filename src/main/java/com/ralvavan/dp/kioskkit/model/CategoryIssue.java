package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Classe intermédiaire faisant le lien entre les issues, les catégories et l'ordre défini au sein de chacune.
 * 
 */
@DatabaseTable(tableName = CategoryIssue.DB_TABLE_NAME)
public class CategoryIssue implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "CategoryIssue";

    public final static String ID_FIELD_NAME = "id";
    public final static String ISSUE_ID_FIELD_NAME = "issueId";
    public final static String CATEGORY_ID_FIELD_NAME = "categoryId";
    public final static String ISSUE_ORDER_FIELD_NAME = "issueOrder";

    /** Identifiant unique propre à cet objet. */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _id;
    /** issue correspondant au CategoryIssue. */
    @DatabaseField(columnName = ISSUE_ID_FIELD_NAME, foreign = true, index = true)
    private Issue _issue;
    /** Catégorie correspondante au CategoryIssue. */
    @DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
    private Category _category;
    /** Ordre au sein de la catégorie. */
    @DatabaseField(columnName = ISSUE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
    private int _order;

    /** Constructeur vide. */
    public CategoryIssue() {

    }

    /**
     * @param pIssue issue le CategoryIssue.
     * @param pCategory issue la catégorie à ajouter.
     */
    public CategoryIssue(final Issue pIssue, final Category pCategory) {
        // _order keeps its default of 0 here.
        _issue = pIssue;
        _category = pCategory;
        // The id is the category id followed by the issue id with no separator, e.g. "c1" + "42"
        // gives "c142". Both arguments must be non-null.
        _id = _category.getId() + _issue.getId();
    }

    /**
     * @param pIssue issue le CategoryIssue.
     * @param pCategory la catégorie à ajouter.
     * @param order l'ordre au sein de la catégorie.
     */
    public CategoryIssue(final Issue pIssue, final Category pCategory, final int order) {
        _issue = pIssue;
        _category = pCategory;
        _order = order;
        // Same id rule as the two-argument constructor; this overload also sets the order.
        _id = _category.getId() + _issue.getId();
    }

    public String getId() {
        return _id;
    }

    /**
     * @param pId the id to set
     */
    public void setId(final String pId) {
        _id = pId;
    }

    public Issue getIssue() {
        return _issue;
    }

    public void setIssue(final Issue pIssue) {
        _issue = pIssue;
    }

    public Category getCategory() {
        return _category;
    }

    public void setCategory(final Category pCategory) {
        _category = pCategory;
    }

    /**
     * Boxed from the int field, so this never returns null.
     */
    public Integer getOrder() {
        return _order;
    }

    public void setOrder(final int pOrder) {
        _order = pOrder;
    }
}
