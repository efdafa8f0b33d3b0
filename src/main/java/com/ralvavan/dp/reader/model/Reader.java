package com.ralvavan.dp.reader.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A way of reading the document ("pdf", "reflow", "webReflow" ...) and its links to the other
 * readers: for each target reader, source location or article number to target ones.
 */
public class Reader {
    public String _id;
    public String _type;
    public boolean _startReader;
    public Map<String, Map<String, List<String>>> _links = new HashMap<>();
    public Map<String, LinkInfo> _linksInfo = new HashMap<>();

    public String getId() {
        return _id;
    }

    public String getType() {
        return _type;
    }

    public boolean isStartReader() {
        return _startReader;
    }

    public Map<String, List<String>> getLinks(String targetReaderId) {
        return _links.get(targetReaderId);
    }

    /** Keyed by target reader id. */
    public Map<String, LinkInfo> getLinksInfo() {
        return _linksInfo;
    }
}
