/*
 * Caches image URLs for covers, title headers and image lists, keyed by an identifier string
 * paired with a requested size. On a cache miss it asks the KioskKit controller for a URL. Cover
 * getters build an identifier such as "id*version*" followed by the size digits and look it up. On
 * a miss they fetch, store, and remove keys that share the id prefix but carry another version.
 * getImageURL accepts a cached image within a few percent of the requested size, while
 * getImageURLFromCache picks the nearest width, then the nearest height. The map belongs to one
 * process-wide instance; save writes it to SharedPreferences and load reads it back without sizes.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionHelper.KyashuImageFormat;
import com.ralvavan.dp.connection.ConnectionHelper.KyashuOperation;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.greendroid.ImageProcessor;
import com.ralvavan.utils.greendroid.RightBottomShadowImageProcessor;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used to get/keep cover urls.
 */
public class CoverManager {
	/**
	 * SharedPreferences file that save writes each key's identifier and URL into and load reads
	 * back from.
	 */
	private static final String PREFS_NAME = "CoverSharedPreferences";
	private static CoverManager _instance;
    /**
     * Maps identifier and size to a URL. Entries restored by load carry a null size: the
     * size-matching lookups skip them, and exact Pair lookups with a real size never match them.
     */
    private Map<Pair<String, Point>, String> _coversURL;
    /**
     * Builds every URL stored in the map; it is reached only after a cache miss.
     */
    private KioskKitController _kkController;
    private Context _context;

    /**
     * Used to build cover id.
     */
    private StringBuilder _coverIDBuilder;

    /**
     * Immutable set of image request options (size, scaling operation, image format), built only
     * through its Builder.
     */
    public static final class KyashuParameters {

        private final int _width;
        private final int _height;
        private final ConnectionHelper.KyashuOperation _kyashuOperation;
        private final ConnectionHelper.KyashuImageFormat _imageFormat;

        private KyashuParameters(Builder builder) {
            _width = builder.width;
            _height = builder.height;
            _kyashuOperation = builder.kyashuOperation;
            _imageFormat = builder.imageFormat;
        }

        public int getWidth() {
            return _width;
        }

        public int getHeight() {
            return _height;
        }

        public ConnectionHelper.KyashuOperation getKyashuOperation() {
            return _kyashuOperation;
        }

        public ConnectionHelper.KyashuImageFormat getImageFormat() {
            return _imageFormat;
        }

        /**
         * Defaults are width and height 0, operation FILL and a null format. The constructor is
         * protected, so instances come from this package or from subclasses.
         */
        public static class Builder {
            protected int width;
            protected int height;
            protected ConnectionHelper.KyashuOperation kyashuOperation = ConnectionHelper.KyashuOperation.FILL;
            protected ConnectionHelper.KyashuImageFormat imageFormat;
            protected Builder () {

            }

            public Builder setWidth(int w) {width = w;return this;}
            public Builder setHeight(int h) {height = h;return this;}
            public Builder setKyashuOperation(ConnectionHelper.KyashuOperation kOperation) {
                kyashuOperation = kOperation;
                return this;
            }
            public Builder setImageFormat(ConnectionHelper.KyashuImageFormat kyashuImageFormat) {
                imageFormat = kyashuImageFormat;
                return this;
            }


            /**
             * The check accepts FILL with any size, and FIT only with width and height both
             * between 1 and Integer.MAX_VALUE - 1; build returns the parameters whether or not the
             * check passes.
             */
            public KyashuParameters build(){
                if (!(kyashuOperation == ConnectionHelper.KyashuOperation.FILL || (kyashuOperation == ConnectionHelper.KyashuOperation.FIT &&
                        (width > 0 && width < Integer.MAX_VALUE) && (height > 0 && height < Integer.MAX_VALUE)))){
                    new RuntimeException("KyashuParameters.Builder error: with KyashuOperation.FIT, width and height must be > 0 and < Integer.MAX_VALUE").printStackTrace();
                }
                return new KyashuParameters(this);
            }
        }
    }

