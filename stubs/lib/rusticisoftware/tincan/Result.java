// Stand-in for the TinCan (xAPI) library: the outcome of a statement.
package rusticisoftware.tincan;

public class Result extends JSONBase {
    public void setResponse(String response) {
        set("response", response);
    }

    public void setCompletion(Boolean completion) {
        set("completion", completion);
    }

    public void setSuccess(Boolean success) {
        set("success", success);
    }

    public void setScore(Score score) {
        set("score", score);
    }

    public void setExtensions(Extensions extensions) {
        set("extensions", extensions);
    }
}
