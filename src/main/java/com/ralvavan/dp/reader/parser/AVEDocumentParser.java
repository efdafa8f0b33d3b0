package com.ralvavan.dp.reader.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse AVE document to get DTO document
 */
public abstract class AVEDocumentParser extends DefaultHandler
        implements ParserChainElement {

    public static class Options {
        /**
         * tell the parser that every page in the file are defined in the screenframe in which they'll be rendered : a
         * landscape page will be rendered in a landscape screenframe.
         */
        public boolean uniformSizeInScreenFrame = false;
    }

    /**
     * Application context
     */
    protected Context _context;
    /**
     * Document being parsed
     */
    protected AVEDocument _aveDocument;

    /**
     * Path of the document xml file.
     */
    private String _documentXMLPath;

    /**
     * Path of the document folder. Directory that contains the document.xml file. If there is a fonts subfolder,
     * fonts included in the document are loaded from it.
     */
    protected String _documentPath;

    /**
     * Folder contains font used in doc
     */
    protected String _fontFolderPath = null;

    /**
     * HashMap contains : - key = font file name - value = Typeface
     */
    protected HashMap<String, Typeface> _fonts = null;

    protected Options _options;

    /**
     * If true, TextStyle markups will be parsed
     */
    protected boolean _parseTextStyles;

    /**
     * Public Constructor
     *
     * @param context         activity or application
     * @param documentXMLPath path of the document xml file
     */
    public AVEDocumentParser(Context context, String documentXMLPath, Options options) {
        _documentXMLPath = documentXMLPath;
        _documentPath = new File(documentXMLPath).getParent();
        _context = context.getApplicationContext();
        // Null options means defaults, so uniformSizeInScreenFrame is false.
        _options = options == null ? new Options() : options;
        // Fonts are loaded once, in the constructor, so getFontPath works from the first parse
        // callback.
        loadFonts();
    }

    @Override
    public ParserChainElement getRootParser() {
        return this;
    }

    @Override
    public ParserChainElement getParentParser() {
        return null;
    }

    /**
     * Load the fonts found in the document's fonts folder
     */
    private void loadFonts() {
        // For example "/sdcard/doc/document.xml" gives "/sdcard/doc/fonts/". Map keys are bare
        // file names inside this folder.
        _fontFolderPath = _documentPath + "/fonts/";

        File fontFolder = new File(_fontFolderPath);

        // Without a fonts folder, _fonts stays null and getFontPath always returns "".
        if (fontFolder.exists() == false) {
            _fontFolderPath = null;
        } else {
            _fonts = new HashMap<String, Typeface>();

            String[] files = fontFolder.list();
            for (int i = 0; i < files.length; i++) {
                if (files[i] == null) {
                    continue;
                }

                // A file that cannot be loaded as a font is logged and skipped. The remaining
                // files still load.
                try {
                    Typeface tf = Typeface.createFromFile(_fontFolderPath + files[i]);
                    _fonts.put(files[i], tf);
                }
                catch (Exception e) {
                    Log.e("AveDocumentParser", "can not load font " + _fontFolderPath + files[i]);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get path for a full name font
     *
     * @param aFontName : full name font
     * @return : path for font
     */
    @SuppressLint("DefaultLocale")
    protected String getFontPath(final String aFontName) {
        // Returns "" when no font matches.
        String fontPath = "";
        if (_fonts != null) {
            ArrayList<String> match = new ArrayList<String>();

            Iterator<String> iterator = _fonts.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();

                // *** delete all extension posible for a font ***//
                String simpleKey = key;
                // replace removes every occurrence, not only a suffix. For example
                // "Minion-Pro.otf" becomes "Minion".
                simpleKey = simpleKey.replace(".ttf", "");
                simpleKey = simpleKey.replace(".otf", "");
                simpleKey = simpleKey.replace("-Pro", "");
                simpleKey = simpleKey.replace("-pro", "");
                simpleKey = simpleKey.replace(".ttc", "");
                simpleKey = simpleKey.replace(".pfb", "");
                simpleKey = simpleKey.replace(".pfm", "");
                simpleKey = simpleKey.replace(".dfont", "");
                simpleKey = simpleKey.replace(".pfa", "");
                simpleKey = simpleKey.replace(".afm", "");

                // An exact match, ignoring case, wins at once. Looser matches are only collected
                // as candidates.
                if (simpleKey.equalsIgnoreCase(aFontName)) {
                    fontPath = _fontFolderPath + key;
                    break;

                } else {
                    // Prefix match in either direction. For example the key "Minion" matches the
                    // request "Minion Bold".
                    if (simpleKey.toLowerCase().startsWith(aFontName.toLowerCase())
                            || aFontName.toLowerCase().startsWith(simpleKey.toLowerCase())) {
                        match.add(key);
                    } else {
                        // Matches when any space-separated word of the key appears in the
                        // requested name. A key can be added once per matching word.
                        String[] allWords = simpleKey.split(" ");
                        for (String word : allWords) {
                            if (aFontName.toLowerCase().contains(word.toLowerCase())) {
                                match.add(key);
                            }
                        }
                    }
                }

            }
            // The first candidate is taken. Candidate order follows HashMap iteration, so it is
            // not defined by file name.
            if (TextUtils.isEmpty(fontPath) && !match.isEmpty()) {
                if (match.size() == 1) {
                    fontPath = _fontFolderPath + match.get(0);
                } else {
                    fontPath = _fontFolderPath + match.get(0);
                }
            }
        }
        return fontPath;
    }

    /**
     * Read textStyle asset and save it in the document
     *
     * @param attributes xml attributes of textStyle markup
     */
    protected void retrieveTextStyle(Attributes attributes) {
        TextStyle textStyle = new TextStyle();
        textStyle.setName(attributes.getValue("name"));
        textStyle.setTextAlignment(attributes.getValue("textAlignment"));
        String fontName = attributes.getValue("textFont");
        // A missing textFont is stored as null, but its path is looked up as "Arial".
        textStyle.setTextFont(fontName, getFontPath(fontName == null ? "Arial" : fontName));
        textStyle.setTextColor(attributes.getValue("textColor"));
        if (attributes.getValue("lineSpacing") != null) {
            textStyle.setLineSpacing(Constants
                    .parseFloat(attributes.getValue("lineSpacing")));
        }
        // Applied after lineSpacing, so when both attributes are present "leading" wins.
        if (attributes.getValue("leading") != null) {
            textStyle.setLineSpacing(Constants
                    .parseFloat(attributes.getValue("leading")));
        }
        if (attributes.getValue("textSize") != null) {
            textStyle.setTextSize(Constants
                    .parseFloat(attributes.getValue("textSize")));
        }
        if (attributes.getValue("kern") != null) {
            textStyle.setKern(Constants.parseFloat(attributes.getValue("kern")));
        }

        // Styles are keyed by name, so a later style with the same name replaces the earlier one.
        _aveDocument.getTextStyles().put(textStyle.getName(), textStyle);
    }

    /**
     * Get document model containing all parsing data
     *
     * @return fully populated data model, or null when the document can't be read or parsed
     */
    public AVEDocument parseDocument() {
        InputStream inputStream = null;
        try {
            // The stream is closed in finally even if parsing throws. closeQuietly also accepts
            // the null left when createInputStream fails.
            inputStream = InputStreamFactory.getInstance().createInputStream(_documentXMLPath);
            return parseDocument(inputStream);
        }
        finally {
            IOUtils.closeQuietly(inputStream);
        }
    }


    /**
     * @param inputStream input stream to parse
     * @return fully populated data model
     */
    private AVEDocument parseDocument(InputStream inputStream) {
        // Features must be set before newSAXParser; they apply only to parsers created afterwards.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // refuse external entities where the parser supports it
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        SAXParser parser = null;

        try {
            parser = factory.newSAXParser();
            parser.parse(inputStream, this);
        } catch (Exception e) {
            // Any failure is logged as fatal, and the result is null rather than a partly filled
            // document.
            logError(0, e);
            e.printStackTrace();
            _aveDocument = null;
        }

        return _aveDocument;
    }

    private static void disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception ignored) {
            // feature not supported by this parser
        }
    }


    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Each parse starts a fresh document, so parsing again with the same instance discards the
        // previous result.
        _aveDocument = new AVEDocument(_documentPath);
    }

    /**
     * Register anchor in the document
     *
     * @param anchor anchor found at the current parsing position
     */
    public void registerAnchor(Anchor anchor) {
        // The position comes from the subclass at call time, so this must be called while the
        // parser is at the anchor. An anchor with a duplicate name replaces the earlier one.
        anchor.setArticleIndex(getCurrentArticleIndex());
        anchor.setPageIndexInArticle(getCurrentPageInArticleIndex());
        _aveDocument.getAnchors().put(anchor.getName(), anchor);
    }

    /**
     * @return the current document's page
     */
    public abstract Page getCurrentPage();

    /**
     * @return the current page index in its article
     */
    public abstract int getCurrentPageInArticleIndex();

    /**
     * @return the index of the current article
     */
    public abstract int getCurrentArticleIndex();

    private Locator _locator;

    @Override
    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);
        // Kept so errors can report the position of the current parse.
        this._locator = locator;
    }

    void logError(int level, Exception e, String systemId, int lineNumber,
                  int colNumber) {

        StringBuilder bld = new StringBuilder();

        // Level 0 is fatal, 1 recoverable, 2 a warning. Other values get no prefix.
        switch (level) {
            case 0:
                bld.append("Fatal error");
                break;

            case 1:
                bld.append("Recoverable error");
                break;

            case 2:
                bld.append("Warning");

            default:
                break;
        }

        bld.append(" while parsing document : ");
        bld.append(systemId);
        if (lineNumber > 0 && colNumber > 0) {
            bld.append(" line ");
            bld.append(lineNumber);
            bld.append(", column ");
            bld.append(colNumber);
        }
        Log.e("AVEDocumentParser", bld.toString());
    }

    void logError(int level, Exception e) {
        // The locator's position is used first, even when the exception is a SAXParseException.
        if (_locator != null) {
            logError(level, e, _locator.getSystemId(),
                    _locator.getLineNumber(), _locator.getColumnNumber());
        } else if (e instanceof SAXParseException) {
            SAXParseException spe = (SAXParseException) e;
            logError(level, e, spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber());
        } else {
            // -1 marks an unknown line and column.
            logError(level, e, _documentXMLPath, -1, -1);
        }
    }

    //ErrorHandler interface
    @Override
    public void warning(SAXParseException exception) throws SAXException {
        // Warnings and recoverable errors are never rethrown, so parsing continues. They are
        // logged only in debug mode.
        if (ReaderEngineConstants.DEBUG_MODE) {
            logError(2, exception);
        }
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        if (ReaderEngineConstants.DEBUG_MODE) {
            logError(1, exception);
        }
    }
}
