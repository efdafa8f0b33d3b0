/*
 * Builds and queries a full-text index for one issue inside CentralizedIndexDB, keyed by an issue
 * id taken from the document's file name. open must come before indexIssue, because it records the
 * path of a search database bundled with the document. indexIssue either copies that database or
 * walks articles, layouts and pages, reads PDF text through the shared PdfContainerNewLib instance
 * and stores it under keys shaped article/layout/spread/page. Progress reaches the reader through
 * the PriorityListener's result receiver, which can also stop indexing between articles. The last
 * searched text is static and shared by every instance.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;

import java.util.ArrayList;
import java.util.List;

public class ZaveIndex {
    private Context _context;
    private String _cacheFolder;
    private String _issueId;
    private String _extractedIssueName;
    private AVEDocument _aveDocument;
    /**
     * Stays null with the document-only constructor; search checks for that and returns an empty
     * list.
     */
    private CentralizedIndexDB _centralizedIndexDB;
    /**
     * Static, so it holds the text of whichever instance searched last, readable by any caller
     * through getSearchedText.
     */
    private static String _searchedText;
    private PriorityListener _priorityListener;
    /**
     * Set by open only when the document ships its own search database; when non-empty, indexIssue
     * copies that database instead of extracting text.
     */
    private String _existingDatabasePath;

    public ZaveIndex(Context context, String docPath) {
        _context = context;
        initPathAndName(docPath);
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, _cacheFolder);
    }

    public ZaveIndex(Context context, AVEDocument aveDoc) {
        _aveDocument = aveDoc;
        _context = context;
        initPathAndName(_aveDocument.getDocumentPath());
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, _cacheFolder);
    }

    /**
     * Sets only the document; path, issue id and database stay unset.
     */
    public ZaveIndex(AVEDocument aveDoc) {
        _aveDocument = aveDoc;
    }

    /**
     * Open issue connection
     */
    public void open(){
        // The database is opened only when an issue id was derived from the path.
        if (!TextUtils.isEmpty(_issueId)) {
             _centralizedIndexDB.openDatabase();
        }

        // Check if a database already exist
          if ((_aveDocument != null) && (_aveDocument.hasZaveSearchIndexDB())) {
              _existingDatabasePath = _aveDocument.getSearchDBPath();
          }
    }

    /**
     * Close connection to the database
     */
    public void close(){
        _centralizedIndexDB.closeDatabase();
    }

    public void setPriorityListener(PriorityListener priorityListener) {
        _priorityListener = priorityListener;
    }

    /**
     * Check if ZAVE doesn't already have an index
     * and if must be index or not.
     * @return true if ZAVE must be index
     */
    public boolean mustBeIndexed(){
        // True when a bundled database is waiting to be copied, or when the issue has no row yet
        // or its flag in column 2 is 0. False when there is no document or the flag is anything
        // else.
        boolean bool = false;
        if (_aveDocument != null){
            if (!TextUtils.isEmpty(_existingDatabasePath))
                bool = true;
            else {
                // If the first moveToFirst fails the second one fails too, so an empty cursor
                // counts as not yet indexed.
                Cursor cursorForIssue = _centralizedIndexDB.issueCursor(_issueId);
                // if (idIndex exist) and (issue has NOT index completed)
                if ((cursorForIssue.moveToFirst() && (cursorForIssue.getInt(2) == 0)) || !cursorForIssue.moveToFirst())
                    bool = true;
                cursorForIssue.close();
            }
        }
        return bool;
    }

    /**
     * Check if ZAVE has been indexed
     *
     * @return true if it has been indexed
     */
    public boolean isAlreadyIndexed(){
        boolean bool = false;
        // Needs the database opened by open; only a stored flag of exactly 1 counts, and a missing
        // row means not indexed.
        Cursor cursorForIssue = _centralizedIndexDB.issueCursor(_issueId);
        // if (idIndex exist) and (issue has index completed)
        if ((cursorForIssue.moveToFirst()) && (cursorForIssue.getInt(2) == 1)) {
            bool = true;
        }
        cursorForIssue.close();
        return bool;
    }

    public boolean haveToCentralizedDoc(){
        // True when the document has a bundled search index or is of PDF or MAG type, the two
        // types indexIssue can build itself.
        Constants.AVEDocumentType docType = _aveDocument.getDocumentType();
        return ((_aveDocument.hasSearchIndexDB()) || (docType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) || (docType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag)));
    }

    /**
     * Indexation of issue
     */
    public void indexIssue(){
        if (_aveDocument != null) {
            // A bundled database takes precedence: its contents are copied under this issue id and
            // no text is extracted.
            if (!TextUtils.isEmpty(_existingDatabasePath)) {
                _centralizedIndexDB.copyIndexIssue(_existingDatabasePath, _issueId);
            } else {
                Cursor cursorForIssue = _centralizedIndexDB.issueCursor(_issueId);
                // if the issue has not yet been indexed,- the issue is indexed
                if ((cursorForIssue.moveToFirst() && (cursorForIssue.getInt(2) == 0)) || !cursorForIssue.moveToFirst()) {
                    // The cursor is closed on both branches before any indexing work starts.
                    cursorForIssue.close();
                    // Only PDF and MAG documents are built; any other type leaves the issue
                    // unindexed and unflagged.
                    if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf))
                        createIndexPDF();
                    else if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypeMag))
                        createIndexMAG();
                } else {
                    cursorForIssue.close();
                }
            }
        }
    }

    /**
     * Extract name of Zave and path
     *
     * @param aveDocPath Path of Zave
     */
    public void initPathAndName(String aveDocPath){
        // Example: "/cache/issues/12_A7" gives the name "12_A7", the cache folder "/cache/issues"
        // and the issue id "A7". A name without an underscore, such as "A7", is used whole as the
        // id.
        String path_tmp[] = aveDocPath.split("/");
        _extractedIssueName = path_tmp[path_tmp.length-1];
        _cacheFolder = aveDocPath.replace("/" + _extractedIssueName, "");
        String issueIdAndSource[] = _extractedIssueName.split("_");
        if (issueIdAndSource.length >=2)
            _issueId = issueIdAndSource[1];
        else
            _issueId = _extractedIssueName;
    }

    private void setProgressToReader(int val) {
        // Does nothing unless both a listener and its result receiver are present.
        if ((_priorityListener != null) && (_priorityListener.getResultReceiver() != null)) {
            Bundle bundle = new Bundle();
            bundle.putInt(KioskSearchIntentService.IN_PROGRESS_VALUE_KEY, val);
            _priorityListener.getResultReceiver().send(KioskSearchIntentService.INDEXATION_IN_PROGRESS, bundle);
        }
    }

    /**
     * Check if the indexer has received a higher priority
     * to its own priority.
     *
     * @return true if the indexation must stop
     */
    private boolean isNewPriorityRetrievedFromService() {
        // Polled once per article, so a stop request takes effect only at the next article
        // boundary.
        if ((_priorityListener != null) && (_priorityListener.stopIndexation()))
            return true;
        return false;
    }

    /**
     * Creation of index of Zave PDF
     */
    private void createIndexPDF(){
        try{
            if (_centralizedIndexDB.databaseIsOpen()) {
                // Thread CPU time, not wall time, so the logged duration leaves out time the
                // thread spent waiting.
                long chrono = SystemClock.currentThreadTimeMillis();

                // Paths already stored for this issue. Listed paths are skipped, so a run stopped
                // by a priority change resumes where it left off.
                List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);
                boolean receiveNewPriority = false;
                int numArticle = 0;
                int totalArticles = _aveDocument.getArticles().size();

                for(Article article: _aveDocument.getArticles()){
                    numArticle ++;
                    // Integer percentage reported before the article is indexed, e.g. article 3 of
                    // 8 gives 37. With no articles the loop body never runs, so there is no
                    // division by zero.
                    setProgressToReader(numArticle * 100 / totalArticles);
                    receiveNewPriority = isNewPriorityRetrievedFromService();
                    if (receiveNewPriority)
                        break;
                    for(Layout layout: article.getLayouts()){
                        List<Page> allIndexesPage = layout.getPages();
                        for(Page page: allIndexesPage){
                            // Only Spread pages are indexed here; other page kinds produce no
                            // entries.
                            if (page instanceof Spread) {
                                //----- Provide text to integrate into the index ---------------------

                                int i = 0;
                                // i counts every background element, PDF or not, so pageId is the
                                // element's position on the spread. E.g. the second element on
                                // spread 5 of article 2 yields the key "2/B/5/1".
                                for(LayoutElementDescription ledesc : page.getBackgroundElements()){
                                    if(ledesc instanceof  LEBackgroundPDFDescription){
                                        if (page instanceof  Spread){
                                            String layoutCode = "B";
                                            int articleIndex = page.getArticleIndex();
                                            int spreadId = page.getIndexInArticle();
                                            int pageId = i;
                                            // PDF documents use "B"; other types map vertical and
                                            // horizontal layouts to "V" and "H" and keep "B" for
                                            // any other orientation.
                                            if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf){
                                                layoutCode = "B";
                                            } else {
                                                if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
                                                    layoutCode = "V";
                                                else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
                                                    layoutCode = "H";
                                            }
                                            String path = articleIndex + "/" + layoutCode + "/" + spreadId + "/" + pageId;
                                            // For a background page the root path is its own path;
                                            // enrichment entries use the root path to point back
                                            // to the page they sit on.
                                            String rootPath = path;

                                            if (!allIndexedPath.contains(path)) {
                                                String pageCaption = SpreadHelper.getPageCaptionForDisplay(page, i);
                                                String pdfPath = ((LEBackgroundPDFDescription) ledesc).getFileSource().getAbsoluteFilePath();

                                                // The file is opened on the shared container first,
                                                // because getText reads from whatever PDF that
                                                // container currently holds.
                                                PdfContainerNewLib.getInstance().open(pdfPath);
                                                int pdfIndex = ((LEBackgroundPDFDescription) ledesc).getPageIndex();

                                                String pdfText = PdfContainerNewLib.getInstance().getText(pdfIndex);

                                                // Pages with empty text are not stored, so their
                                                // paths stay unlisted and are tried again on the
                                                // next run.
                                                if (!TextUtils.isEmpty(pdfText)) {
                                                    String previewPath = page.getThumbnailFilePath();
                                                    // A semicolon-separated thumbnail path holds one
                                                    // entry per background element. Entry i is taken
                                                    // when it exists; otherwise the whole string is
                                                    // kept.
                                                    if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
                                                        String[] values_tmp = previewPath.split(";");
                                                        if (i < values_tmp.length)
                                                            previewPath = values_tmp[i];
                                                    }
                                                    // Stored relative to the document by removing the
                                                    // document path from it.
                                                    previewPath = previewPath.replace(_aveDocument.getDocumentPath(), "");

                                                    _centralizedIndexDB.centralizeIssuePageAndText(_issueId, path, pdfPath, pdfIndex, previewPath, pageCaption, rootPath, pdfText);
                                                }
                                            }
                                        }
                                    }
                                    i += 1;
                                }
                            }
                        }
                    }
                }

                // The issue is flagged complete only when every article was visited; a stopped run
                // leaves it unflagged, so mustBeIndexed still reports work to do.
                if (!receiveNewPriority) {
                    setProgressToReader(100);
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);

                    Log.e("Search_Debug", ">>> Time to create index PDF " + (SystemClock.currentThreadTimeMillis() - chrono));
                }
            }
        }
        catch (Exception e){
            // Any failure is only printed; the issue stays unflagged, and the next run skips the
            // paths already stored.
            e.printStackTrace();
        }
    }

    /**
     * Creation of index of Zave MAG
     */
    public void createIndexMAG(){
        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long chrono = SystemClock.currentThreadTimeMillis();
                // As for PDF, already stored paths are skipped so an interrupted run can resume.
                List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);
                boolean receiveNewPriority = false;
                int numArticle = 0;
                // Counts every page across all layouts and articles, skipped ones included, and
                // supplies the fallback caption.
                int totalPages = 0;
                int totalArticles = _aveDocument.getArticles().size();

                for(Article article: _aveDocument.getArticles()){
                    numArticle ++;
                    setProgressToReader(numArticle * 100 / totalArticles);
                    receiveNewPriority = isNewPriorityRetrievedFromService();
                    if (receiveNewPriority)
                        break;
                    for(Layout layout: article.getLayouts()){
                        if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL || layout.getLayoutDescription().getOrientation() != LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL){
                        }
                        List<Page> allIndexesPage = layout.getPages();
                        // Restarts at 0 for each layout and advances on both branches, so pageId
                        // is the page's position within its layout.
                        int i = 0;
                        for(Page page: allIndexesPage){
                            // Each page's enrichments are numbered from 0.
                            int enrichmentNum = 0;
                            String layoutCode = "B";
                            int articleIndex = page.getArticleIndex();
                            int spreadId = page.getIndexInArticle();
                            int pageId = i;
                            // The code is "V" or "H" by orientation and stays "B" otherwise. E.g.
                            // the first page of a vertical layout, index 3 in article 1, gives the
                            // key "1/V/3/0".
                            if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
                                layoutCode = "V";
                            else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
                                layoutCode = "H";

                            String path = articleIndex + "/" + layoutCode + "/" + spreadId + "/" + pageId;
                            String rootPath = path;
                            if (!allIndexedPath.contains(path) ) {
                                String pageCaption = SpreadHelper.getPageCaptionForDisplay(page, i);
                                // Fallback caption is the 1-based page number across the whole
                                // document, e.g. "10" for its tenth page.
                                if (TextUtils.isEmpty(pageCaption))
                                    pageCaption = Integer.toString(totalPages + 1);
                                String previewPath = page.getPreviewFilePath();
                                previewPath = previewPath.replace(_aveDocument.getDocumentPath(), "");

                                // The page is registered with its preview and caption only; its
                                // searchable text comes from the enrichments indexed next under
                                // the same root path.
                                _centralizedIndexDB.centralizeIssuePage(_issueId, path, previewPath, pageCaption);

                                // Runs only for pages not yet listed, so the enrichments of an
                                // already stored page are not revisited.
                                indexEnrichmentText(page, enrichmentNum, rootPath, path, allIndexedPath);
                                i += 1;
                            } else {
                                i += 1;
                            }
                            totalPages += 1;
                        }
                    }
                }
                // As for PDF, completion is flagged only when no stop request cut the loop short.
                if (!receiveNewPriority) {
                    setProgressToReader(100);
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);

                    Log.e("Search_Debug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - chrono));
                }
            }
        }
        catch (Exception e){
            // Failures are printed only, and the issue stays unflagged.
            e.printStackTrace();
        }
    }

    /**
     * Indexation of enrichments
     *
     * @param page Page to index
     * @param enrichmentNum number of enrichments
     * @param rootPath rootPath
     * @param path path
     * @param allIndexedPath list of the indexed path
     */
    public void indexEnrichmentText(Page page, int enrichmentNum, String rootPath, String path, List<String> allIndexedPath){
        // Counts sub-pages across all sub-layouts of this page, so each one gets its own "#n"
        // segment.
        int subPageNumber = 0;
        for(LayoutElementDescription ledesc : page.getLayoutElements()){
            if (ledesc instanceof LEPDFDescription){
                // enrichmentNum advances only when a PDF yields text, so keys stay consecutive:
                // the first two PDFs with text on "1/V/3/0" become "1/V/3/0/#0" and "1/V/3/0/#1".
                String currentPath = path + "/#" + enrichmentNum;
                String currentRootPath = rootPath;

                String pdfPath = ((LEPDFDescription) ledesc).getFileSource().getAbsoluteFilePath();

                PdfContainerNewLib.getInstance().open(pdfPath);
                int pdfIndex = ((LEPDFDescription) ledesc).getPageIndex();
                String pdfText = PdfContainerNewLib.getInstance().getText(pdfIndex);
                if (!TextUtils.isEmpty(pdfText)) {
                    // Stored with the top-level page's root path, so a hit in an enrichment leads
                    // back to that page.
                    _centralizedIndexDB.centralizeIssueEnrichment(_issueId, currentPath, pdfPath, pdfIndex, currentRootPath, pdfText);

                    enrichmentNum += 1;
                }
            } else if (ledesc instanceof LESubLayoutDescription){
                //Get all sub pages
                LESubLayoutDescription subLayoutDescription = (LESubLayoutDescription)ledesc;
                List<Page> allIndexesPage = subLayoutDescription.getPages();
                int i = 0;
                for (Page subPage : allIndexesPage) {
                    //------- Provide text to integrate into the index ---------------------
                    String layoutCode = "N";
                    // E.g. the second sub-page of the first sub-layout on "1/V/3/0" becomes
                    // "1/V/3/0/#1/N/1/0". Here n counts sub-pages over the whole page and i counts
                    // them within this sub-layout.
                    String subPagePath = path + "/#" + subPageNumber + "/" + layoutCode + "/" + i + "/0";
                    subPageNumber += 1;
                    i += 1;
                    // Recurses with enrichment numbering restarted at 0 and the same root path, so
                    // nested sub-layouts at any depth resolve to the top-level page.
                    indexEnrichmentText(subPage, 0, rootPath, subPagePath, allIndexedPath);
                }
            }
        }
    }

    /**
     * Research of text in the index
     *
     * @param textToSearch Text to search
     */
    public synchronized List<SearchResult> search(String textToSearch, List<SearchResult> listSearchResultsFound){
        // Returned empty when no database was set up.
        List<SearchResult> searchResults = new ArrayList<SearchResult>();
        if (_centralizedIndexDB != null) {
            // Opens the database on each call rather than relying on an earlier call to open.
            _centralizedIndexDB.openDatabase();
            // Recorded in the static field before the query runs, so getSearchedText already
            // reflects this search.
            _searchedText = textToSearch;
            // The results found so far and the document are passed through to the database query
            // unchanged.
            searchResults = _centralizedIndexDB.getIssueSearchResults(_issueId, textToSearch, listSearchResultsFound, _aveDocument);
        }
        return searchResults;
    }

    public void setIndexIssueCompleted() {
        // Has no effect while the database is closed.
        if (_centralizedIndexDB.databaseIsOpen()) {
            _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
        }
    }

    public static String getSearchedText() {
        return _searchedText;
    }

    public static void setSearchedText(String searchedText) {
        _searchedText = searchedText;
    }

    public static void release() {
        // Resets to an empty string rather than null, so getSearchedText returns "" after release.
        _searchedText = "";
    }
}
