/*
 * Parses the XML text of a generic action. For every actionData start tag at any depth, it
 * collects a map from attribute name to value, in document order. It then passes the list to the
 * executor, which must be set before execute runs.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.util.Xml;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the actionData elements of an action's XML, each into a map of its attributes, and hands
 * them to the executor.
 */
public class GenActionDataParser {
    private final AveGenAction _action;
    private IGenActionExecutor<Map<String, String>> _executor;

    public GenActionDataParser(AveGenAction action) {
        _action = action;
    }

    public void setIGenActionExecutor(IGenActionExecutor<Map<String, String>> executor) {
        _executor = executor;
    }

    public void execute() {
        List<Map<String, String>> data = new ArrayList<>();
        // Any parse error is printed and swallowed, so the executor still runs, with the maps read
        // before the error, possibly none.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(_action.getActionXml()));
            // The loop starts at the first event and stops at END_DOCUMENT; for example
            // <a><actionData text="x"/></a> yields one map, {text=x}.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "actionData".equals(parser.getName())) {
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    data.add(attributes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        _executor.executeGenericParserResult(_action, data);
    }
}
