// Stand-in for the TinCan (xAPI) library: the kinds of question an activity can be.
package rusticisoftware.tincan;

public enum InteractionType {
    OTHER("other"), CHOICE("choice"), FILL_IN("fill-in"), MATCHING("matching");

    private final String _text;

    InteractionType(String text) {
        _text = text;
    }

    @Override
    public String toString() {
        return _text;
    }
}
