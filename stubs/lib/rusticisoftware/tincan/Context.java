// Stand-in for the TinCan (xAPI) library: the context of a statement.
package rusticisoftware.tincan;

public class Context extends JSONBase {
    public void setExtensions(Extensions extensions) {
        set("extensions", extensions);
    }

    public void setContextActivities(ContextActivities contextActivities) {
        set("contextActivities", contextActivities);
    }

    public void setPlatform(String platform) {
        set("platform", platform);
    }
}
