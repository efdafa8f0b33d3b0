/*
 * Holds the fields of one received push as a plain mutable bean, filled through its setters and
 * read through its getters; apart from the additional fields map, every field starts unset, so
 * strings and the date are null and the flags are false until set.
 */
package com.ralvavan.store.push.model;

import java.util.Date;
import java.util.HashMap;

/**
 * The content of one received push, as decoded by PushManager.decodePushData.
 */
public class PushData {

    private String _message;
    /**
     * Both flags stay false unless a setter turns them on.
     */
    private boolean _contentAvailable;
    private boolean _newContent;
    private String _issueName;
    private boolean _subscriber;
    private String _titleId;
    private String _issueId;
    /**
     * Null until setSendingDate is called.
     */
    private Date _sendingDate;
    /**
     * Starts as an empty map, so the getter gives null only after setAdditionalFields(null).
     */
    private HashMap<String, String> _additionalFields = new HashMap<String, String>();

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public boolean isContentAvailable() {
        return _contentAvailable;
    }

    public void setContentAvailable(boolean contentAvailable) {
        _contentAvailable = contentAvailable;
    }

    public boolean isNewContent() {
        return _newContent;
    }

    public void setNewContent(boolean newContent) {
        _newContent = newContent;
    }

    public String getIssueName() {
        return _issueName;
    }

    public void setIssueName(String issueName) {
        _issueName = issueName;
    }

    public boolean isSubscriber() {
        return _subscriber;
    }

    public void setSubscriber(boolean subscriber) {
        _subscriber = subscriber;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        _titleId = titleId;
    }

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    public Date getSendingDate() {
        return _sendingDate;
    }

    public void setSendingDate(Date sendingDate) {
        _sendingDate = sendingDate;
    }

    /**
     * Returns this same map, not a copy, so changes a caller makes to it show up in this object.
     */
    public HashMap<String, String> getAdditionalFields() {
        return _additionalFields;
    }

    public void setAdditionalFields(HashMap<String, String> additionalFields) {
        _additionalFields = additionalFields;
    }
}
