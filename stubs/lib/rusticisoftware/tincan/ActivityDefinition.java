// Stand-in for the TinCan (xAPI) library: what an activity is: name, description, type, and the question it asks.
package rusticisoftware.tincan;

import java.util.ArrayList;

public class ActivityDefinition extends JSONBase {
    public void setName(LanguageMap name) {
        set("name", name);
    }

    public void setDescription(LanguageMap description) {
        set("description", description);
    }

    public void setExtensions(Extensions extensions) {
        set("extensions", extensions);
    }

    public void setType(String type) {
        set("type", type);
    }

    public void setInteractionType(InteractionType interactionType) {
        set("interactionType", interactionType);
    }

    public void setCorrectResponsesPattern(ArrayList<String> pattern) {
        set("correctResponsesPattern", pattern);
    }

    public void setChoices(ArrayList<InteractionComponent> choices) {
        set("choices", choices);
    }

    public void setScale(ArrayList<InteractionComponent> scale) {
        set("scale", scale);
    }

    public void setSource(ArrayList<InteractionComponent> source) {
        set("source", source);
    }

    public void setTarget(ArrayList<InteractionComponent> target) {
        set("target", target);
    }

    public void setSteps(ArrayList<InteractionComponent> steps) {
        set("steps", steps);
    }
}
