// Stand-in for the TinCan (xAPI) library: a choice, source, target ... of a question.
package rusticisoftware.tincan;

public class InteractionComponent extends JSONBase {
    public void setId(String id) {
        set("id", id);
    }

    public void setDescription(LanguageMap description) {
        set("description", description);
    }
}
