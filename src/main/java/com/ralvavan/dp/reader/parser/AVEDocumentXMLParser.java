/*
 * SAX handler that builds an AVEDocument in a single pass: startElement switches on the tag name
 * and fills the model. Fields act as cursors on the latest article, layout, spread, page, menu
 * bar, reader, links target, quiz, choice, drag-drop and action list, and nested tags attach to
 * whatever those cursors hold. So tag order matters: a spread needs a layout inside an article, a
 * page needs a spread, an answer needs a choice, a link needs links, and an action needs an
 * earlier tag that set the action list. Small helpers turn attributes into colors, ints, id lists
 * and absolute file paths.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LinkInfo;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.gui.BookmarkDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LEChoiceDescription;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads document.xml: document, menuBar/sideToolbar with items, layout with browseBar, bookmark,
 * textStyle, reader with links, article, layout, spread, page, anchor; and the elements of a
 * spread (id, frame="x y width height" in page units, backgroundColor, textStyle): quiz (with its
 * actions by type), choice with answers, dragDrop with its dragItems, dropZones and couples, text; an
 * action (name, contentId) and its actionData belong to the element, actions or couple before.
 */
public class AVEDocumentXMLParser extends AVEDocumentParser {

    /**
     * Null until the first article tag; layout tags met before that become document-level layout
     * descriptions.
     */
    private Article _article;
    private Layout _layout;
    private Spread _spread;
    private Page _page;
    private MenuBarDescription _menuBar;
    private Reader _reader;
    /**
     * Key of the links block being read; later link tags add to the map stored under it.
     */
    private String _linksTarget;
    /**
     * Running count of pages across every article, giving each page its index in the document.
     */
    private int _pageCount;
    private LEQuizzDescription _quiz;
    private LEElementQuizzDescription _choice;
    private LEMultipleDragDropDescription _dragDrop;
    /**
     * Where the next action tags go; quiz actions, text, dragItem, dropZone and couple tags each
     * point it at their own list.
     */
    private List<AveActionDescription> _actions;

