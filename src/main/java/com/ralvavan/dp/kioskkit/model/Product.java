/*
 * Holds one product as a database row and builds it from the server's ProductInfo. A subscription
 * points to its family product through subscriptionFamily. The family reads its members back
 * through the lazy _subscriptions collection, which ORMLite fills from that same column. The kind
 * is stored as an int code and converted to and from ConnectionGlobals.ProductKind by its getter
 * and setter, and compareTo places null labels and ids before any others.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * ORMLite table of products: issue products and subscriptions. A subscription belongs to a
 * family (itself a product) through subscriptionFamily. Products sort by label, then id.
 */
@DatabaseTable(tableName = "Product")
public class Product implements Serializable, Comparable<Product> {

    private static final long serialVersionUID = 1L;

    private static final String AUTO_ID_PREFIX = "auto";

    @DatabaseField(columnName = "id", id = true)
    private String _id;
    @DatabaseField(columnName = "sku")
    private String _sku;
    @DatabaseField(columnName = "price")
    private String _price;
    @DatabaseField(columnName = "label")
    private String _label;
    /**
     * Code of the {@link ConnectionGlobals.ProductKind}.
     */
    @DatabaseField(columnName = "kind")
    private int _kind = ConnectionGlobals.ProductKind.Unknown.getProductKind();
    @DatabaseField(columnName = "subscriptionInterval")
    private String _subscriptionInterval;
    @DatabaseField(columnName = "isSubscribed")
    private boolean _subscribed;
    @DatabaseField(columnName = "typeOfIssue")
    private String _typeOfIssue;
    @DatabaseField(columnName = "title", foreign = true, foreignAutoRefresh = true, index = true)
    private Title _title;
    @DatabaseField(columnName = "subscriptionFamily", foreign = true, foreignAutoRefresh = true, index = true)
    private Product _subscriptionFamily;
    /**
     * foreignFieldName ties this collection to _subscriptionFamily, so it holds the products whose
     * family column points at this product.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "_subscriptionFamily")
    private ForeignCollection<Product> _subscriptions;

    public Product() {
    }

    /**
     * @return a new id for a generated subscription family; these products are deleted after each
     * title update
     */
    public static String getAutoId() {
        // Example: the result is "auto" followed by a random 36-character UUID string, so each
        // call gives a new id that starts with the prefix.
        return AUTO_ID_PREFIX + UUID.randomUUID().toString();
    }

    /**
     * Creates a product from the server info; it is not stored.
     */
    public static Product getProductFromProductInfo(ProductInfo productInfo, Title title) {
        Product product = new Product();
        product.updateProductFromProductInfo(productInfo, title);
        return product;
    }

    /**
     * Copies the server info; a price the server leaves empty keeps the one from the store.
     */
    public void updateProductFromProductInfo(ProductInfo productInfo, Title title) {
        _id = productInfo.getProductId();
        _sku = productInfo.getSku();
        // Example: a server price of null or "" leaves the current price in place, while "2.99"
        // replaces it.
        if (productInfo.getPrice() != null && productInfo.getPrice().length() > 0) {
            _price = productInfo.getPrice();
        }
        _label = productInfo.getLabel();
        // The subscribed flag and the subscription family are not touched here, so updating an
        // existing product keeps them.
        setKind(productInfo.getKind());
        _subscriptionInterval = productInfo.getSubscriptionInterval();
        _typeOfIssue = productInfo.getTypeOfIssue();
        _title = title;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public ConnectionGlobals.ProductKind getKind() {
        // Converts the stored int code back to the enum through ProductKind.getProductKind.
        return ConnectionGlobals.ProductKind.getProductKind(_kind);
    }

    public void setKind(ConnectionGlobals.ProductKind kind) {
        _kind = kind.getProductKind();
    }

    public String getSubscriptionInterval() {
        return _subscriptionInterval;
    }

    public void setSubscriptionInterval(String subscriptionInterval) {
        _subscriptionInterval = subscriptionInterval;
    }

    public boolean isSubscribed() {
        return _subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        _subscribed = subscribed;
    }

    public String getTypeOfIssue() {
        return _typeOfIssue;
    }

    public void setTypeOfIssue(String typeOfIssue) {
        _typeOfIssue = typeOfIssue;
    }

    /**
     * @return the issue types the product gives access to, from its comma separated typeOfIssue
     */
    public List<String> getTypeOfIssueFilteredList() {
        List<String> types = new ArrayList<String>();
        if (_typeOfIssue != null) {
            // Example: " a, ,b " splits into " a", " " and "b ", and trimming and dropping the
            // empty parts gives [a, b]. A null typeOfIssue gives an empty list.
            for (String type : _typeOfIssue.split(",")) {
                if (type.trim().length() > 0) {
                    types.add(type.trim());
                }
            }
        }
        return types;
    }

    public Title getTitle() {
        return _title;
    }

    public void setTitle(Title title) {
        _title = title;
    }

    public Product getSubscriptionFamily() {
        return _subscriptionFamily;
    }

    public void setSubscriptionFamily(Product subscriptionFamily) {
        _subscriptionFamily = subscriptionFamily;
    }

    /**
     * @return the stored products of this family, empty for a product not read from the database
     */
    public Collection<Product> getSubscriptions() {
        // Copying into a new list iterates the lazy collection, which queries the database. It
        // also lets callers change the result without touching the stored rows.
        List<Product> subscriptions = new ArrayList<Product>();
        if (_subscriptions != null) {
            subscriptions.addAll(_subscriptions);
        }
        return subscriptions;
    }

    @Override
    public int compareTo(Product other) {
        int byLabel = compare(_label, other._label);
        // Example: two products labelled "Annual" tie on the label, so their ids "p1" and "p2"
        // decide and "p1" comes first.
        return byLabel != 0 ? byLabel : compare(_id, other._id);
    }

    private static int compare(String first, String second) {
        if (first == null || second == null) {
            // Nulls come before any string and two nulls are equal. Testing for null first keeps
            // compareTo from being called on null.
            return first == second ? 0 : (first == null ? -1 : 1);
        }
        return first.compareTo(second);
    }
}
