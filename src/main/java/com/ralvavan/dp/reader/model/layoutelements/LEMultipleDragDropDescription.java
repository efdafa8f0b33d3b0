/*
 * Models a drag-and-drop question: dragItem ids mapped to their texts, dropZone ids mapped to
 * theirs, and a two-level map from zone id and item id to the data of that pairing. Each pairing
 * holds whether it is correct, its score, an optional highlight color, a zone type and the actions
 * to run. The parser fills these while reading dragItem, dropZone and couple tags, and the score
 * bounds come from the dragDrop tag.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A drag-and-drop question: its drag items and zones (ids to texts) and, for each zone and item
 * dropped there, what that couple is worth and does.
 */
public class LEMultipleDragDropDescription extends LayoutElementDescription {

    /**
     * Couples start as DROP; the parser switches to HOOVER only when zoneType is "hoover" and
     * never sets UNDEFINED.
     */
    public enum ZoneType { UNDEFINED, HOOVER, DROP }

    /**
     * An item dropped in a zone: right or wrong, its score, the color it gives the zone, its actions.
     */
    public static class ActionZoneDragItemData {
        public String _actionZoneId;
        public String _dragItemId;
        public boolean _correct;
        public double _score;
        /**
         * Boxed so that null can mean no highlight; hasHighlight tells that case apart from a real
         * color.
         */
        public Integer _highlightColor;
        public ZoneType _zoneType = ZoneType.DROP;
        public List<AveActionDescription> _aveActionDescriptions = new ArrayList<>();

        public boolean isCorrect() {
            return _correct;
        }

        public double getScore() {
            return _score;
        }

        public List<AveActionDescription> getAveActionDescriptions() {
            return _aveActionDescriptions;
        }

        public String getDragItemId() {
            return _dragItemId;
        }

        public String getActionZoneId() {
            return _actionZoneId;
        }

        public int getHighlightColor() {
            // An unset color reads as 0, which is also a fully transparent color, so callers
            // should check hasHighlight first.
            return _highlightColor == null ? 0 : _highlightColor;
        }

        public boolean hasHighlight() {
            return _highlightColor != null;
        }

        public ZoneType getZoneType() {
            return _zoneType;
        }
    }

    /** zone id to item id to couple */
    public static class ActionZonesDataMap {
        /**
         * Outer key is the zone id, inner key the item id; the parser creates a zone's inner map
         * on its first couple, and a later couple for the same zone and item replaces the earlier
         * one.
         */
        private final HashMap<String, HashMap<String, ActionZoneDragItemData>> _map = new HashMap<>();

        public HashMap<String, HashMap<String, ActionZoneDragItemData>> getMap() {
            return _map;
        }
    }

    public ActionZonesDataMap _actionZonesDataMap = new ActionZonesDataMap();
    /**
     * LinkedHashMap keeps items in document order, each id mapped to its text.
     */
    public LinkedHashMap<String, String> _sourceItems = new LinkedHashMap<>();
    /**
     * Zones in document order, each id mapped to its text.
     */
    public LinkedHashMap<String, String> _targetZones = new LinkedHashMap<>();
    public String _question;
    public String _displayName;
    /**
     * Parsed as a float and widened to double.
     */
    public double _maxScore;
    public double _minScore;

    public ActionZonesDataMap getActionZonesDataMap() {
        return _actionZonesDataMap;
    }

    public LinkedHashMap<String, String> getSourceItems() {
        return _sourceItems;
    }

    public LinkedHashMap<String, String> getTargetZones() {
        return _targetZones;
    }

    public String getQuestion() {
        return _question;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public double getMaxScore() {
        return _maxScore;
    }

    public double getMinScore() {
        return _minScore;
    }
}
