// Stand-in for the TinCan (xAPI) library: the object of a statement.
package rusticisoftware.tincan;

public class Activity extends JSONBase {
    public Activity() {
        set("objectType", "Activity");
    }

    public Activity(String id) {
        this();
        setId(id);
    }

    /** An activity whose definition has a name (null for none) and a type. */
    public Activity(String id, String name, String type) {
        this(id);
        ActivityDefinition definition = new ActivityDefinition();
        if (name != null) {
            LanguageMap names = new LanguageMap();
            names.put("und", name);
            definition.setName(names);
        }
        definition.setType(type);
        setDefinition(definition);
    }

    public void setId(String id) {
        set("id", id);
    }

    public void setDefinition(ActivityDefinition definition) {
        set("definition", definition);
    }
}
