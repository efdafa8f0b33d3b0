/*
 * Holds the fields a purchased-issue list is sorted by, plus an optional ascending flag, and turns
 * them into a map. Fields are kept in the order they are added. convertPurchaseOrderObjectToMap
 * sends their string names under "field" and the flag under "asc". Each key is omitted while its
 * value is unset.
 */
package com.ralvavan.dp.connection.model.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedIssueOrder {

	public enum PurchasedFieldOrderEnum {
		/**
		 * publicationDate maps to "publication_date". The other constants keep their own names.
		 */
		name("name"), availability("availability"), version("version"), publicationDate("publication_date");

		String _name = null;

		PurchasedFieldOrderEnum(String name) {
			this._name = name;
		}

		public static String concatFieldList(List<PurchasedFieldOrderEnum> fieldList) {
			StringBuilder builder = new StringBuilder();

			int position = 0;
			int sizeList = fieldList.size();
			for (PurchasedFieldOrderEnum currentField : fieldList) {
				position++;
				builder.append("'");
				builder.append(currentField._name);
				builder.append("'");
				// For [name, publicationDate] this builds "'name' | 'publication_date'".
				builder.append(position < sizeList ? " | " : "");
			}

			return builder.toString();
		}

	}

	List<PurchasedFieldOrderEnum> _fieldList = null;

	Boolean _isAscending = null;

	public PurchasedIssueOrder() {
		_fieldList = new ArrayList<PurchasedFieldOrderEnum>();
	}

	public void addPurchasedOrderField(PurchasedFieldOrderEnum field) {
		// Adding a field already present is ignored. The list overload below adds without that
		// check.
		if (!_fieldList.contains(field)) {
			_fieldList.add(field);
		}
	}

	public void addPurchasedOrderFieldList(List<PurchasedFieldOrderEnum> fieldList) {
		_fieldList.addAll(fieldList);
	}

	public List<PurchasedFieldOrderEnum> getPurchasedOrderFieldList() {
		return _fieldList;
	}

	public List<String> getPurchasedOrderFieldNameList() {
		List<String> names = new ArrayList<String>();
		for (PurchasedFieldOrderEnum current : this._fieldList) {
			names.add(current._name);
		}

		return names;
	}

	public Boolean getIsAscending() {
		return _isAscending;
	}

	public void setIsAscending(Boolean isAscending) {
		this._isAscending = isAscending;
	}

	public Map convertPurchaseOrderObjectToMap() {
		Map result = new HashMap();

		List<String> fieldList = getPurchasedOrderFieldNameList();
		if (!fieldList.isEmpty()) {
			// The names keep insertion order. An empty field list omits the "field" key.
			result.put("field", fieldList);
		}
		// A null flag leaves "asc" out of the map entirely.
		if (getIsAscending() != null) {
			result.put("asc", getIsAscending());
		}

		return result;
	}

}
