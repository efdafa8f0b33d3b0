// Stand-in for the TinCan (xAPI) library: the activities a statement belongs to.
package rusticisoftware.tincan;

import java.util.List;

public class ContextActivities extends JSONBase {
    public void setParent(List<Activity> parent) {
        set("parent", parent);
    }

    public void setGrouping(List<Activity> grouping) {
        set("grouping", grouping);
    }

    public void setCategory(List<Activity> category) {
        set("category", category);
    }
}
