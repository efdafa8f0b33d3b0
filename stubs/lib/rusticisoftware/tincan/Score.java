// Stand-in for the TinCan (xAPI) library: the score of a result.
package rusticisoftware.tincan;

public class Score extends JSONBase {
    public void setRaw(Double raw) {
        set("raw", raw);
    }

    public void setMin(Double min) {
        set("min", min);
    }

    public void setMax(Double max) {
        set("max", max);
    }
}
