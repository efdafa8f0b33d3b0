/*
 * Base for the quiz element models: it holds the context, the owning quiz element, the text style
 * read from its description, and a stop-edition flag that subclasses check before allowing
 * changes. Its click handlers do nothing by default. buildInteractionPattern turns the
 * description's choices and correct answers into a map whose contents depend on the question type.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent model
 */
public abstract class LEParentElementQuiz implements ILEElementQuiz {

    protected Context _context;
    protected boolean _stopEdition;
    protected TextStyle _textStyle;
    protected LEElementQuizz _LEElementQuiz;

    public LEParentElementQuiz(Context c, LEElementQuizz quizz) {
        _context = c;
        _LEElementQuiz = quizz;
        // The style is read once at construction, so later subclass styling uses this copy.
        _textStyle = _LEElementQuiz.getLayoutElementDescription().getTextStyle();
        _stopEdition = false;
    }


    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onLayoutElementClick() {
    }

    //stop item edition
    @Override
    public void stopEdition() {
        // One-way switch. No method here sets it back to false.
        _stopEdition = true;
    }

    //build the Map describing the Interaction Pattern
    protected Map<String, Object> buildInteractionPattern(String questionType) {
        // Question types are matched ignoring case. Any type outside the four known names yields a
        // map holding only the type key with the OTHER value.
        Map<String, Object> interactionPattern = new HashMap<>();
        String id = _LEElementQuiz.getElementQuizId();
        List<String> allSources = ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getChoices();
        List<String> allCorrectResponses = ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer();

        // These three type names share one builder, which sends both the choices and the correct
        // answers.
        if (questionType.equalsIgnoreCase("multichoice") ||
                questionType.equalsIgnoreCase("choices") ||
                questionType.equalsIgnoreCase("checkboxes"))
            interactionPattern = buildInteractionForChoices(id, allSources, allCorrectResponses);
        else if (questionType.equalsIgnoreCase("textChoice"))
            interactionPattern = buildInteractionForFillIn(id, allSources, allCorrectResponses);
        else
            interactionPattern.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_OTHER");

        return interactionPattern;
    }

    //build the Map describing the Interaction Pattern of a MultiChoices Question
    private Map<String, Object> buildInteractionForChoices(String layoutElementQuizId, List<String> allSource, List<String> correctResp) {
        Map<String, Object> interactionPattern = new HashMap<>();
        Map<String, String> sourcesToSend = new LinkedHashMap<>();
        List<String> responsePattern = new ArrayList<>();
        // The correct answers are copied into a new list, so the map does not share the
        // description's list.
        responsePattern.addAll(correctResp);
        int incrId = 0;
        for (String source : allSource) {
            // Keys are the quiz id, a dash and the choice index. For example, id "q7" with choices
            // A and B gives {"q7-0": "A", "q7-1": "B"}, and the LinkedHashMap keeps the choices in
            // order.
            sourcesToSend.put(layoutElementQuizId + "-" + incrId, source);
            incrId++;
        }
        interactionPattern.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
        interactionPattern.put("choices", sourcesToSend);
        interactionPattern.put("responsePattern", responsePattern);

        return interactionPattern;
    }

    //build the Map describing the Interaction Pattern of a FillIn Question
    private Map<String, Object> buildInteractionForFillIn(String layoutElementQuizId, List<String> allSource, List<String> correctResp) {
        Map<String, Object> interactionPattern = new HashMap<>();
        List<String> responsePattern = new ArrayList<>();

        // A null or empty answer list leaves the pattern empty. The fill-in map never includes the
        // choices.
        if (correctResp != null && correctResp.size() > 0)
            responsePattern.addAll(correctResp);

        interactionPattern.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_FILLIN");
        interactionPattern.put("responsePattern", responsePattern);

        return interactionPattern;
    }

}
