// Stand-in for the TinCan (xAPI) library: the actor of a statement.
package rusticisoftware.tincan;

public class Agent extends JSONBase {
    public Agent() {
        set("objectType", "Agent");
    }

    public void setName(String name) {
        set("name", name);
    }

    public void setMbox(String mbox) {
        set("mbox", mbox);
    }
}
