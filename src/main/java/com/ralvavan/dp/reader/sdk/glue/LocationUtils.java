/*
 * Converts the reader's own location models to SDK Location values and back. The source's type
 * code picks the target subclass, and its one or three fields are copied over. fromReaderLocation
 * stamps every SDK location with the id of the reader the container is showing. toReaderLocation
 * builds reader locations that carry no reader id. A type code with no case throws a
 * RuntimeException instead of returning null, so callers get either a non-null result or an
 * exception.
 */
package com.ralvavan.dp.reader.sdk.glue;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.sdk.Location;

/**
 * Glue layer utilities for converting between SDK locations and reader locations
 */
public class LocationUtils {

	public static Location fromReaderLocation(ReaderActivity container, ReaderLocation location) {
		Location result;
		// The id is looked up before the switch. A container whose reader cannot be resolved
		// therefore throws from ReaderUtils, even for a location type that would otherwise
		// convert.
		String readerID = ReaderUtils.getCurrentReaderID(container);
		switch (location.getLocationType()) {
		// Both page-position codes fall through to one SDK constructor, which takes no flag for
		// which one it came from. The no-section variant still has its section number copied as it
		// stands.
		case ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION:
		case ReaderLocation.LOCATION_TYPE_PAGE_POSITION:
			// Each cast relies on getLocationType agreeing with the runtime class. A mismatch
			// surfaces as a ClassCastException, not the RuntimeException below.
			PagePositionLocation pageLoc = (PagePositionLocation) location;
			result = new Location.PagePositionLocation(readerID, pageLoc.getNumSection(), pageLoc.getNumSpread(),
					pageLoc.getNumPage());
			break;
		case ReaderLocation.LOCATION_TYPE_ANCHOR:
			AnchorLocation anchorLoc = (AnchorLocation) location;
			result = new Location.AnchorLocation(readerID, anchorLoc.getAnchorName());
			break;
		case ReaderLocation.LOCATION_TYPE_SCENE:
			SceneLocation sceneLoc = (SceneLocation) location;
			result = new Location.SceneLocation(readerID, sceneLoc.getSceneId());
			break;
		case ReaderLocation.LOCATION_TYPE_ELEMENT:
			ElementLocation elementLoc = (ElementLocation) location;
			result = new Location.ElementLocation(readerID, elementLoc.getElementID());
			break;
		case ReaderLocation.LOCATION_TYPE_ARTICLE:
			ArticleLocation articleLoc = (ArticleLocation) location;
			result = new Location.ArticleLocation(readerID, articleLoc.getArticleNumber());
			break;
		default:
			// The message embeds the location's toString so the failing type shows up in the log.
			throw new RuntimeException("Couldn't convert reader location: " + location.toString());
		}
		return result;
	}

	/**
	 * Inverse mapping keyed on the SDK type code. There is a single page-position case, so every
	 * page location comes back as a full section/spread/page triple.
	 */
	public static ReaderLocation toReaderLocation(ReaderActivity container, Location location) {
		ReaderLocation result;
		switch (location.getType()) {
		case Location.TYPE_PAGE_POSITION:
			Location.PagePositionLocation pageLoc = (Location.PagePositionLocation) location;
			// Argument order is section, spread, page, the same order fromReaderLocation reads
			// them in.
			result = new PagePositionLocation(pageLoc.getSection(), pageLoc.getSpread(), pageLoc.getPage());
			break;
		case Location.TYPE_ANCHOR:
			Location.AnchorLocation anchorLoc = (Location.AnchorLocation) location;
			result = new AnchorLocation(anchorLoc.getAnchor());
			break;
		case Location.TYPE_SCENE:
			Location.SceneLocation sceneLoc = (Location.SceneLocation) location;
			result = new SceneLocation(sceneLoc.getScene());
			break;
		case Location.TYPE_ELEMENT:
			Location.ElementLocation elementLoc = (Location.ElementLocation) location;
			result = new ElementLocation(elementLoc.getElement());
			break;
		case Location.TYPE_ARTICLE:
			Location.ArticleLocation articleLoc = (Location.ArticleLocation) location;
			result = new ArticleLocation(articleLoc.getArticle());
			break;
		default:
			throw new RuntimeException("Couldn't convert location: " + location.toString());
		}
		return result;
	}
}
