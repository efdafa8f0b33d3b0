// Stand-in for the TinCan (xAPI) library: texts by language tag.
package rusticisoftware.tincan;

public class LanguageMap extends JSONBase {
    public void put(String language, String text) {
        set(language, text);
    }
}
