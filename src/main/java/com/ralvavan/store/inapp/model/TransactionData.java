/*
 * Holds one in-app purchase record: a receipt JSON string, its signature, an API version, an
 * arbitrary tag object and a sandbox flag. Each is read and written through plain accessors with
 * no checks, and all start as null or false.
 */
package com.ralvavan.store.inapp.model;

public class TransactionData {

	private String _receipJson = null;
	private String _signature = null;
	private String _apiVersion = null;
	/**
	 * Any object may be attached here; nothing in this class reads or interprets it.
	 */
	private Object _tag = null;
	private boolean _isSandboxMode = false;

	public String getReceipJson() {
		return _receipJson;
	}

	public void setReceipJson(String receipJson) {
		this._receipJson = receipJson;
	}

	public String getSignature() {
		return _signature;
	}

	public void setSignature(String signature) {
		this._signature = signature;
	}

	public String getApiVersion() {
		return _apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this._apiVersion = apiVersion;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object tagObject) {
		this._tag = tagObject;
	}

	public boolean isSandboxMode() {
		return _isSandboxMode;
	}

	public void setIsSandboxMode(boolean isSandboxMode) {
		this._isSandboxMode = isSandboxMode;
	}

}
