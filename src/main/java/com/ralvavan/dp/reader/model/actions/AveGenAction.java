package com.ralvavan.dp.reader.model.actions;

/**
 * A generic action: its name ("check", "submit", "setText" ...), the id of the element it is run
 * on, and its data as an action XML ("<action><actionData text="..."/></action>").
 */
public class AveGenAction extends AveActionDescription {
    private final String _actionName;
    private String _contentId;
    private String _typeId;
    private String _actionXml;

    public AveGenAction(String actionName) {
        _actionName = actionName;
    }

    public AveGenAction(AveGenAction copy) {
        this(copy._actionName);
        _contentId = copy._contentId;
        _typeId = copy._typeId;
        _actionXml = copy._actionXml;
    }

    public String getActionName() {
        return _actionName;
    }

    public String getContentId() {
        return _contentId;
    }

    public void setContentId(String contentId) {
        _contentId = contentId;
    }

    public void setTypeId(String typeId) {
        _typeId = typeId;
    }

    public String getActionXml() {
        return _actionXml;
    }

    public void setActionXml(String actionXml) {
        _actionXml = actionXml;
    }
}
