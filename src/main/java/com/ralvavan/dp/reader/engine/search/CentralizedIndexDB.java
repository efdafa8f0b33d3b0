/*
 * Keeps one SQLite search index per cache folder, shared by its issues. getInstance hands back the
 * same object for a folder string, and openDatabase and closeDatabase count opens so the file
 * closes only on the last close. The other methods use the open handle directly, so openDatabase
 * must come first. Pages enter one at a time through the centralize methods or in bulk by copying
 * an issue's own search database. getIssueSearchResults turns matching rows into SearchResult
 * objects with offsets and a snippet.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The search index shared by the issues of a cache folder (CentralizedIndex.db in it): one row per
 * issue (complete flag) and one per indexed page, path "article/layoutCode/spread/page", with its
 * text. An issue's own search.db holds a "pages" table with the same columns but issue_id.
 */
public class CentralizedIndexDB {

    /**
     * Keyed by the folder string as given, so two spellings of one folder get separate objects on
     * the same file.
     */
    private static final Map<String, CentralizedIndexDB> _instances = new HashMap<>();
    /**
     * One column order for the create statement, the bulk copy and the search query, so the
     * indexes read in getIssueSearchResults (1 pdf_path up to 6 text) depend on it.
     */
    private static final String PAGE_COLUMNS = "path, pdf_path, pdf_page_index, preview_path, caption, root_path, text";

    private final String _path;
    private SQLiteDatabase _db;
    /** opens not closed yet: the database closes with the last close */
    private int _openCount;

    public static synchronized CentralizedIndexDB getInstance(Context context, String cacheFolder) {
        CentralizedIndexDB db = _instances.get(cacheFolder);
        if (db == null) {
            // Nothing is opened here; the file is only created and opened by openDatabase.
            _instances.put(cacheFolder, db = new CentralizedIndexDB(cacheFolder + "/CentralizedIndex.db"));
        }
        return db;
    }

    private CentralizedIndexDB(String path) {
        _path = path;
    }

    public synchronized void openDatabase() {
        // Counted before the check, so every call needs one matching closeDatabase even when the
        // database was already open.
        _openCount++;
        if (!databaseIsOpen()) {
            // Creates the cache folder when missing so openOrCreateDatabase can create the file.
            new File(_path).getParentFile().mkdirs();
            _db = SQLiteDatabase.openOrCreateDatabase(_path, null);
            // issue_id is UNIQUE, which lets addIssue use INSERT OR IGNORE to keep one row per
            // issue; pages has no key, so inserting the same page twice gives two rows.
            _db.execSQL("CREATE TABLE IF NOT EXISTS issues (_id INTEGER PRIMARY KEY, issue_id TEXT UNIQUE, complete INTEGER)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS pages (issue_id TEXT, " + PAGE_COLUMNS + ")");
        }
    }

    public synchronized void closeDatabase() {
        // Example: after two opens the first close leaves the count at 1 and the database open;
        // the second brings it to 0 and closes it.
        if (--_openCount <= 0 && databaseIsOpen()) {
            _db.close();
            _db = null;
            _openCount = 0;
        }
    }

    public synchronized boolean databaseIsOpen() {
        return _db != null && _db.isOpen();
    }

    /** The issue's row: _id, issue_id, complete. */
    public Cursor issueCursor(String issueId) {
        // The cursor belongs to the caller, who must close it.
        return _db.rawQuery("SELECT _id, issue_id, complete FROM issues WHERE issue_id = ?", new String[]{issueId});
    }

    /**
     * Replaces the issue's pages by those of its own index database and marks it complete.
     */
    public void copyIndexIssue(String dbPath, String issueId) {
        // Clearing first makes a recopy replace the issue's pages instead of adding them again,
        // and drops its old complete flag.
        deleteIndexedIssueById(issueId);
        // Attaching the issue's database as src lets one INSERT ... SELECT copy all its pages,
        // with issueId as the first column of each row; the source pages table must have the
        // PAGE_COLUMNS columns.
        _db.execSQL("ATTACH DATABASE ? AS src", new Object[]{dbPath});
        try {
            _db.execSQL("INSERT INTO pages SELECT ?, " + PAGE_COLUMNS + " FROM src.pages", new Object[]{issueId});
        } finally {
            // Detaching in finally keeps a failed copy from leaving src attached, which would make
            // the next ATTACH under that name fail.
            _db.execSQL("DETACH DATABASE src");
        }
        // The issue row comes back with complete 0 and is then set to 1.
        addIssue(issueId);
        updateIndexedIssueIsComplete(issueId, 1);
    }

    public List<String> getIndexedPath(String issueId) {
        List<String> paths = new ArrayList<>();
        Cursor c = _db.rawQuery("SELECT path FROM pages WHERE issue_id = ?", new String[]{issueId});
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
        return paths;
    }

