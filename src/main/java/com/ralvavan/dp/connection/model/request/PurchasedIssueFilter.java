/*
 * Gathers the criteria for a purchased-issue query (a name, a year, a month, title ids,
 * availability values and an external-acquisition flag) and turns them into key/value maps.
 * Callers fill it through the setters and add methods and then read one of three maps.
 * convertFilterObjectToMap holds every criterion that is set.
 * convertFilterObjectToConditionalAndDBMap holds only the name, availability and flag, under
 * different keys. getTitlesDBConditionMap holds only the title ids. Unset criteria are left out,
 * so an empty filter gives an empty map.
 */
package com.ralvavan.dp.connection.model.request;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedIssueFilter {

	public enum PurchasedFilterAvailabilityEnum {
		/**
		 * Each constant carries the uppercase string that goes into the maps, so that string, not
		 * the constant's name, is what gets sent.
		 */
		removeForSale("REMOVEFROMSALE"), readyForSale("READYFORSALE"), comingSoon("COMINGSOON"), soldOut("SOLDOUT");

		String _name = null;

		PurchasedFilterAvailabilityEnum(String name) {
			this._name = name;
		}

		/**
		 * format the fieldList to send it in string format
		 */
		public static String concatFieldList(List<PurchasedFilterAvailabilityEnum> fieldList) {
			StringBuilder builder = new StringBuilder();

			int position = 0;
			int sizeList = fieldList.size();
			// With [readyForSale, soldOut] this builds "'READYFORSALE' | 'SOLDOUT'". An empty list
			// gives "".
			for (PurchasedFilterAvailabilityEnum currentField : fieldList) {
				position++;
				builder.append("'");
				builder.append(currentField._name);
				builder.append("'");
				// The separator is added only while position is below the list size, so nothing
				// follows the last value.
				builder.append(position < sizeList ? " | " : "");
			}

			return builder.toString();
		}

	}

	String _name = null;

	Date _year = null;
	Date _month = null;

	List<String> _titleIds = null;

	List<PurchasedFilterAvailabilityEnum> _availabilities = null;

	Boolean _isExternalAcquisition = null;

	/**
	 * Year becomes four digits and month two, so a March date gives "03". Both formats use the
	 * default locale.
	 */
	SimpleDateFormat _yearFormat = new SimpleDateFormat("yyyy");
	SimpleDateFormat _monthFormat = new SimpleDateFormat("MM");

	public PurchasedIssueFilter() {
		_titleIds = new ArrayList<String>();
		_availabilities = new ArrayList<PurchasedFilterAvailabilityEnum>();
	}

	public void addAvailabilityFilterField(PurchasedFilterAvailabilityEnum availabilityField) {
		// The single add skips values already present. The list overload below does not, so it can
		// add duplicates.
		if (!_availabilities.contains(availabilityField)) {
			_availabilities.add(availabilityField);
		}
	}

	public void addAvailabilityFilterField(List<PurchasedFilterAvailabilityEnum> fieldList) {
		_availabilities.addAll(fieldList);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Date getYear() {
		return _year;
	}

	public void setYear(Date year) {
		_year = year;
	}

	public Date getMonth() {
		return _month;
	}

	public void setMonth(Date month) {
		_month = month;
	}

	public List<String> getTitleIds() {
		return _titleIds;
	}

	/**
	 * The list must not be null. The add methods and convertFilterObjectToMap call methods on it.
	 */
	public void setTitleIds(List<String> titleIds) {
		this._titleIds = titleIds;
	}

	public void addTitleIdList(List<String> titleIds) {
		this._titleIds.addAll(titleIds);
	}

	public void addTitleId(String titleId) {
		if (!_titleIds.contains(titleId)) {
			_titleIds.add(titleId);
		}
	}

	public List<PurchasedFilterAvailabilityEnum> getAvailabilities() {
		return _availabilities;
	}

	public List<String> getAvailabilityNameList() {
		List<String> names = new ArrayList<String>();
		for (PurchasedFilterAvailabilityEnum current : this._availabilities) {
			names.add(current._name);
		}

		return names;
	}

	/**
	 * The list must not be null, because getAvailabilityNameList iterates over it on every
	 * conversion.
	 */
	public void setAvailability(List<PurchasedFilterAvailabilityEnum> availability) {
		this._availabilities = availability;
	}

	public Boolean getIsExternalAcquisition() {
		return _isExternalAcquisition;
	}

	public void setIsExternalAcquisition(Boolean isExternalAcquisition) {
		this._isExternalAcquisition = isExternalAcquisition;
	}

	public Map convertFilterObjectToMap() {
		Map result = new HashMap();

		// TextUtils.isEmpty is true for both null and "", so neither adds a name entry.
		if (!TextUtils.isEmpty(_name)) {
			result.put("name", _name);
		}

		if (_year != null) {
			result.put("year", _yearFormat.format(_year));
		}
		if (_month != null) {
			result.put("month", _monthFormat.format(_month));
		}
		if (!_titleIds.isEmpty()) {
			// The live list goes in, not a copy, so later changes to the filter show up in the
			// map.
			result.put("titleIds", _titleIds);
		}

		List fieldList = getAvailabilityNameList();
		if (!fieldList.isEmpty()) {
			// Only the first name is sent. For example, [comingSoon, soldOut] yields "COMINGSOON".
			result.put("availability", fieldList.get(0));
		}

		if (_isExternalAcquisition != null) {
			result.put("isExternalAcquisition", _isExternalAcquisition);
		}

		return result;

	}

	public Map convertFilterObjectToConditionalAndDBMap() {
		Map result = new HashMap();

		if (!TextUtils.isEmpty(_name)) {
			result.put("name", _name);
		}

		List fieldList = getAvailabilityNameList();
		if (!fieldList.isEmpty()) {
			// This uses the same first-only availability rule, but under the key "available". The
			// flag is stored as "acquirableViaSubscription".
			result.put("available", fieldList.get(0));
		}

		if (_isExternalAcquisition != null) {
			result.put("acquirableViaSubscription", _isExternalAcquisition);
		}

		return result;

	}

	public HashMap getTitlesDBConditionMap() {
		HashMap result = new HashMap();

		getAvailabilityNameList();
		if (!_titleIds.isEmpty()) {
			// A copy goes in here, so later changes to the filter do not alter the returned map.
			result.put("titleBundleId", new ArrayList<String>(_titleIds));
		}

		return result;
	}

}