	/**
	 * Later calls reuse the first instance and ignore the context they pass.
	 */
	public static CoverManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new CoverManager(context);
        }
        return _instance;
    }

	private CoverManager(Context context) {
		_context = context;
        _coversURL = new HashMap<Pair<String, Point>, String>();
        _coverIDBuilder = new StringBuilder();
        _kkController = KioskKitController.getInstance(context);
		// load runs last so that the map exists before stored entries are added to it.
		load();
    }

    /**
     * Return a new image url or return existing image url with same size.
     * @param coverSize
     * @param coverID
     * @return
     */
    public String getHeaderTitleURL(Point coverSize, String coverID) {
        // Same lookup, with no scaling operation requested.
        return this.getHeaderTitleURL(coverSize, coverID, null);
    }

    public String getHeaderTitleURL(Point coverSize, String coverID, @Nullable KyashuOperation scaleType) {
        // Only an exact match counts: the same identifier and an equal Point. A different size
        // means a new fetch and a new entry, even for the same identifier.
        String coverURL = _coversURL.get(new Pair<String, Point>(coverID, coverSize));
        if (coverURL == null) {
            coverURL = _kkController.getImageUrl(coverID, coverSize, scaleType);
            _coversURL.put(new Pair<String, Point>(coverID, coverSize), coverURL);
        }
        return coverURL;
    }

    /**
     * Return cover path in specific size, and compute cover id,
     * this method allow to save cover path for specific size.
     * @param model Cover model
     * @param coverSize size of cover
     * @return Cover path.
     */
    public String getCoverURL(Object model, Point coverSize) {
        // The identifier embeds the size and, for issues and sources, the version. A new version
        // therefore misses the cache and triggers the pruning in the four-argument overload.
        String coverIdentifier = getCoverID(model, coverSize);

        return getCoverURL(model, coverSize, coverIdentifier);

    }

    /**
     * Return cover path in specific size.
     *
     * @param model        Cover model
     * @param coverSize    size of cover
     * @param identifier Unique cover identifier
     * @return Cover path.
     */
    public String getCoverURL(Object model, Point coverSize, String identifier) {
        // Defaults to FILL scaling.
        return getCoverURL(model, coverSize, identifier, KyashuOperation.FILL);
    }

    /**
     * Return cover path in specific size.
     * @param model Cover model
     * @param coverSize size of cover
     * @param coverIdentifier
     * @return Cover path.
     */
    public String getCoverURL(Object model, Point coverSize, String coverIdentifier, @Nullable KyashuOperation kyashuOperation) {
        String coverURL = _coversURL.get(new Pair<String, Point>(coverIdentifier, coverSize));
        // A miss with an unrecognized model or a null id returns "" and caches nothing, so the
        // next call tries again.
        if (coverURL == null) {
            coverURL = "";

            if (model instanceof Issue) {
                Issue issue = (Issue) model;
                if (issue != null && issue.getId() != null) {
                    // Issues are fetched by cover id, while the cache key uses the caller's
                    // identifier.
                    coverURL = _kkController.getImageUrl(issue.getCoverId(), coverSize, kyashuOperation);
                    _coversURL.put(new Pair<String, Point>(coverIdentifier, coverSize), coverURL);
                    // remove same ids but different versions
                    Iterator<Map.Entry<Pair<String, Point>, String>> iter = _coversURL.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Pair<String, Point>, String> entry = iter.next();
                        // Prefix match: with issue "42" version 3, a key "42*2*200300" is dropped
                        // and "42*3*200300" is kept. Keys of other ids, such as "421*2*200300",
                        // are kept as well.
                        if (entry.getKey().first.startsWith(issue.getId() + "*") && !entry.getKey().first.contains("*" + issue.getVersion() + "*")) {
                            iter.remove();
                        }
                    }
                }
            } else if (model instanceof Title) {
                Title title = (Title) model;
                if (title != null && title.getId() != null) {
                    // Titles carry no version, so this branch removes nothing.
                    coverURL = _kkController.getUrlForImageTitleWithId(title.getId(), coverSize, kyashuOperation);
                    _coversURL.put(new Pair<String, Point>(coverIdentifier, coverSize), coverURL);
                }
            } else if (model instanceof Source) {
                Source source = (Source) model;
                if (source != null && source.getId() != null) {
                    // Fetched from the first image of the source, so the image list must not be
                    // empty. The pruning below follows the same id-prefix and version rule as the
                    // issue branch.
                    coverURL = _kkController.getImageUrl(source.getImageList().get(0), coverSize, kyashuOperation);
                    _coversURL.put(new Pair<String, Point>(coverIdentifier, coverSize), coverURL);
                    // remove same ids but different versions
                    Iterator<Map.Entry<Pair<String, Point>, String>> iter = _coversURL.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Pair<String, Point>, String> entry = iter.next();
                        if (entry.getKey().first.startsWith(source.getId() + "*") && !entry.getKey().first.contains("*" + source.getVersion() + "*")) {
                            iter.remove();
                        }
                    }
                }
            }
        }

        return coverURL;
    }

    /**
     * Return an image path in specific size.
     * @param size image size.
     * @param imageIdentifiers Image identifiers.
     * @return Image path.
     */
    public String getImageURL(Point size, List<String> imageIdentifiers, @Nullable String version, @Nullable KyashuImageFormat kyashuImageFormat, @Nullable KyashuOperation scaleType) {
        // Ids are joined with ";" in list order, so the same ids in another order make a different
        // key. A version adds "*version*": ["a","b"] with "5" gives "a;b*5*".
        String ids = TextUtils.join(";", imageIdentifiers);
        if (!TextUtils.isEmpty(version)) {
            ids = ids.concat("*")
                    .concat(version)
                    .concat("*");
        }
        // Reuses any cached size close enough to the request; see findClosestImageURLBySize.
        String imageURL = findClosestImageURLBySize(ids, size);
        if (imageURL == null) {
            imageURL = _kkController.getImageUrl(imageIdentifiers, size, scaleType, kyashuImageFormat);
            _coversURL.put(new Pair<String, Point>(ids, size), imageURL);
            // Without a version nothing is pruned. With "5", a key "a;b*4*" is removed and
            // "a;b*5*" kept; keys of other id lists such as "a;bc*4*" do not start with "a;b*" and
            // stay.
            if (!TextUtils.isEmpty(version)) {
                // remove same ids but different versions
                Iterator<Map.Entry<Pair<String, Point>, String>> iter = _coversURL.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Pair<String, Point>, String> entry = iter.next();
                    if (entry.getKey().first.startsWith(TextUtils.join(";", imageIdentifiers) + "*") && !entry.getKey().first.contains("*" + version + "*")) {
                        iter.remove();
                    }
                }
            }
        }

        return imageURL;
    }

    /**
     * The shorter overloads fill the missing arguments with null.
     */
    public String getImageURL(Point size, List<String> imageIdentifiers, @Nullable String version, @Nullable KyashuOperation scaleType) {
        return getImageURL(size, imageIdentifiers, version, null, scaleType);
    }

    public String getImageURL(Point size, List<String> imageIdentifiers, @Nullable String version) {
        return getImageURL(size, imageIdentifiers, version, null);
    }

    public String getImageURL(Point size, List<String> imageIdentifiers) {
        return getImageURL(size, imageIdentifiers, null, null);
    }

    public CoverURL getCoverURLWithDimensions(CoverParams params, int width, int height, Class clazz) {
        String coverURL = null;
        Point size = new Point(width, height);
        String cacheURL;

        if (Title.class.equals(clazz)) {
            cacheURL = getImageURLFromCache(size, params.getCoverIdList(), params.getVersion());
            Title title = new Title();
            if (params.getCoverIdList() != null && !params.getCoverIdList().isEmpty()) {
                String titleCoverId = params.getCoverIdList().get(0);
                title.setId(titleCoverId);
                // getInstance(_context) returns this same instance. The Title stub holds only the
                // first cover id, which is all the title branch of getCoverURL reads. The key is
                // that bare id with no version or size suffix.
                coverURL = getInstance(_context).getCoverURL(title, size, titleCoverId);
            }

        } else {
            // Read before getImageURL, which stores under this same key and size, so cacheURL
            // holds what was cached before this call.
            cacheURL = getImageURLFromCache(size, params.getCoverIdList(),
                    params.getVersion());
            coverURL = getImageURL(size, params.getCoverIdList(), params.getVersion());
        }

        return new CoverURL(cacheURL, coverURL);
    }

    /**
     * Tries the exact key first. Otherwise it takes the entry with the same identifier whose width
     * is nearest, and height breaks ties among entries of that width. Example: asking for (200,
     * 320) with (180, 300), (200, 300) and (200, 400) cached keeps both 200-wide entries, then
     * returns the one 300 high.
     */
    @Nullable
    public String getImageURLFromCache(Point size, String identifier, @Nullable String version) {
        if (!TextUtils.isEmpty(version)) {
            identifier = identifier.concat("*")
                    .concat(version)
                    .concat("*");
        }

        String coverURL = _coversURL.get(new Pair<String, Point>(identifier, size));
        if (!TextUtils.isEmpty(coverURL)) return coverURL;

        // dx holds the smallest width gap so far. The <= test lets a later entry with an equal gap
        // replace the earlier one.
        int dx = Integer.MAX_VALUE;
        Map<Pair<String, Point>, String> okMap = new HashMap<Pair<String, Point>, String>();
        int lastX = -1;
        final Iterator<Map.Entry<Pair<String, Point>, String>> iterX = _coversURL.entrySet().iterator();
        while (iterX.hasNext()) {
            Map.Entry<Pair<String, Point>, String> entry = iterX.next();
            if (entry.getKey().second == null) continue;

            int currentX = (int) (entry.getKey().second).x;
            int deltaX = Math.abs(currentX - size.x);
            // Only entries with exactly this identifier, version suffix included, are candidates.
            if (entry.getKey().first.equals(identifier) && deltaX <= dx) {
                coverURL = entry.getValue();
                dx = deltaX;
                // A new width clears the candidates, so okMap holds only entries that share the
                // last accepted width.
                if (lastX != currentX) {
                    if (!okMap.isEmpty()) {
                        okMap.clear();
                    }
                }
                okMap.put(entry.getKey(), entry.getValue());
                lastX = currentX;
            }
        }

        // With a single candidate, the URL chosen in the width pass stands. With none, the
        // exact-lookup result (null or "") is returned.
        if (okMap.size() > 1) {
            final Iterator<Map.Entry<Pair<String, Point>, String>> iterY = okMap.entrySet().iterator();
            int dy = Integer.MAX_VALUE;
            while (iterY.hasNext()) {
                Map.Entry<Pair<String, Point>, String> entry = iterY.next();
                if (entry.getKey().second == null) continue;
                int currentY = (int) (entry.getKey().second).y;
                int deltaY = Math.abs(currentY - size.y);
                if (deltaY <= dy) {
                    coverURL = entry.getValue();
                    dy = deltaY;
                }
            }
        }

        return coverURL;
    }

    /**
     * A null or empty list gives null. Otherwise ids are joined with ";" as in getImageURL, so
     * both build the same key.
     */
    public String getImageURLFromCache(Point size, List<String> identifiers, @Nullable String version) {
        String coverURL = null;
        if (identifiers != null && !identifiers.isEmpty()) {
            String ids = TextUtils.join(";", identifiers);
            coverURL = getImageURLFromCache(size, ids, version);
        }

        return coverURL;
    }


    /**
     * Which measure of a size findClosestImageURLBySize compares.
     */
    private enum Dimension {
        WIDTH,
        HEIGHT,
        SURFACE
    }

    /**
     * Tolerance fraction (8%) for accepting a cached image smaller than requested; it is halved
     * for surface comparisons.
     */
    private static final float RQ_THRESHOLD = 0.08f;

    /**
     * Among cached entries with exactly this identifier, prefers the smallest one at least as
     * large as requested, else the largest one within tolerance below it. Returns null when none
     * qualifies or when neither dimension is positive. Example: a request for (200, 300) compares
     * surfaces with target 60000 and floor 60000 - 2400 = 57600; cached 58000 and 61000 yield
     * 61000 in either order, and 50000 is ignored.
     */
    private String findClosestImageURLBySize(String imageID, @NonNull Point size) {
        final int w = size.x;
        final int h = size.y;

        Dimension dim;
        float percentThreshold = RQ_THRESHOLD;

        // determine which dimensions we are going to use
        if (w > 0 && h > 0) {
            // Both sides are known, so areas are compared with half the tolerance, 4%.
            dim = Dimension.SURFACE;
            percentThreshold = RQ_THRESHOLD / 2;
        } else if (w > 0) {
            dim = Dimension.WIDTH;
        } else if (h > 0) {
            dim = Dimension.HEIGHT;
        } else {
            return null; // we have nothing
        }

        // minimal delta dimensions we can accept
        int minDeltaDimens = computeDelta(size, dim, percentThreshold);
        // the delta we would like
        int bestDeltaDimens = computeDelta(size, dim, 0);

        String s = null;
        // -Integer.MAX_VALUE has absolute value Integer.MAX_VALUE. The first entry at or above the
        // target therefore passes the upper branch, and any first entry under the target passes
        // the lower one.
        int lastDeltaDimens = -Integer.MAX_VALUE;
        final Iterator<Map.Entry<Pair<String, Point>, String>> iterX = _coversURL.entrySet().iterator();
        while (iterX.hasNext()) {
            Map.Entry<Pair<String, Point>, String> entry = iterX.next();
            if (entry.getKey().second == null) continue;

            // we don't use the image if it's not the same
            if (entry.getKey().first.equals(imageID)) {

                // get our current delta
                int currentDelta = computeDelta(entry.getKey().second, dim, 0);

                // we can ignore if it's smaller than the minimal we accept
                if (currentDelta >= minDeltaDimens) {

                    // if it's bigger than the best we replace if it's better than the current
                    if (currentDelta >= bestDeltaDimens && currentDelta < Math.abs(lastDeltaDimens)) {
                        s = entry.getValue();
                        lastDeltaDimens = currentDelta;

                    } else if (lastDeltaDimens < bestDeltaDimens) {

                        // and if the current was smaller than the best one, we replace if the current is bigger than the previous one
                        if (currentDelta > lastDeltaDimens) {
                            s = entry.getValue();
                            lastDeltaDimens = currentDelta;
                        }
                    }
                }

            }

        }

        return s;
    }

    /**
     * Returns the chosen measure reduced by the threshold fraction, truncated to int: width 200
     * with 0.08 gives 184, and threshold 0 gives the measure itself.
     */
    private int computeDelta(Point p, Dimension dim, float threshold) {
        int delta = Integer.MAX_VALUE;

        if (Dimension.SURFACE == dim) {
            delta = (int) ((p.x * p.y) - (p.x * p.y * threshold));

        } else if (Dimension.WIDTH == dim) {
            delta = (int) (p.x - (p.x * threshold));

        } else if (Dimension.HEIGHT == dim) {
            delta = (int) (p.y - (p.y * threshold));
        }

        return delta;
    }

    /**
     * Builds the key the same way getImageURL does, so it removes exactly the entry stored there
     * for that size; entries for other sizes stay.
     */
    public void removeImageURL(Point size, List<String> imageIdentifiers, @Nullable String version) {
        if (imageIdentifiers != null && !imageIdentifiers.isEmpty()) {
            String ids = TextUtils.join(";", imageIdentifiers);
            if (!TextUtils.isEmpty(version)) {
                ids = ids.concat("*")
                        .concat(version)
                        .concat("*");
            }
            _coversURL.remove(new Pair<String, Point>(ids, size));
        }
    }

    /**
     * Single-identifier variant: the identifier is used as given, without joining.
     */
    public void removeImageURL(Point size, String imageIdentifiers, @Nullable String version) {
        if (!TextUtils.isEmpty(imageIdentifiers)) {
            String ids = !TextUtils.isEmpty(version) ? imageIdentifiers.concat("*").concat(version).concat("*")
                    : imageIdentifiers;
            _coversURL.remove(new Pair<String, Point>(ids, size));
        }
    }

    /**
     * Remove every cached entry pointing to the specified url.
     *
     * @param imageURL url to remove
     */
    public void removeImageURL(String imageURL) {
        // Matches on the value, across all identifiers and sizes.
        if (imageURL != null) {
            Iterator<Map.Entry<Pair<String, Point>, String>> iter = _coversURL.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Pair<String, Point>, String> entry = iter.next();
                if (entry.getValue().equals(imageURL)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Null arguments are ignored. An existing entry for the same id and size is replaced.
     */
    public void putImageURL(String id, Point size, String imageURL) {
        if (imageURL != null && size != null && id != null && _coversURL != null) {
            _coversURL.put(new Pair<String, Point>(id, size), imageURL);
        }
    }

    public String getImageURLForTitle(Point size, List<String> imageIdentifiers) {
        return getImageURLForTitle(size, imageIdentifiers, null);
    }

    /**
     * The key is the joined ids with no version, but the URL comes from the first id alone. A null
     * or empty list gives "" and caches nothing.
     */
    public String getImageURLForTitle(Point size, List<String> imageIdentifiers, @Nullable KyashuOperation scaleType) {
        String imageURL = "";
        if (imageIdentifiers != null && !imageIdentifiers.isEmpty()) {
            String ids = TextUtils.join(";", imageIdentifiers);
            imageURL = _coversURL.get(new Pair<String, Point>(ids, size));
            if (imageURL == null) {
                imageURL = _kkController.getUrlForImageTitleWithId(imageIdentifiers.get(0), size, scaleType);
                _coversURL.put(new Pair<String, Point>(ids, size), imageURL);
            }
        }
        return imageURL;
    }

    /**
     * return the cached url for specified id.
     *
     * @param coverIdentifier Unique cover identifier
     * @return Return the cached url for specified id.
     */
    public String getCachedCoverURL(String coverIdentifier) {
        // Keys pair the identifier with a size; the first size found answers.
        for (Map.Entry<Pair<String, Point>, String> entry : _coversURL.entrySet()) {
            // Entries restored by load, which have no size, match here too.
            if (entry.getKey().first.equals(coverIdentifier)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Return preview id with format. "id*widthheight"
     *
     * @param previewId
     * @param coverSize
     */
    public String getPreviewID(String previewId, Point coverSize) {
        // The shared builder is reset on each call. The sizes are appended with no separator, so
        // (200, 300) gives "p*200300".
        _coverIDBuilder.setLength(0);
        _coverIDBuilder.append(previewId);
        _coverIDBuilder.append("*");
        _coverIDBuilder.append(coverSize.x);
        _coverIDBuilder.append(coverSize.y);
        return _coverIDBuilder.toString();
    }

    /**
     * Return cover id with format. "id*version*widthheight"
     *
     * @param model
     * @param coverSize
     */
    public String getCoverID(Object model, Point coverSize) {
        // Issue 42 with version 3 at (200, 300) gives "42*3*200300". A title leaves the version
        // slot empty, as in "7**200300", and sources follow the issue format.
        if (model instanceof Issue) {
            Issue issue = (Issue) model;
            _coverIDBuilder.setLength(0);
            _coverIDBuilder.append(issue.getId());
            _coverIDBuilder.append("*");
            _coverIDBuilder.append(issue.getVersion());
            _coverIDBuilder.append("*");
            _coverIDBuilder.append(coverSize.x);
            _coverIDBuilder.append(coverSize.y);

        } else if (model instanceof Title) {
            Title title = (Title) model;
            _coverIDBuilder.setLength(0);
            _coverIDBuilder.append(title.getId());
            _coverIDBuilder.append("*");
            _coverIDBuilder.append("*");
            _coverIDBuilder.append(coverSize.x);
            _coverIDBuilder.append(coverSize.y);

        } else if (model instanceof Source) {
            Source source = (Source) model;
            _coverIDBuilder.setLength(0);
            _coverIDBuilder.append(source.getId());
            _coverIDBuilder.append("*");
            _coverIDBuilder.append(source.getVersion());
            _coverIDBuilder.append("*");
            _coverIDBuilder.append(coverSize.x);
            _coverIDBuilder.append(coverSize.y);
        }

        return _coverIDBuilder.toString();
    }

    /**
     * Return identifier prefix with version
     *
     * @param issueId
     */
    public String getAvailableCoverId(String issueId) {
        // When several keys start with issueId, the last one met in HashMap order wins; the result
        // is null when none match.
        String result = null;
        for (Pair<String, Point> key : _coversURL.keySet()) {
            if (key.first.startsWith(issueId)) {
                result = key.first;
            }
        }

        return result;
    }

    /**
     * Return cover URL by adding new width height.
     *
     * @param refCoverId
     * @param size
     * @param refImageUrl
     */
    public String getImageUrlWithSizeParams(String refCoverId, Point size, String refImageUrl) {
        // Cached per reference id and size. An empty reference URL returns "" without caching.
        String coverURL = _coversURL.get(new Pair<String, Point>(refCoverId, size));
        if (coverURL == null) {
            coverURL = "";
            if (!TextUtils.isEmpty(refImageUrl)) {
                coverURL = _kkController.getImageUrlWithSizeParam(size, refImageUrl);
                _coversURL.put(new Pair<String, Point>(refCoverId, size), coverURL);
            }
        }
        return coverURL;
    }

    /**
     * Check if specified cover url exist.
     * This method use cover url.
     *
     * @param coverURL Cover url uses for cover identifier.
     * @return True if exist, else false.
     */
    public boolean containsCoverURL(String coverURL) {
        // The argument is matched against key identifiers, not against stored URLs.
        return getCachedCoverURL(coverURL) != null;
    }

    /**
     * Only identifiers and URLs are written and sizes are dropped. Entries with the same
     * identifier but different sizes therefore share one preference key, and only one of them is
     * kept. commit writes synchronously.
     */
    public void save() {
		SharedPreferences sharedPrefs = _context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		for (Pair<String, Point> key : _coversURL.keySet()) {
			sharedPrefsEditor.putString(key.first, _coversURL.get(key));
		}
		
		sharedPrefsEditor.commit();
	}
	
	/**
	 * Values are read as Strings, as save writes them. Each becomes an entry with a null size, so
	 * size-based lookups pass over it until an exact entry is fetched again.
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		SharedPreferences sharedPrefs = _context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		
		Map<String, String> map = (Map<String, String>) sharedPrefs.getAll();
		
		
		for (String key : map.keySet()) {
			String value = map.get(key);
			_coversURL.put(new Pair<String, Point>(key, null), value);
		}
	}

    /**
     * returns an Image Processor that will be able to add the specified shadow
     *
     * @param c The context
     * @return Image processors containing all the ImageProcessor requested
     */
    public static ImageProcessor buildShadowImageProcessor(Context c) {

        // Fixed 4 dp shadow in semi-transparent black (alpha 120).
        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        imageProcessor.setShadowSize(Pixels.convertDipsToPixels(4));
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        return imageProcessor;
    }

    /**
     * returns an Image Processor that will be able to add the specified shadow
     *
     * @param c The context
     * @return Image processors containing all the ImageProcessor requested
     */
    public static ImageProcessor buildRightBottomShadowImageProcessor(Context c, int size) {

        // The shadow size is passed through as given, with no dp conversion; the color is the same
        // as in buildShadowImageProcessor.
        RightBottomShadowImageProcessor imageProcessor = new RightBottomShadowImageProcessor();
        imageProcessor.setShadowSize(size);
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        return imageProcessor;
    }
}
