package com.ralvavan.dp.reader.model;

/**
 * Base of the descriptions of what a page holds. Its frame is in page units.
 */
public class LayoutElementDescription {
    public String _id;
    public Constants.Rect _frame = new Constants.Rect(0, 0, 0, 0);
    public int _backgroundColor;
    public TextStyle _textStyle;
    /** given by the engine when it builds the element */
    public ReaderSettings _readerSettings;

    public String getID() {
        return _id;
    }

    public Constants.Rect getFrame() {
        return _frame;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public TextStyle getTextStyle() {
        return _textStyle;
    }

    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }
}