    public AVEDocumentXMLParser(Context context, String documentXMLPath, Options options) {
        super(context, documentXMLPath, options);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        if ("document".equals(qName)) {
            _aveDocument._docTitle = a.getValue("title");
            // Only the exact value "true" turns on right-to-left mode.
            _aveDocument._rightToLeftMode = "true".equals(a.getValue("rtl"));
            // Any type other than "mag" leaves the document type at its default.
            if ("mag".equals(a.getValue("type"))) {
                _aveDocument._documentType = Constants.AVEDocumentType.AVEDocumentTypeMag;
            }
        } else if ("menuBar".equals(qName) || "sideToolbar".equals(qName)) {
            // Both tags build the same kind of description; item tags that follow go into
            // whichever of the two was opened last.
            _menuBar = readBar(new MenuBarDescription(), a);
            _menuBar._alwaysVisible = "true".equals(a.getValue("alwaysVisible"));
            // Enabled unless the attribute is exactly "false".
            _menuBar._enable = !"false".equals(a.getValue("enable"));
            _menuBar._height = toInt(a.getValue("height"), 0);
            if ("menuBar".equals(qName)) {
                _aveDocument._menuBar = _menuBar;
            } else {
                _aveDocument._sideToolbarDescription = _menuBar;
            }
        } else if ("item".equals(qName)) {
            MenuBarItemDescription item = new MenuBarItemDescription();
            item.setType(toInt(a.getValue("type"), 0));
            item._title = a.getValue("title");
            item._order = toInt(a.getValue("order"), 0);
            // A missing showAsAction keeps the IF_ROOM default.
            item._showAsActionPolicy = toInt(a.getValue("showAsAction"), item._showAsActionPolicy);
            if (a.getValue("icon") != null) {
                int id = _context.getResources().getIdentifier(a.getValue("icon"), "drawable", _context.getPackageName());
                // getIdentifier gives 0 for an unknown drawable name, stored as -1 to mean no
                // icon.
                item._materialResID = id != 0 ? id : -1;
            }
            item._imageFilePath = file(a.getValue("image"));
            item._selectImageFilePath = file(a.getValue("selectImage"));
            _menuBar._items.add(item);
        } else if ("layout".equals(qName)) {
            LayoutDescription description = new LayoutDescription();
            // Only "H" gives a horizontal layout; any other value, or none, gives vertical.
            description._orientation = "H".equals(a.getValue("orientation")) ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL
                    : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
            // Before any article the description is document-level; inside an article a new Layout
            // is made and becomes the target of spread tags.
            if (_article == null) {
                _aveDocument._layoutDescriptions.add(description);
            } else {
                _layout = new Layout();
                _layout._layoutDescription = description;
                _article._layouts.add(_layout);
            }
        } else if ("browseBar".equals(qName) && !_aveDocument._layoutDescriptions.isEmpty()) {
            // Styles the most recent document-level layout description; a browseBar before any
            // such layout is skipped.
            readBar(_aveDocument._layoutDescriptions.get(_aveDocument._layoutDescriptions.size() - 1)._browseBar, a);
        } else if ("bookmark".equals(qName)) {
            _aveDocument._bookmarkDescription = new BookmarkDescription();
            _aveDocument._bookmarkDescription._quickActionButtonDescription._color = color(a.getValue("color"), Color.DKGRAY);
        } else if ("textStyle".equals(qName)) {
            retrieveTextStyle(a);
        } else if ("reader".equals(qName)) {
            _reader = new Reader();
            _reader._id = a.getValue("id");
            _reader._type = a.getValue("type");
            _reader._startReader = "true".equals(a.getValue("start"));
            _aveDocument.getReaders().add(_reader);
        } else if ("links".equals(qName)) {
            _linksTarget = a.getValue("target");
            LinkInfo info = new LinkInfo();
            info._sourceType = toInt(a.getValue("sourceType"), 0);
            info._targetType = toInt(a.getValue("targetType"), 0);
            _reader._linksInfo.put(_linksTarget, info);
            _reader._links.put(_linksTarget, new HashMap<String, java.util.List<String>>());
        } else if ("link".equals(qName)) {
            // Groups the to values under their from value: from="p1" to="p2" then from="p1"
            // to="p3" gives p1 mapped to [p2, p3].
            java.util.List<String> targets = _reader._links.get(_linksTarget).get(a.getValue("from"));
            if (targets == null) {
                _reader._links.get(_linksTarget).put(a.getValue("from"), targets = new ArrayList<>());
            }
            targets.add(a.getValue("to"));
        } else if ("article".equals(qName)) {
            _article = new Article();
            _article._title = a.getValue("title");
            _aveDocument.getArticles().add(_article);
        } else if ("spread".equals(qName)) {
            _spread = new Spread();
            fill(_spread, a);
            // The index is the count of spreads already in the layout, so the third spread gets 2.
            _spread._indexInArticle = _layout._pages.size();
            _layout._pages.add(_spread);
            // The spread counts as the current page until a page tag follows, so anchors and
            // getCurrentPage refer to it meanwhile.
            _page = _spread;
        } else if ("page".equals(qName)) {
            _page = new Page();
            fill(_page, a);
            // A page shares its spread's index in the article, is numbered within the spread from
            // 0, and takes the next document-wide number.
            _page._indexInArticle = _spread._indexInArticle;
            _page._indexInSpread = _spread._pages.size();
            _page._indexInDocument = _pageCount++;
            _spread._pages.add(_page);
            // Each pdf attribute adds a background element to the spread, showing page 0 of the
            // file when pdfPage is absent.
            if (a.getValue("pdf") != null) {
                LEBackgroundPDFDescription pdf = new LEBackgroundPDFDescription();
                pdf._fileSource = new FileSource(_documentPath, a.getValue("pdf"));
                pdf._pageIndex = toInt(a.getValue("pdfPage"), 0);
                _spread._backgroundElements.add(pdf);
            }
        } else if ("anchor".equals(qName)) {
            registerAnchor(new Anchor(a.getValue("name")));
        } else if ("quiz".equals(qName)) {
            _quiz = element(new LEQuizzDescription(), a);
            _quiz._maxAttempt = toInt(a.getValue("maxAttempt"), 0);
            _quiz._autoSaved = "true".equals(a.getValue("autoSaved"));
            _quiz._maxScore = Constants.parseFloat(a.getValue("maxScore"));
            _quiz._passScore = Constants.parseFloat(a.getValue("passScore"));
            _quiz._activityId = a.getValue("activityId");
            _quiz._activityName = a.getValue("activityName");
            _quiz._activityDescription = a.getValue("activityDescription");
            _quiz._layoutElementIds = ids(a.getValue("elements"));
            _quiz._attemptBoxesList = ids(a.getValue("attemptBoxes"));
        } else if ("actions".equals(qName)) {
            // Creates the list for this action type in the current quiz and makes it the target of
            // the action tags that follow.
            _quiz._actions.put(a.getValue("type"), _actions = new ArrayList<>());
        } else if ("choice".equals(qName)) {
            _choice = element(new LEElementQuizzDescription(), a);
            _choice._question = a.getValue("question");
            _choice._quizDescription = new LEChoiceDescription(a.getValue("type"));
        } else if ("answer".equals(qName)) {
            // Each answer's score is passed to updateValue right after the answer is added.
            _choice._quizDescription.addAnswer(a.getValue("text"), "true".equals(a.getValue("good")));
            _choice._quizDescription.updateValue("score", a.getValue("score"));
        } else if ("dragDrop".equals(qName)) {
            _dragDrop = element(new LEMultipleDragDropDescription(), a);
            _dragDrop._question = a.getValue("question");
            _dragDrop._displayName = a.getValue("displayName");
            _dragDrop._maxScore = Constants.parseFloat(a.getValue("maxScore"));
            _dragDrop._minScore = Constants.parseFloat(a.getValue("minScore"));
        } else if ("text".equals(qName) || "dragItem".equals(qName) || "dropZone".equals(qName)) {
            // All three tags become text elements on the current spread, and their own action list
            // receives the actions that follow.
            LETextDescription text = element(new LETextDescription(), a);
            text._text = a.getValue("text");
            _actions = text._actions;
            // Drag items and drop zones are also recorded in the current drag-drop as id mapped to
            // text.
            if (!"text".equals(qName)) {
                ("dragItem".equals(qName) ? _dragDrop._sourceItems : _dragDrop._targetZones).put(text._id, text._text);
            }
        } else if ("couple".equals(qName)) {
            LEMultipleDragDropDescription.ActionZoneDragItemData couple = new LEMultipleDragDropDescription.ActionZoneDragItemData();
            couple._actionZoneId = a.getValue("zone");
            couple._dragItemId = a.getValue("item");
            couple._correct = "true".equals(a.getValue("correct"));
            couple._score = Constants.parseFloat(a.getValue("score"));
            // Color.parseColor throws IllegalArgumentException for a value it does not recognize.
            couple._highlightColor = a.getValue("highlight") == null ? null : Color.parseColor(a.getValue("highlight"));
            // Any zoneType other than "hoover" keeps the DROP default.
            if ("hoover".equals(a.getValue("zoneType"))) {
                couple._zoneType = LEMultipleDragDropDescription.ZoneType.HOOVER;
            }
            _actions = couple._aveActionDescriptions;
            // Creates a zone's inner map on first use, then files the couple under its item id.
            HashMap<String, LEMultipleDragDropDescription.ActionZoneDragItemData> items = _dragDrop._actionZonesDataMap.getMap().get(couple._actionZoneId);
            if (items == null) {
                _dragDrop._actionZonesDataMap.getMap().put(couple._actionZoneId, items = new HashMap<>());
            }
            items.put(couple._dragItemId, couple);
        } else if ("action".equals(qName)) {
            // The name serves both as the action's constructor argument and as its type id.
            AveGenAction action = new AveGenAction(a.getValue("name"));
            action.setContentId(a.getValue("contentId"));
            action.setTypeId(a.getValue("name"));
            _actions.add(action);
        } else if ("actionData".equals(qName)) {
            // Rebuilds the tag as a small XML string with escaped values: url="a&b" becomes
            // <action><actionData url="a&amp;b"/></action>, attached to the last action in the
            // current list.
            StringBuilder xml = new StringBuilder("<action><actionData");
            for (int i = 0; i < a.getLength(); i++) {
                xml.append(' ').append(a.getQName(i)).append("=\"").append(TextUtils.htmlEncode(a.getValue(i))).append('"');
            }
            ((AveGenAction) _actions.get(_actions.size() - 1)).setActionXml(xml.append("/></action>").toString());
        }
    }

