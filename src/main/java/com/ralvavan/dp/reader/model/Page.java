package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the document. Inside a spread, it is the page at _indexInSpread.
 */
public class Page {
    public int _articleIndex;
    /** index of the spread holding this page in its article */
    public int _indexInArticle;
    public int _indexInSpread;
    /** position of the page in the whole document, from 0 */
    public int _indexInDocument;
    public String _caption;
    public String _thumbnailFilePath;
    public String _previewFilePath;
    public List<LayoutElementDescription> _backgroundElements = new ArrayList<>();
    public List<LayoutElementDescription> _layoutElements = new ArrayList<>();

    public List<LayoutElementDescription> getBackgroundElements() {
        return _backgroundElements;
    }

    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }

    public int getIndexInArticle() {
        return _indexInArticle;
    }

    public int getIndexInSpread() {
        return _indexInSpread;
    }

    /** May list one file per page of a spread, separated by ";". */
    public String getThumbnailFilePath() {
        return _thumbnailFilePath;
    }

    public String getPreviewFilePath() {
        return _previewFilePath;
    }
}
