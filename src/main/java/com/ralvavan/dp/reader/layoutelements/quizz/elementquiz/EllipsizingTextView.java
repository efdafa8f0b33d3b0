package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.widget.EditText;

/**
 * The text of an answer: typed, or shown after a choice, and ended with "…" when it is too long.
 */
public class EllipsizingTextView extends EditText {
    public EllipsizingTextView(Context context) {
        super(context);
        setBackground(null);
    }
}
