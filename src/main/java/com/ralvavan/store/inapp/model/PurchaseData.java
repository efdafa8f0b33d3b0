package com.ralvavan.store.inapp.model;

/**
 * A store purchase waiting for validation by the server, with the ids it was bought for. The
 * field names are kept in saved JSON.
 */
public class PurchaseData extends TransactionData {

	private String _requestId = null;
	private String _payload = null;
	private String _issueId = null;
	private String _titleId = null;
	private String _subscriptionId = null;

	public String getRequestId() {
		return _requestId;
	}

	public void setRequestId(String requestId) {
		this._requestId = requestId;
	}

	public void setPayload(String payload) {
		this._payload = payload;
	}

	public String getIssueId() {
		return _issueId;
	}

	public void setIssueId(String issueId) {
		this._issueId = issueId;
	}

	public String getTitleId() {
		return _titleId;
	}

	public void setTitleId(String titleId) {
		this._titleId = titleId;
	}

	public String getSubscriptionId() {
		return _subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this._subscriptionId = subscriptionId;
	}

}
