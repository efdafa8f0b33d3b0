// Stand-in for the TinCan (xAPI) library: a JSON text.
package rusticisoftware.tincan.json;

public class StringOfJSON {
    private final String _source;

    public StringOfJSON(String source) {
        _source = source;
    }

    @Override
    public String toString() {
        return _source;
    }
}
