package com.ralvavan.dp.reader.reflownextgen.util;

import com.ralvavan.dp.reader.model.LinkInfo;
import com.ralvavan.dp.reader.model.Reader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static lookups over a library's readers. Links run both ways: the start reader's links to the
 * webReflow reader are keyed by location and list article numbers, while the webReflow reader's
 * links to the start reader are keyed by article number and list locations.
 */
public class ReflowNextgenUtil {

    /**
     * Returns the reflowNexgen reader from a reader list
     *
     * @param readers the readers from the current library
     * @return the reflowNexgen reader, null if it is not found
     */
    public static Reader getWebReflowReader(List<Reader> readers) {
        if (readers != null) {
            Iterator<Reader> it = readers.iterator();
            while (it.hasNext()) {
                Reader reader = it.next();
                // The match is exact and case-sensitive, and the first matching reader wins.
                if (reader.getType() != null && reader.getType().equals("webReflow")) {
                    return reader;
                }
            }
        }

        return null;
    }

    /**
     * Returns the reflowNexgen links from reflow nexgen start reader
     *
     * @param readers the readers from the current library
     * @param startReader the start reader
     * @return the reflowNexgen links, null if there is no reflowNexgen or start reader
     */
    public static Map<String, List<String>> getWebReflowLinks(List<Reader> readers, Reader startReader) {
        Reader webReflowReader = getWebReflowReader(readers);

        if (webReflowReader != null && startReader != null) {
            // The map is keyed by location path, as read by getArticles and getArticleNumbers.
            return startReader.getLinks(webReflowReader.getId());
        }

        return null;
    }


     /**
     * Returns the start reader from a readers list
     *
     * @param readers the readers from the current library
     * @return the start reader
     */
    public static Reader getStartReader(List<Reader> readers) {
        if (readers != null) {
            Iterator<Reader> it = readers.iterator();
            while (it.hasNext()) {
                Reader reader = it.next();
                // Only the first reader flagged as start reader counts; later ones are ignored.
                if (reader.isStartReader()) {
                    return reader;
                }
            }
        }

        return null;
    }

    /**
     * Can return true only if reflow next gen is actually be able to be displayed
     * @return true if the start reader links a location to an article
     */
    public static boolean hasReflowNextGen(List<Reader> readers)
    {
        if (readers == null || readers.isEmpty())
            return false;

        Reader currentReader = ReflowNextgenUtil.getStartReader(readers);

        if (currentReader == null)
            return false;

        // source type 0 is a location, target type 4 an article
        Map<String, LinkInfo> info = currentReader.getLinksInfo();
        // The start reader must return a non-null map here; an empty map gives false.
        for (LinkInfo linkInfo : info.values())
        {
            if ((linkInfo.getSourceType() == 0) && (linkInfo.getTargetType() == 4))
                return true;
        }

        return false;
    }

    /**
     * Returns the current article NextGen location from an articleNumber
     *
     * @param readers the readers of the library
     * @param articleNumber the article number
     * @return the location, null if not found
     */
    public static String getLocation(List<Reader> readers, String articleNumber) {

        Reader webReflowReader = getWebReflowReader(readers);
        Reader startReader = getStartReader(readers);

        if (webReflowReader != null && startReader != null) {
            Map<String, List<String>> links = webReflowReader.getLinks(startReader.getId());
            if (links != null) {
                List<String> targets = links.get(articleNumber);

                if (targets != null && !targets.isEmpty()) {
                    // When an article maps to several locations, only the first is returned.
                    return targets.get(0);
                }
            }
        }

        return null;
    }

    /**
     * Returns the current articleNumbers from the location
     *
     * @param readers the readers of the library
     * @param location the current NextGen location
     * @return the article numbers for the location, empty if none
     */
    public static List<String> getArticleNumbers(List<Reader> readers, String location) {
        Reader webReflowReader = getWebReflowReader(readers);
        Reader startReader = getStartReader(readers);

        if (webReflowReader != null && startReader != null) {
            Map<String, List<String>> links = startReader.getLinks(webReflowReader.getId());
            if (links != null) {

                List<String> articleNumbers = links.get(location);
                // No copy is made here, so changes by the caller reach the list held in that map.
                if (articleNumbers!=null)
                    return articleNumbers;
            }
        }

        // A fresh empty list, so the count is 0 whenever a reader, the links or the location are
        // missing.
        return new ArrayList<>();
    }


    /**
     * Return the number of articleNumbers from the location
     *
     * @param readers  the readers of the library
     * @param location the current NextGen location
     * @return the number of article numbers for this location
     */
    public static int getArticleNumbersCount(List<Reader> readers, String location) {
        // For example, a location linked to articles "3" and "7" gives 2.
        return getArticleNumbers(readers, location).size();
    }

}
