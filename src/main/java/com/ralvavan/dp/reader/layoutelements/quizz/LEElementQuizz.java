/*
 * A quiz question element that hands its UI and its answer to an ILEElementQuiz, chosen at preload
 * from the description's element type. It turns the quiz's generic actions into calls on that
 * object. Check and getScore actions sent by an LEQuizz report back to that sender. The identifier
 * action is parsed to give the element its number, which becomes its object id in scores. The
 * remaining actions reset, show, save, load or lock the answer.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEChoice;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEMultiChoice;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.List;
import java.util.Map;

/**
 * A question of a quiz, answered by a choice in a list or by a typed text. It runs the quiz's
 * actions: check, getScore, show, reset, save and load (per user), stopEdition.
 */
public class LEElementQuizz extends LayoutElement<LEElementQuizzDescription> implements AdapterView.OnItemClickListener, IGenActionExecutor<Map<String, String>> {

    /**
     * Null until onPreload, so clicks and actions need onPreload to have run first.
     */
    private ILEElementQuiz _elementQuiz;
    /** its place in its quiz, given by the quiz's elementQuizIdentifier action */
    private int _elementNumber;

    public LEElementQuizz(Context context) {
        super(context);
        // A click anywhere on the element goes to the answer UI.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _elementQuiz.onLayoutElementClick();
            }
        });
    }

    @Override
    public void onPreload() {
        // "textChoice", in any letter case, gives a typed answer. Any other type, a null one
        // included, gives LEMultiChoice, because equalsIgnoreCase(null) is false.
        _elementQuiz = "textChoice".equalsIgnoreCase(getLayoutElementDescription().getQuizDescription().getElementType())
                ? new LEChoice(getContext(), this) : new LEMultiChoice(getContext(), this);
        // buildUI comes first because the preload step styles views that buildUI creates;
        // LEChoice, for example, styles the text field it adds.
        _elementQuiz.buildUI();
        _elementQuiz.onPreload();
    }

    public String getElementQuizId() {
        // "0" until the identifier action sets a number.
        return Integer.toString(_elementNumber);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        _elementQuiz.onItemClick(position);
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        // Check reports 1 out of 1 when the answer is correct and 0 out of 1 otherwise. Check and
        // getScore are answered this way only when the sender is an LEQuizz.
        if (sender instanceof LEQuizz && genericAction.getActionName().equals(LEQuizz.GEN_ACTION_TYPE_CHECK)) {
            ((LEQuizz) sender).setCheckResult(_elementQuiz.getScore().isCorrect() ? 1 : 0, 1);
        } else if (sender instanceof LEQuizz && genericAction.getActionName().equals(LEQuizz.GEN_ACTION_TYPE_GETSCORE)) {
            ((LEQuizz) sender).addScoreToSubmit(_elementQuiz.getScore());
        } else if (genericAction.getActionName().equals(LEQuizz.GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER)) {
            // The parser calls executeGenericParserResult back with the action's data.
            GenActionDataParser parser = new GenActionDataParser(genericAction);
            parser.setIGenActionExecutor(this);
            parser.execute();
        } else {
            // Reached by every other action and sender, including check or getScore coming from
            // something other than an LEQuizz.
            executeGenAction(genericAction);
        }
    }

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // For example, with user key k, a save writes under "quizz_element_value_k", while an
        // action whose name ends in ForCreation writes under "quizz_element_value_tmp_k". Both
        // entries sit side by side under the same element id.
        String name = genericAction.getActionName();
        // the confirmed answer (save, load) and the one kept between readings (the ForCreation ones)
        String key = (name.endsWith("ForCreation") ? "quizz_element_value_tmp_" : "quizz_element_value_") + LEQuizz.getUserPersistanceKey();
        if (name.equals(LEQuizz.GEN_ACTION_TYPE_RESET) || name.equals(LEQuizz.GEN_ACTION_TYPE_RESET_SELECTION)) {
            // Both reset actions clear the answer in the same way.
            _elementQuiz.resetState();
        } else if (name.equals(LEQuizz.GEN_ACTION_TYPE_SHOW)) {
            List<String> correct = getLayoutElementDescription().getCorrectAnswer();
            // Shows only the first right answer, and an empty answer when there is none.
            _elementQuiz.setAnswer(correct.isEmpty() ? "" : correct.get(0));
        } else if (name.equals(LEQuizz.GEN_ACTION_TYPE_SAVE) || name.equals(LEQuizz.GEN_ACTION_TYPE_SAVE_FOR_CREATION)) {
            LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), key, _elementQuiz.getAnswer());
        } else if (name.equals(LEQuizz.GEN_ACTION_TYPE_LOAD) || name.equals(LEQuizz.GEN_ACTION_TYPE_LOAD_FOR_CREATION)) {
            // The default "" makes a load with nothing saved clear the answer.
            _elementQuiz.setAnswer(LEPersistance.getInstance().getLEEntry(getLayoutElementDescription().getID(), key, ""));
        } else if (name.equals(LEQuizz.GEN_ACTION_TYPE_STOP_EDITION)) {
            _elementQuiz.stopEdition();
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
        // With no data or no "number", the current number is kept; a number that is not an integer
        // makes parseInt throw.
        if (!actionData.isEmpty() && actionData.get(0).get("number") != null) {
            _elementNumber = Integer.parseInt(actionData.get(0).get("number"));
        }
    }
}
