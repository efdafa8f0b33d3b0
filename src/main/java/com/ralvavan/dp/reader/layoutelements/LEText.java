/*
 * A page element holding a full-size text view whose background, style and text come from its
 * description. When the description lists actions, tapping the element runs them through
 * LayoutElement on their target elements. As a target itself, it handles only the setText generic
 * action. GenActionDataParser reads that action's actionData entries and hands them back to
 * executeGenericParserResult, which shows the text attribute of the first one.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import java.util.List;
import java.util.Map;

/**
 * A box of text. With actions it is a button running them when tapped; the "setText" action
 * changes its text.
 */
public class LEText extends LayoutElement<LETextDescription> implements IGenActionExecutor<Map<String, String>> {

    private final TextView _textView;

    public LEText(Context context) {
        super(context);
        _textView = new TextView(context);
        addView(_textView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        // The superclass stores the description and bounds first, so the getter calls below see
        // the new description.
        super.setLayoutElementDescription(layoutElementDescription);
        setBackgroundColor(getLayoutElementDescription().getBackgroundColor());
        QuizTextStyle.initTextStyle(_textView, getLayoutElementDescription().getTextStyle(), QuizTextStyle.QuizElementType.CHOICE);
        _textView.setText(getLayoutElementDescription()._text);
        // With no actions no listener is set, so the element does not become clickable and taps
        // pass through.
        if (!getLayoutElementDescription()._actions.isEmpty()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOnAveActions(getLayoutElementDescription()._actions);
                }
            });
        }
    }

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // Any other action name is ignored.
        if ("setText".equals(genericAction.getActionName())) {
            GenActionDataParser parser = new GenActionDataParser(genericAction);
            parser.setIGenActionExecutor(this);
            parser.execute();
        }
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        // The sender is not used; the action runs the same whichever element sent it.
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
        if (!actionData.isEmpty()) {
            // Only the first entry counts; if it has no text attribute, setText receives null and
            // the view shows empty text.
            _textView.setText(actionData.get(0).get("text"));
        }
    }
}
