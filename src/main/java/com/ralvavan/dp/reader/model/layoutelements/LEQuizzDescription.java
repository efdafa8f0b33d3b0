/*
 * Models a quiz: the ids of its question elements, the ids of the boxes that show the tries left,
 * the number of tries, the pass and maximum scores, the xAPI activity fields, and action lists
 * grouped by a type string. The parser fills the fields from the quiz tag and adds one list per
 * nested actions tag; callers fetch a group with getAveActionDescriptionFromType.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A quiz: the ids of its question elements and of the boxes showing the tries left, its tries,
 * scores, xAPI activity, and its end actions by type (successActions, badTryActions, failActions).
 */
public class LEQuizzDescription extends LayoutElementDescription {
    /**
     * 0 when the document gives no maxAttempt.
     */
    public int _maxAttempt;
    public boolean _autoSaved;
    public float _maxScore;
    public float _passScore;
    public String _activityId;
    public String _activityName;
    public String _activityDescription;
    /**
     * Split from a space-separated attribute; an empty list when the attribute is absent.
     */
    public List<String> _layoutElementIds = new ArrayList<>();
    public List<String> _attemptBoxesList = new ArrayList<>();
    /**
     * The parser creates one list per actions tag, so a second tag with the same type replaces the
     * first list.
     */
    public Map<String, List<AveActionDescription>> _actions = new HashMap<>();

    public int getMaxAttempt() {
        return _maxAttempt;
    }

    public boolean isAutoSaved() {
        return _autoSaved;
    }

    public float getMaxScore() {
        return _maxScore;
    }

    public float getPassScore() {
        return _passScore;
    }

    public String getActivityId() {
        return _activityId;
    }

    public String getActivityName() {
        return _activityName;
    }

    public String getActivityDescription() {
        return _activityDescription;
    }

    public List<String> getLayoutElementIds() {
        return _layoutElementIds;
    }

    public List<String> getAttemptBoxesList() {
        return _attemptBoxesList;
    }

    public List<AveActionDescription> getAveActionDescriptionFromType(String type) {
        // Returns null for a type that has no actions tag.
        return _actions.get(type);
    }
}
