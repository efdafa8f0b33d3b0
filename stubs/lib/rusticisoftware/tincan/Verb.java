// Stand-in for the TinCan (xAPI) library: what the actor did.
package rusticisoftware.tincan;

public class Verb extends JSONBase {
    public void setId(String id) {
        set("id", id);
    }

    public void setDisplay(LanguageMap display) {
        set("display", display);
    }
}
