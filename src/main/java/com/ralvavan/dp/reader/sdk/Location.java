package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A Location describes a place to reach in the current publication. <br/>
 * It is typed, and in parenthesis after each type, are shown the extra information available, if any:
 * <ul>
 * <li><em>page</em> (section, spread, page)</li>
 * <li><em>anchor</em> (anchor id)</li>
 * <li><em>scene</em> (scene id)</li>
 * <li><em>element</em> (element id)</li>
 * <li><em>article</em> (article id)</li>
 * </ul>
 *
 */
public class Location {

    /**
     * Consecutive integer identifying a type
     */
    protected int _type;

    /**
     * Reader ID, if not current
     */
    @Nullable
    protected String _readerID;

    /**
     * @param readerID a readerID
     * @param type     a type
     */
    private Location(@Nullable String readerID, int type) {
        // The constructor is private, so only the nested subclasses below can create locations,
        // and each one fixes its own TYPE_ constant.
        _readerID = readerID;
        _type = type;
    }

    /**
     * Get the location type
     *
     * @return a consecutive integer identifying the type of the location.
     */
    public int getType() {
        return _type;
    }

    /**
     * Get the reader ID
     *
     * @return a reader ID. (can be nulled if current)
     */
    @Nullable
    public String getReaderID() {
        return _readerID;
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Locations specifications ...
    //----------------------------------------------------------------------------------------------------------------------

    /**
     * Shortcut to identify a page position
     */
    public static final int TYPE_PAGE_POSITION = 0;

    /**
     * Shortcut to identify an anchor
     */
    public static final int TYPE_ANCHOR = 1;

    /**
     * Shortcut to identify a scene
     */
    public static final int TYPE_SCENE = 2;

    /**
     * Shortcut to identify an element
     */
    public static final int TYPE_ELEMENT = 3;

    /**
     * Shortcut to identify an article
     */
    public static final int TYPE_ARTICLE = 4;

    /**
     * Describe a pageposition. Type: {@link #TYPE_PAGE_POSITION}
     */
    public static class PagePositionLocation extends Location {

        /**
         * Stored as given, with no range check. For example, section 1, spread 2 and page 3 print
         * as PagePositionLocation(1, 2, 3).
         */
        protected int _section;
        protected int _spread;
        protected int _page;

        /**
         * @param readerID optionnal readerID
         * @param section  section
         * @param spread   spread
         * @param page     page
         */
        public PagePositionLocation(@Nullable String readerID, int section, int spread, int page) {
            super(readerID, TYPE_PAGE_POSITION);
            _section = section;
            _spread = spread;
            _page = page;
        }

        /**
         * @return the section.
         */
        public int getSection() {
            return _section;
        }

        /**
         * @return the spread.
         */
        public int getSpread() {
            return _spread;
        }

        /**
         * @return the page.
         */
        public int getPage() {
            return _page;
        }

        @Override
        public String toString() {
            // The reader ID is left out of every toString, so equal fields in different readers
            // print the same.
            return "PagePositionLocation(" + _section + ", " + _spread + ", " + _page + ")";
        }

    }

    /**
     * Describe an anchor. Type: {@link #TYPE_ANCHOR}
     */
    public static class AnchorLocation extends Location {

        protected String _anchor;

        /**
         * @param readerID optionnal readerID
         * @param anchor   anchor
         */
        public AnchorLocation(@Nullable String readerID, @NonNull String anchor) {
            super(readerID, TYPE_ANCHOR);
            // @NonNull is only an annotation; the constructors store the value without checking
            // it.
            _anchor = anchor;
        }

        /**
         * @return the anchor
         */
        @NonNull
        public String getAnchor() {
            return _anchor;
        }

        @Override
        public String toString() {
            return "AnchorLocation(" + _anchor + ")";
        }
    }

    /**
     * Describe a scene. Type: {@link #TYPE_SCENE}
     */
    public static class SceneLocation extends Location {

        protected String _scene;

        /**
         * @param readerID optionnal readerID
         * @param scene    scene
         */
        public SceneLocation(@Nullable String readerID, @NonNull String scene) {
            super(readerID, TYPE_SCENE);
            _scene = scene;
        }

        /**
         * @return the scene
         */
        @NonNull
        public String getScene() {
            return _scene;
        }

        @Override
        public String toString() {
            return "SceneLocation(" + _scene + ")";
        }
    }

    /**
     * Describe an element. Type: {@link #TYPE_ELEMENT}
     */
    public static class ElementLocation extends Location {

        protected String _element;

        /**
         * @param readerID optionnal readerID
         * @param element  element
         */
        public ElementLocation(@Nullable String readerID, @NonNull String element) {
            super(readerID, TYPE_ELEMENT);
            _element = element;
        }

        /**
         * @return the element
         */
        @NonNull
        public String getElement() {
            return _element;
        }

        @Override
        public String toString() {
            return "ElementLocation(" + _element + ")";
        }
    }

    /**
     * Describe an article. Type: {@link #TYPE_ARTICLE}
     */
    public static class ArticleLocation extends Location {

        protected String _article;

        /**
         * @param readerID optionnal readerID
         * @param article  article
         */
        public ArticleLocation(@Nullable String readerID, @NonNull String article) {
            // This class is distinct from the model ArticleLocation used by the reflow bar
            // controller, which is looked up by its path.
            super(readerID, TYPE_ARTICLE);
            _article = article;
        }

        /**
         * @return the article
         */
        @NonNull
        public String getArticle() {
            return _article;
        }

        @Override
        public String toString() {
            return "ArticleLocation(" + _article + ")";
        }
    }
}
