package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of text: a label, a button when it has actions (run on a tap), a drag item or a drop zone.
 */
public class LETextDescription extends LayoutElementDescription {
    public String _text;
    public List<AveActionDescription> _actions = new ArrayList<>();
}
