/*
 * Holds one search hit: the searched text, where the hit sits in the document (article, spread and
 * page indexes, PDF file and page, preview image, caption), a snippet and a list of offsets.
 * Results count as equal when searched text, document id and article index match, and they sort in
 * document order. getLocation turns the three indexes into a reader location, which it builds once
 * and then reuses.
 */
package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Comparable<SearchResult> {

    String searchedText;
    String docId;
    String docPath;
    int articleIndex;
    String layout;
    int pageIndex;
    int spreadIndex;
    String pdfPath;
    String previewPath;
    String pageName;
    int pdfPageIndex;
    String snippet;
    /**
     * Set to an empty list by the constructor, so getOffsets returns a non-null list until
     * setOffsets replaces it.
     */
    List<OffsetResult> offsets;

    public SearchResult() {
        offsets = new ArrayList<OffsetResult>();
    }


    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public void setArticleIndex(int articleIndex) {
        this.articleIndex = articleIndex;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSpreadIndex() { return this.spreadIndex; }

    public void setSpreadIndex(int spreadIndex) { this.spreadIndex = spreadIndex; }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    public void setPdfPageIndex(int pdfPageIndex) {
        this.pdfPageIndex = pdfPageIndex;
    }

    public String getSnippet() {
        return this.snippet;
    }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public List<OffsetResult> getOffsets() {
        return this.offsets;
    }

    public void setOffsets(List<OffsetResult> offsetsResult) { this.offsets = offsetsResult; }

    public String getDocPath() {
        return this.docPath;
    }

    public void setDocPath(String docPath) { this.docPath = docPath; }

    /**
     * Built lazily by getLocation and reused by every later call on this instance.
     */
    private ReaderLocation _readerLocation;

    /**
     * The first call creates a PagePositionLocation from the article, spread and page indexes.
     * Later calls refresh that same object with an "article/spread/page" string such as "2/0/1",
     * so index changes made through the setters after the first call are picked up. Section mode
     * is switched off on both paths. A caller holding an earlier return value sees it change.
     */
    public ReaderLocation getLocation() {
            if (_readerLocation == null) {
                    _readerLocation = new PagePositionLocation(articleIndex, spreadIndex, pageIndex);
                    ((PagePositionLocation)_readerLocation).setSectionEnabled(false);
            }
            else
            {
                    _readerLocation.setLocation(String.format("%d/%d/%d", articleIndex, spreadIndex, pageIndex));
                    ((PagePositionLocation)_readerLocation).setSectionEnabled(false);
            }
            return _readerLocation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null
                && obj instanceof SearchResult) {
            // Only searched text, article index and document id are compared, so two hits with the
            // same text on different pages of one article are equal.
            if ((searchedText.equals(((SearchResult)obj).getSearchedText())) && (articleIndex == ((SearchResult)obj).getArticleIndex())
                    && (docId.equals(((SearchResult)obj).getDocId())))
                return true;
                else
                return false;
        }
        else return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        int result = (searchedText != null) ? searchedText.hashCode() : 0;
        // Combines the same three fields with the usual 31 multiplier; a null text or id
        // contributes 0.
        result = 31 * result + articleIndex;
        result = 31 * result + ((docId != null) ? docId.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(SearchResult comparedObject) {
        // Document order: article, then spread, then page.
        int compare = Integer.compare(articleIndex, comparedObject.getArticleIndex());
        // Spread index only breaks ties in article index, and page index only ties in both; e.g.
        // (1,2,0) sorts before (1,3,0), which sorts before (2,0,0).
        if (compare == 0)
            compare = Integer.compare(spreadIndex, comparedObject.getSpreadIndex());
        return (compare != 0) ? compare : Integer.compare(pageIndex, comparedObject.getPageIndex());
    }

}
