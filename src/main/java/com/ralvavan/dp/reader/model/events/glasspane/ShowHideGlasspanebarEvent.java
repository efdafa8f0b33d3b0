package com.ralvavan.dp.reader.model.events.glasspane;

import com.ralvavan.dp.reader.glasspane.Glasspane;

/**
 * Posted on the bus when a bar of the glasspane is shown or hidden.
 */
public class ShowHideGlasspanebarEvent {
    public final Glasspane.GlasspaneBar _bar;
    public final boolean _show;

    public ShowHideGlasspanebarEvent(Glasspane.GlasspaneBar bar, boolean show) {
        _bar = bar;
        _show = show;
    }
}