    public void centralizeIssuePageAndText(String issueId, String path, String pdfPath, int pdfIndex, String previewPath, String caption, String rootPath, String text) {
        addIssue(issueId);
        ContentValues cv = new ContentValues();
        cv.put("issue_id", issueId);
        cv.put("path", path);
        cv.put("pdf_path", pdfPath);
        cv.put("pdf_page_index", pdfIndex);
        cv.put("preview_path", previewPath);
        cv.put("caption", caption);
        cv.put("root_path", rootPath);
        cv.put("text", text);
        _db.insert("pages", null, cv);
    }

    public void centralizeIssuePage(String issueId, String path, String previewPath, String caption) {
        // A plain page has no PDF (index -1) and no text, and uses its own path as root path.
        centralizeIssuePageAndText(issueId, path, null, -1, previewPath, caption, path, null);
    }

    public void centralizeIssueEnrichment(String issueId, String path, String pdfPath, int pdfIndex, String rootPath, String text) {
        // An enrichment has no preview or caption; its root path is what a search result leads to.
        centralizeIssuePageAndText(issueId, path, pdfPath, pdfIndex, null, null, rootPath, text);
    }

    private void addIssue(String issueId) {
        // An existing row is left as it is, so adding pages never resets the complete flag.
        _db.execSQL("INSERT OR IGNORE INTO issues (issue_id, complete) VALUES (?, 0)", new Object[]{issueId});
    }

    public void updateIndexedIssueIsComplete(String issueId, int complete) {
        // Changes nothing when the issue has no row.
        _db.execSQL("UPDATE issues SET complete = ? WHERE issue_id = ?", new Object[]{complete, issueId});
    }

    public void deleteIndexedIssueById(String issueId) {
        // Pages first, then the issue row; an unknown id deletes nothing.
        _db.delete("pages", "issue_id = ?", new String[]{issueId});
        _db.delete("issues", "issue_id = ?", new String[]{issueId});
    }

    /**
     * One result per indexed page of the issue whose text contains the searched text (case
     * ignored), leading to the page ("article/layout/spread/page" of its root path); pages already
     * in previousResults are left out.
     */
    public List<SearchResult> getIssueSearchResults(String issueId, String text, List<SearchResult> previousResults, AVEDocument document) {
        List<SearchResult> results = new ArrayList<>();
        // Backslash, % and _ are escaped so the searched text matches literally between LIKE's %
        // wildcards. Example: "50%" becomes the pattern "%50\%%".
        Cursor c = _db.rawQuery("SELECT " + PAGE_COLUMNS + " FROM pages WHERE issue_id = ? AND text LIKE ? ESCAPE '\\'", new String[]{issueId, "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"});
        while (c.moveToNext()) {
            // The root path, not path, gives the destination; it needs four parts with numeric
            // article, spread and page for the parsing below.
            String[] path = c.getString(5).split("/");
            SearchResult r = new SearchResult();
            r.setSearchedText(text);
            r.setDocId(issueId);
            r.setArticleIndex(Integer.parseInt(path[0]));
            r.setLayout(path[1]);
            r.setSpreadIndex(Integer.parseInt(path[2]));
            r.setPageIndex(Integer.parseInt(path[3]));
            r.setPdfPath(c.getString(1));
            r.setPdfPageIndex(c.getInt(2));
            r.setPageName(c.getString(4));
            if (document != null) {
                r.setDocPath(document.getDocumentPath());
                // The stored preview path is relative and is joined to the document path by plain
                // concatenation.
                r.setPreviewPath(c.getString(3) == null ? null : document.getDocumentPath() + c.getString(3));
            }
            // A row with null text never matches LIKE, so pageText has a value here.
            String pageText = c.getString(6);
            String lower = pageText.toLowerCase(Locale.ROOT);
            String searched = text.toLowerCase(Locale.ROOT);
            // Each search starts one character after the last match, so overlapping matches count:
            // "aa" in "aaa" gives offsets 0 and 1.
            for (int i = lower.indexOf(searched); i >= 0; i = lower.indexOf(searched, i + 1)) {
                r.getOffsets().add(new OffsetResult(i, text.length()));
            }
            int first = r.getOffsets().isEmpty() ? 0 : r.getOffsets().get(0)._start;
            // Up to 40 characters on each side of the first match. Example: a 5-character match at
            // 100 takes characters 60 to 145, then trims them. With no offset, the snippet starts
            // at the page's beginning.
            r.setSnippet(pageText.substring(Math.max(0, first - 40), Math.min(pageText.length(), first + text.length() + 40)).trim());
            // A result that compares equal to one of earlier searches or of this list, for the
            // same issue, is dropped, so the first row read wins.
            if (!isIn(r, previousResults) && !isIn(r, results)) {
                results.add(r);
            }
        }
        c.close();
        return results;
    }

    private static boolean isIn(SearchResult r, List<SearchResult> results) {
        // A null list holds nothing.
        if (results != null) {
            for (SearchResult other : results) {
                if (r.compareTo(other) == 0 && r.getDocId().equals(other.getDocId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