    /**
     * Reads the attributes every element has and puts it on the spread.
     */
    private <T extends LayoutElementDescription> T element(T description, Attributes a) {
        // Sets the fields shared by every element and adds it to the current spread, so an element
        // tag needs an open spread.
        description._id = a.getValue("id");
        if (a.getValue("frame") != null) {
            // Splits on whitespace: "10 20 300 40" gives x 10, y 20, width 300, height 40; fewer
            // than four numbers throws.
            String[] frame = a.getValue("frame").trim().split("\\s+");
            description._frame = new Constants.Rect(Constants.parseFloat(frame[0]), Constants.parseFloat(frame[1]), Constants.parseFloat(frame[2]), Constants.parseFloat(frame[3]));
        }
        // Transparent when no backgroundColor is given.
        description._backgroundColor = color(a.getValue("backgroundColor"), Color.TRANSPARENT);
        description._textStyle = _aveDocument.getTextStyles().get(a.getValue("textStyle"));
        _spread._layoutElements.add(description);
        return description;
    }

    /** Space-separated ids. */
    private static List<String> ids(String value) {
        // A missing value gives an empty list; " a  b " gives [a, b]; the result is a fresh list
        // that can be changed.
        return value == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.trim().split("\\s+")));
    }

    private void fill(Page page, Attributes a) {
        // Pages belong to the latest article, index -1 before any.
        page._articleIndex = getCurrentArticleIndex();
        page._caption = a.getValue("caption");
        page._thumbnailFilePath = files(a.getValue("thumbnail"));
        page._previewFilePath = files(a.getValue("preview"));
    }

    private static <T extends BrowseBarDescription> T readBar(T bar, Attributes a) {
        // Missing attributes keep the bar's current values, but translucency is reset to false
        // unless it is "true".
        bar._backgroundColor = color(a.getValue("backgroundColor"), bar._backgroundColor);
        bar._color = color(a.getValue("color"), bar._color);
        bar._translucent = "true".equals(a.getValue("translucent"));
        bar._position = toInt(a.getValue("position"), bar._position);
        return bar;
    }

    private String file(String relativePath) {
        // A null path stays null rather than being resolved.
        return relativePath == null ? null : new FileSource(_documentPath, relativePath).getAbsoluteFilePath();
    }

    /** ";"-separated relative paths made absolute. */
    private String files(String relativePaths) {
        // "a.png;b.png" becomes the two absolute paths joined by ";", the separator only between
        // entries.
        if (relativePaths == null) {
            return null;
        }
        StringBuilder paths = new StringBuilder();
        for (String path : relativePaths.split(";")) {
            paths.append(paths.length() > 0 ? ";" : "").append(file(path));
        }
        return paths.toString();
    }

    private static int color(String value, int def) {
        // A null value gives def; otherwise Color.parseColor, which throws on an unknown color.
        return value == null ? def : Color.parseColor(value);
    }

    private static int toInt(String value, int def) {
        // Trims the value first; a non-numeric value throws NumberFormatException.
        return value == null ? def : Integer.parseInt(value.trim());
    }

    @Override
    public Page getCurrentPage() {
        // The last page or spread opened; null before the first spread.
        return _page;
    }

    @Override
    public int getCurrentPageInArticleIndex() {
        // 0 before the first spread.
        return _spread == null ? 0 : _spread._indexInArticle;
    }

    @Override
    public int getCurrentArticleIndex() {
        // -1 before the first article.
        return _aveDocument.getArticles().size() - 1;
    }
}
