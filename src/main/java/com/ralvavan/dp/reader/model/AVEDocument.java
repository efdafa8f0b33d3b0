/*
 * Holds a parsed document in public fields that are filled from outside and read through getters.
 * The list and map getters return the stored collections themselves, so changes through them
 * change the document. getPage and getBestLayout choose by screen orientation, taking the last
 * match and falling back to the first entry. getTocContent builds a one-level tree of the titled
 * articles. The search-index methods look for an index file in the document folder.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.gui.BookmarkDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed document: its articles and their spreads, its readers and the reader's UI it asks for.
 * Its path is the document folder.
 */
public class AVEDocument {
    private final String _documentPath;
    /**
     * A PDF document unless it is set otherwise.
     */
    public Constants.AVEDocumentType _documentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
    public String _docTitle;
    public boolean _rightToLeftMode;
    public List<Article> _articles = new ArrayList<>();
    public List<Reader> _readers = new ArrayList<>();
    /** the document's layouts with their browse bar, one per orientation */
    public List<LayoutDescription> _layoutDescriptions = new ArrayList<>();
    public MenuBarDescription _menuBar = new MenuBarDescription();
    /**
     * This field, _bookmarkDescription, _annotationsManager and _readerSettings have no default
     * and stay null until assigned, unlike _menuBar and the collections.
     */
    public MenuBarDescription _sideToolbarDescription;
    public BookmarkDescription _bookmarkDescription;
    public AnnotationsManager _annotationsManager;
    /** given by the reader that opens the document */
    public String _titleId;
    public String _issueId;
    public ReaderSettings _readerSettings;
    /**
     * Private and final; they are filled through getTextStyles and getAnchors, which return these
     * same maps.
     */
    private final Map<String, TextStyle> _textStyles = new HashMap<>();
    private final Map<String, Anchor> _anchors = new HashMap<>();

    public AVEDocument(String docPath) {
        _documentPath = docPath;
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public String getTitleId() {
        return _titleId;
    }

    public String getIssueId() {
        return _issueId;
    }

    public Constants.AVEDocumentType getDocumentType() {
        return _documentType;
    }

    public List<Article> getArticles() {
        return _articles;
    }

    public List<Reader> getReaders() {
        return _readers;
    }

    /**
     * The spread at index spread of article section, in the layout fitting the screen's
     * orientation; null when there is none.
     */
    public Page getPage(Context context, int section, int spread) {
        // A bad section index, or an article with no layouts, gives null rather than an exception.
        if (section < 0 || section >= _articles.size() || _articles.get(section).getLayouts().isEmpty()) {
            return null;
        }
        List<Layout> layouts = _articles.get(section).getLayouts();
        // The first layout is the fallback when none fits the orientation. The loop does not
        // break, so when several fit, the last one wins.
        Layout layout = layouts.get(0);
        for (Layout l : layouts) {
            if (l.getLayoutDescription().getOrientation() == getOrientation(context)) {
                layout = l;
            }
        }
        // For example, with 3 pages, spread 2 gives the third page, while spread 3 or -1 gives
        // null.
        return spread >= 0 && spread < layout.getPages().size() ? layout.getPages().get(spread) : null;
    }

    /**
     * The document layout fitting the screen's orientation, else its first one.
     */
    public LayoutDescription getBestLayout(Context context) {
        // With no layouts, a new LayoutDescription is returned, so the result is never null.
        LayoutDescription best = _layoutDescriptions.isEmpty() ? new LayoutDescription() : _layoutDescriptions.get(0);
        for (LayoutDescription l : _layoutDescriptions) {
            if (l.getOrientation() == getOrientation(context)) {
                best = l;
            }
        }
        return best;
    }

    private static int getOrientation(Context context) {
        // Only landscape maps to horizontal; portrait and any other configuration value give
        // vertical.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL : LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
    }

    public MenuBarDescription getMenuBar() {
        return _menuBar;
    }

    public MenuBarDescription getSideToolbarDescription() {
        return _sideToolbarDescription;
    }

    public boolean isRightToLeftMode() {
        return _rightToLeftMode;
    }

    public String getDocTitle() {
        return _docTitle;
    }

    /**
     * The titled articles, each leading to its first spread.
     */
    public TocItem getTocContent() {
        // The root has no title and only serves to hold the children.
        TocItem toc = new TocItem();
        for (int i = 0; i < _articles.size(); i++) {
            // Articles with a null or empty title get no entry.
            if (!TextUtils.isEmpty(_articles.get(i).getTitle())) {
                TocItem item = new TocItem();
                item._title = _articles.get(i).getTitle();
                // The location uses the article's index in _articles, not its place among the
                // titled ones. With article 0 untitled and article 1 titled, the single entry
                // points to "1".
                item._location = new ArticleLocation(Integer.toString(i));
                toc.getChildren().add(item);
            }
        }
        return toc;
    }

    public BookmarkDescription getBookmarkDescription() {
        return _bookmarkDescription;
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public Map<String, TextStyle> getTextStyles() {
        return _textStyles;
    }

    public Map<String, Anchor> getAnchors() {
        return _anchors;
    }

    /**
     * Whether the document ships its own search index (search.db or .search.db in its folder).
     */
    public boolean hasZaveSearchIndexDB() {
        return getSearchDBPath() != null;
    }

    public boolean hasSearchIndexDB() {
        // Gives the same answer as hasZaveSearchIndexDB.
        return hasZaveSearchIndexDB();
    }

    public String getSearchDBPath() {
        // search.db is checked first, so when both files exist its path is returned.
        for (String name : new String[]{"search.db", ".search.db"}) {
            if (new File(_documentPath, name).exists()) {
                // The path is joined with "/" here, while the existence test above uses
                // File(parent, name).
                return _documentPath + "/" + name;
            }
        }
        return null;
    }

    /** How a swipe changes pages. */
    public enum NavigationModeType { TAB }
}
